/*
 * Embeddable key for Tbankingreferenceperson that combines cpersona, sreferenciabancaria and a
 * Timestamp fhasta, so several rows may share one cpersona and differ in the other two fields.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONAREFERENCIASBANCARIAS. */
@Embeddable
public class TbankingreferencepersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer sreferenciabancaria;
    private Timestamp fhasta;

    /**
     * The only constructor; application code assembles keys through the setters, and JPA uses it
     * to build the keys it reads from the database.
     */
    public TbankingreferencepersonKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSreferenciabancaria() {
        return sreferenciabancaria;
    }

    public void setSreferenciabancaria(Integer sreferenciabancaria) {
        this.sreferenciabancaria = sreferenciabancaria;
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
        if (!(o instanceof TbankingreferencepersonKey)) {
            return false;
        }
        TbankingreferencepersonKey other = (TbankingreferencepersonKey) o;
        // All three fields must match, and a null field matches only another null.
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(sreferenciabancaria, other.sreferenciabancaria)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Three null fields hash to 29791 (31^3); equal keys share a hash because both methods
        // read the same fields.
        return Objects.hash(cpersona, sreferenciabancaria, fhasta);
    }
}
