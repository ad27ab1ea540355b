/*
 * Composite key for TNATURALOTROSACTIVOS made of cpersona, sactivo and fhasta. With fhasta in the
 * key, one cpersona and sactivo pair can appear in several rows that differ only by fhasta.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TNATURALOTROSACTIVOS. */
@Embeddable
public class TactiveotherrenaturalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer sactivo;
    private Timestamp fhasta;

    public TactiveotherrenaturalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSactivo() {
        return sactivo;
    }

    public void setSactivo(Integer sactivo) {
        this.sactivo = sactivo;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Matches on all three fields, letting null match null; the Timestamp fhasta must agree down
     * to nanoseconds.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TactiveotherrenaturalKey)) {
            return false;
        }
        TactiveotherrenaturalKey other = (TactiveotherrenaturalKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(sactivo, other.sactivo)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Kept on the same fields as equals; the fields are mutable, so a key must not change while it
     * is used in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, sactivo, fhasta);
    }
}
