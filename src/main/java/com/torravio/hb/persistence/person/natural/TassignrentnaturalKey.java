/*
 * Composite key for TNATURALRENTAFIJA made of cpersona, srentafija and fhasta, compared and hashed
 * as a unit so that JPA can match each entity instance to one row.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TNATURALRENTAFIJA. */
@Embeddable
public class TassignrentnaturalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer srentafija;
    private Timestamp fhasta;

    public TassignrentnaturalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSrentafija() {
        return srentafija;
    }

    public void setSrentafija(Integer srentafija) {
        this.srentafija = srentafija;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * True only if every field matches; for example, keys (7, 1, t) and (7, 2, t) differ because
     * srentafija differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TassignrentnaturalKey)) {
            return false;
        }
        TassignrentnaturalKey other = (TassignrentnaturalKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(srentafija, other.srentafija)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Uses the same three fields as equals, in the same order; adding a field to one method
     * without the other would break lookups by key.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, srentafija, fhasta);
    }
}
