/*
 * Composite key for Tcommentaccount built from ccuenta, cpersona_compania, scomentario and fhasta.
 * All four take part in equals and hashCode, so rows with the same ccuenta and cpersona_compania
 * are told apart by scomentario and fhasta.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tcommentaccount (table TCUENTACOMENTARIOS). */
@Embeddable
public class TcommentaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;
    private Integer scomentario;
    private Timestamp fhasta;

    public TcommentaccountKey() {
    }

    /**
     * The argument order differs from the field order: fhasta comes second and scomentario last.
     * Positional calls must follow this signature, not the field list.
     */
    public TcommentaccountKey(String ccuenta, Timestamp fhasta, Integer cpersona_compania, Integer scomentario) {
        this.ccuenta = ccuenta;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
        this.scomentario = scomentario;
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

    public Integer getScomentario() {
        return scomentario;
    }

    public void setScomentario(Integer scomentario) {
        this.scomentario = scomentario;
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
        if (!(o instanceof TcommentaccountKey)) {
            return false;
        }
        TcommentaccountKey k = (TcommentaccountKey) o;
        // Compares field by field with Objects.equals, so null matches only null, and a key with
        // any field unset never equals a fully filled one.
        return Objects.equals(ccuenta, k.ccuenta)
                && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(scomentario, k.scomentario)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // The hash depends on argument order. With ccuenta "A" and the other three null it is ((31
        // + 65) * 31 * 31 * 31) = 2859936.
        return Objects.hash(ccuenta, cpersona_compania, scomentario, fhasta);
    }
}
