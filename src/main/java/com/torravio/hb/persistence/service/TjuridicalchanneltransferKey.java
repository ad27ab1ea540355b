/*
 * Four-field composite key: an Integer code, two String codes and an end timestamp. It can be
 * built empty for JPA or whole through the full constructor. Equality and hashing both use all
 * four fields, null-safely.
 */
package com.torravio.hb.persistence.service;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tjuridicalchanneltransfer (table TJURIDICOCANALESTRANSFERENCIA). */
@Embeddable
public class TjuridicalchanneltransferKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private String ccanaltransferencia;
    private String codigobanco;
    private Timestamp fhasta;

    public TjuridicalchanneltransferKey() {
    }

    /**
     * The parameters follow the field order, so callers pass the two String codes in the order
     * channel, then bank.
     */
    public TjuridicalchanneltransferKey(Integer cpersona, String ccanaltransferencia, String codigobanco,
            Timestamp fhasta) {
        this.cpersona = cpersona;
        this.ccanaltransferencia = ccanaltransferencia;
        this.codigobanco = codigobanco;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public String getCcanaltransferencia() {
        return ccanaltransferencia;
    }

    public void setCcanaltransferencia(String ccanaltransferencia) {
        this.ccanaltransferencia = ccanaltransferencia;
    }

    public String getCodigobanco() {
        return codigobanco;
    }

    public void setCodigobanco(String codigobanco) {
        this.codigobanco = codigobanco;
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
        if (!(o instanceof TjuridicalchanneltransferKey)) {
            return false;
        }
        TjuridicalchanneltransferKey k = (TjuridicalchanneltransferKey) o;
        // All four fields must match for equality, and null matches only null. Two keys that
        // differ only in fhasta therefore identify different rows.
        return Objects.equals(cpersona, k.cpersona)
                && Objects.equals(ccanaltransferencia, k.ccanaltransferencia)
                && Objects.equals(codigobanco, k.codigobanco)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // This hashes the same four fields in the same order as equals, which hash sets and the
        // persistence context rely on.
        return Objects.hash(cpersona, ccanaltransferencia, codigobanco, fhasta);
    }
}
