/*
 * Composite identifier embedded in Tloannatural, made of cpersona, sprestamo and fhasta. It is
 * Serializable, has a no-argument constructor and has value-based equals and hashCode, as JPA
 * demands of an embedded id.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TNATURALPRESTAMOS. */
@Embeddable
public class TloannaturalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer sprestamo;
    private Timestamp fhasta;

    public TloannaturalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSprestamo() {
        return sprestamo;
    }

    public void setSprestamo(Integer sprestamo) {
        this.sprestamo = sprestamo;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Compares all three fields with Objects.equals, so two null cpersona values count as equal.
     * An object of another class, or null, gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TloannaturalKey)) {
            return false;
        }
        TloannaturalKey other = (TloannaturalKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(sprestamo, other.sprestamo)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Matches equals field for field, so equal keys always share a hash. Three nulls give 29791.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, sprestamo, fhasta);
    }
}
