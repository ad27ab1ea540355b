/*
 * Composite primary key embedded in Tpersonalreferenceperson, made of cpersona,
 * sreferenciapersonal and fhasta. JPA requires such a key to be Serializable and to define value
 * equality. equals and hashCode provide that over the same three fields in the same order, so
 * equal keys always hash alike.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONAREFERENCIASPERSONALES. */
@Embeddable
public class TpersonalreferencepersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer sreferenciapersonal;
    /**
     * Because fhasta is part of the key, rows that share cpersona and sreferenciapersonal but
     * differ in fhasta are separate rows.
     */
    private Timestamp fhasta;

    public TpersonalreferencepersonKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSreferenciapersonal() {
        return sreferenciapersonal;
    }

    public void setSreferenciapersonal(Integer sreferenciapersonal) {
        this.sreferenciapersonal = sreferenciapersonal;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Compares all three fields with Objects.equals, which treats two nulls as equal, so two
     * freshly constructed keys are equal. A Timestamp only equals another Timestamp with the same
     * time down to the nanosecond.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Also returns false for null, since null is never an instance of any type.
        if (!(o instanceof TpersonalreferencepersonKey)) {
            return false;
        }
        TpersonalreferencepersonKey other = (TpersonalreferencepersonKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(sreferenciapersonal, other.sreferenciapersonal)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Example: cpersona 1, sreferenciapersonal 2 and fhasta null give ((1*31+1)*31+2)*31+0 =
     * 30814. Changing a field while the key sits in a hash-based collection moves it to another
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, sreferenciapersonal, fhasta);
    }
}
