/*
 * Holds the composite primary key that Tidentificationtypes embeds, made of ctipoidentificacion
 * and fhasta, so one code can appear in several rows that differ by fhasta. equals and hashCode
 * read exactly these two fields, which keeps equal keys hashing alike for JPA and for hash-based
 * collections.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TTIPOSIDENTIFICACION. */
@Embeddable
public class TidentificationtypesKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ctipoidentificacion;
    private Timestamp fhasta;

    public TidentificationtypesKey() {
    }

    public String getCtipoidentificacion() {
        return ctipoidentificacion;
    }

    public void setCtipoidentificacion(String ctipoidentificacion) {
        this.ctipoidentificacion = ctipoidentificacion;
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
        if (!(o instanceof TidentificationtypesKey)) {
            return false;
        }
        TidentificationtypesKey other = (TidentificationtypesKey) o;
        // Objects.equals treats two nulls as equal. fhasta is compared through Timestamp.equals,
        // which includes nanoseconds, so keys that differ only below the millisecond are unequal.
        return Objects.equals(ctipoidentificacion, other.ctipoidentificacion)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal keys hash equally. With both fields null the
        // result is 961.
        return Objects.hash(ctipoidentificacion, fhasta);
    }
}
