/*
 * Holds one named value, an optional previous value and a datatype label. Each typed read converts
 * the stored object to the requested type through BeanManager.convertObject when it is called, so
 * one value can be read as text, a number or a date. isChanged compares the current and previous
 * values after converting both to text.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import com.torravio.common.BeanManager;

/** A named value of a Detail or Record; the value is kept as given and converted on read. */
public class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Object value;
    /**
     * Set separately from the value; only isChanged reads it.
     */
    private Object oldValue;
    private String datatype;

    public Field(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    /** True when the value differs from the old value (compared as text). */
    public boolean isChanged() {
        String v = getStringValue();
        String o = BeanManager.convertObject(oldValue, String.class);
        // Two nulls count as unchanged; a null on one side only counts as changed.
        return v == null ? o != null : !v.equals(o);
    }

    public String getStringValue() {
        return BeanManager.convertObject(value, String.class);
    }

    public Integer getIntegerValue() {
        return BeanManager.convertObject(value, Integer.class);
    }

    public Long getLongValue() {
        return BeanManager.convertObject(value, Long.class);
    }

    public BigDecimal getBigDecimalValue() {
        return BeanManager.convertObject(value, BigDecimal.class);
    }

    public Double getDoubleValue() {
        return BeanManager.convertObject(value, Double.class);
    }

    /** The value as a dd-MM-yyyy text, the form callers parse. */
    public String getDateValue() {
        java.sql.Date d = getRealDateValue();
        // A new SimpleDateFormat is made on each call because DateFormat instances are not safe to
        // share between threads.
        return d == null ? null : new SimpleDateFormat("dd-MM-yyyy").format(d);
    }

    public java.sql.Date getRealDateValue() {
        return BeanManager.convertObject(value, java.sql.Date.class);
    }
}
