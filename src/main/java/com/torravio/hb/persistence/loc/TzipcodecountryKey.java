/*
 * Embeddable identifier for TPAISCODIGOSPOSTALES built from cpais, codigopostal and fhasta.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tzipcodecountry (table TPAISCODIGOSPOSTALES). */
@Embeddable
public class TzipcodecountryKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cpais;
    private String codigopostal;
    private Timestamp fhasta;

    /**
     * This is the sole constructor and the one JPA uses; callers set each part through the
     * setters.
     */
    public TzipcodecountryKey() {
    }

    public String getCpais() {
        return cpais;
    }

    public void setCpais(String cpais) {
        this.cpais = cpais;
    }

    public String getCodigopostal() {
        return codigopostal;
    }

    public void setCodigopostal(String codigopostal) {
        this.codigopostal = codigopostal;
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
        if (!(o instanceof TzipcodecountryKey)) {
            return false;
        }
        TzipcodecountryKey k = (TzipcodecountryKey) o;
        // codigopostal compares with String.equals, so a code with and without leading zeros, such
        // as "0101" and "101", gives different keys.
        return Objects.equals(cpais, k.cpais)
                && Objects.equals(codigopostal, k.codigopostal)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, and a null part adds zero to the hash.
        return Objects.hash(cpais, codigopostal, fhasta);
    }
}
