/*
 * Composite id of Tlinkingtype. cidioma, ctipovinculacion and fhasta together pick one
 * TTIPOSVINCULACION row, and equals and hashCode use exactly these three fields so JPA can match
 * keys by value.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tlinkingtype (table TTIPOSVINCULACION). */
@Embeddable
public class TlinkingtypeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String ctipovinculacion;
    private Timestamp fhasta;

    public TlinkingtypeKey() {
    }

    /**
     * Stores the arguments as given, nulls included.
     */
    public TlinkingtypeKey(String cidioma, String ctipovinculacion, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.ctipovinculacion = ctipovinculacion;
        this.fhasta = fhasta;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public String getCtipovinculacion() {
        return ctipovinculacion;
    }

    public void setCtipovinculacion(String ctipovinculacion) {
        this.ctipovinculacion = ctipovinculacion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Objects.equals makes each comparison null-safe. The fhasta comparison goes through
     * Timestamp.equals, which also compares nanoseconds.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TlinkingtypeKey)) {
            return false;
        }
        TlinkingtypeKey k = (TlinkingtypeKey) o;
        return Objects.equals(cidioma, k.cidioma)
                && Objects.equals(ctipovinculacion, k.ctipovinculacion)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Consistent with equals. Once a key is placed in a hash-based collection, its setters must
     * not change any field, or lookups will miss it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cidioma, ctipovinculacion, fhasta);
    }
}
