/*
 * Embeddable two-field key for Taddresstype that combines a String code with a Timestamp.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TTIPOSDIRECCION. */
@Embeddable
public class TaddresstypeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ctipodireccion;
    private Timestamp fhasta;

    /**
     * This is the only constructor, so callers build a key with the two setters before using it in
     * find().
     */
    public TaddresstypeKey() {
    }

    public String getCtipodireccion() {
        return ctipodireccion;
    }

    public void setCtipodireccion(String ctipodireccion) {
        this.ctipodireccion = ctipodireccion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaddresstypeKey)) {
            return false;
        }
        TaddresstypeKey other = (TaddresstypeKey) o;
        // Both fields must match; a key whose fhasta is null equals only another key whose fhasta
        // is also null.
        return Objects.equals(ctipodireccion, other.ctipodireccion)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Two null fields hash to 961 (31*31).
        return Objects.hash(ctipodireccion, fhasta);
    }
}
