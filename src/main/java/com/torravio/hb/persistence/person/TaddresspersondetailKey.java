/*
 * Embeddable four-field key for Taddresspersondetail made of the cpersona and numerodireccion pair
 * also found in TaddresspersonKey, an sdirecciondetalle number and a Timestamp fhasta. Equality
 * and hashing cover all four fields, and the instanceof check means a detail key never equals a
 * TaddresspersonKey, even when the shared fields match.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONADIRECCIONESDETALLE. */
@Embeddable
public class TaddresspersondetailKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer numerodireccion;
    private Integer sdirecciondetalle;
    private Timestamp fhasta;

    public TaddresspersondetailKey() {
    }

    /**
     * Arguments come in the order cpersona, numerodireccion, sdirecciondetalle, fhasta; the first
     * three are all Integers, so swapped arguments still compile.
     */
    public TaddresspersondetailKey(Integer cpersona, Integer numerodireccion, Integer sdirecciondetalle, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.numerodireccion = numerodireccion;
        this.sdirecciondetalle = sdirecciondetalle;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getNumerodireccion() {
        return numerodireccion;
    }

    public void setNumerodireccion(Integer numerodireccion) {
        this.numerodireccion = numerodireccion;
    }

    public Integer getSdirecciondetalle() {
        return sdirecciondetalle;
    }

    public void setSdirecciondetalle(Integer sdirecciondetalle) {
        this.sdirecciondetalle = sdirecciondetalle;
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
        if (!(o instanceof TaddresspersondetailKey)) {
            return false;
        }
        TaddresspersondetailKey other = (TaddresspersondetailKey) o;
        // Integer fields are compared with Integer.equals, so two separately boxed values of 500
        // match; a reference comparison would fail for values outside the Integer cache range of
        // -128 to 127.
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(numerodireccion, other.numerodireccion)
                && Objects.equals(sdirecciondetalle, other.sdirecciondetalle)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals; with all of them null the hash is 31^4 = 923521.
        return Objects.hash(cpersona, numerodireccion, sdirecciondetalle, fhasta);
    }
}
