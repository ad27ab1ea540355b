/*
 * Composite key for TNATURALREFERENCIASCOMERCIALES made of cpersona, sreferenciacomercial and
 * fhasta. The fields can be changed through setters, but equals and hashCode read them on every
 * call, so a key must stay unchanged while it identifies a managed entity or sits in a hash-based
 * collection.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TNATURALREFERENCIASCOMERCIALES. */
@Embeddable
public class TcomercialreferencenaturalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer sreferenciacomercial;
    private Timestamp fhasta;

    public TcomercialreferencenaturalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSreferenciacomercial() {
        return sreferenciacomercial;
    }

    public void setSreferenciacomercial(Integer sreferenciacomercial) {
        this.sreferenciacomercial = sreferenciacomercial;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Compares all three fields, letting null match null; because of the instanceof test, a
     * subclass instance with equal fields also counts as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TcomercialreferencenaturalKey)) {
            return false;
        }
        TcomercialreferencenaturalKey other = (TcomercialreferencenaturalKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(sreferenciacomercial, other.sreferenciacomercial)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Mirrors equals field for field, so equal keys always get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, sreferenciacomercial, fhasta);
    }
}
