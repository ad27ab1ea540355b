/*
 * Holds the three-part composite key of TJURIDICOSITUACIONLABORAL as an embeddable value, where
 * cpersona, ccargopersona and fhasta together identify one row. JPA compares keys through equals
 * and hashCode, so both use exactly these three fields.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TJURIDICOSITUACIONLABORAL. */
@Embeddable
public class TlaboralsituationjuricalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private String ccargopersona;
    private Timestamp fhasta;

    public TlaboralsituationjuricalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public String getCcargopersona() {
        return ccargopersona;
    }

    public void setCcargopersona(String ccargopersona) {
        this.ccargopersona = ccargopersona;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Two keys match only when all three fields match, and Objects.equals lets null match null, so
     * two keys with no fields set are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TlaboralsituationjuricalKey)) {
            return false;
        }
        TlaboralsituationjuricalKey other = (TlaboralsituationjuricalKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(ccargopersona, other.ccargopersona)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Hashes the same three fields that equals compares, so equal keys always hash alike; changing
     * a field while the key is in a hash set or map leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, ccargopersona, fhasta);
    }
}
