/*
 * Composite identifier embedded in Tworknatural, made of cpersona, strabajo and fhasta. It is
 * Serializable, has a no-argument constructor and has equals and hashCode over the same fields, as
 * JPA requires.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TNATURALTRABAJO. */
@Embeddable
public class TworknaturalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer strabajo;
    private Timestamp fhasta;

    public TworknaturalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getStrabajo() {
        return strabajo;
    }

    public void setStrabajo(Integer strabajo) {
        this.strabajo = strabajo;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Keys built with cpersona 3, strabajo 1 and equal fhasta Timestamps are equal. A different
     * strabajo, or a null on only one side, makes them unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TworknaturalKey)) {
            return false;
        }
        TworknaturalKey other = (TworknaturalKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(strabajo, other.strabajo)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Hashes exactly the compared fields, so the hash stays consistent with equals. Three nulls
     * give 29791.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, strabajo, fhasta);
    }
}
