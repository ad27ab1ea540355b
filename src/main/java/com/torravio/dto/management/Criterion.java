package com.torravio.dto.management;

import java.io.Serializable;

/** A query filter of a Table; a null value means no filter. */
public class Criterion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Object value;

    public Criterion(String name, Object value) {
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
}
