/*
 * Composite identifier embedded in Tvariablerentnatural, where cpersona, srentavariable and fhasta
 * together name one row. A person may therefore have several rows with one srentavariable as long
 * as fhasta differs. equals and hashCode work over the same three fields, keeping the contract JPA
 * relies on when it matches keys.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TNATURALRENTAVARIABLE. */
@Embeddable
public class TvariablerentnaturalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer srentavariable;
    private Timestamp fhasta;

    public TvariablerentnaturalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSrentavariable() {
        return srentavariable;
    }

    public void setSrentavariable(Integer srentavariable) {
        this.srentavariable = srentavariable;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Timestamp.equals also compares nanoseconds, so two fhasta values equal to the millisecond
     * but not to the nanosecond make different keys.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TvariablerentnaturalKey)) {
            return false;
        }
        TvariablerentnaturalKey other = (TvariablerentnaturalKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(srentavariable, other.srentavariable)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Uses the same fields as equals, so equal keys always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, srentavariable, fhasta);
    }
}
