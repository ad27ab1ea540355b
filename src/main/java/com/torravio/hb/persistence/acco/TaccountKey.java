/*
 * Composite primary key embedded in Taccount, made of ccuenta, cpersona_compania and fhasta.
 * Equals and hashCode cover the same three fields, so keys behave the same in hash-based
 * collections and in the persistence context.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Taccount (table TCUENTA). */
@Embeddable
public class TaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;
    /**
     * Timestamp equality also compares nanoseconds, so two keys that differ only below the
     * millisecond are distinct.
     */
    private Timestamp fhasta;

    public TaccountKey() {
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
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
        if (!(o instanceof TaccountKey)) {
            return false;
        }
        TaccountKey k = (TaccountKey) o;
        // Objects.equals treats two nulls as equal, so partly filled keys can still match each
        // other.
        return Objects.equals(ccuenta, k.ccuenta)
                && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0; with all three null the result is 31 cubed, 29791.
        return Objects.hash(ccuenta, cpersona_compania, fhasta);
    }
}
