/*
 * Embeddable three-field key for Taddressperson that combines cpersona and numerodireccion with a
 * Timestamp fhasta, so one cpersona and numerodireccion pair can occur in several rows that differ
 * only in fhasta.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONADIRECCIONES. */
@Embeddable
public class TaddresspersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer numerodireccion;
    private Timestamp fhasta;

    public TaddresspersonKey() {
    }

    /**
     * Stores the three arguments directly; the fhasta Timestamp is kept by reference, so changing
     * that object afterwards changes this key.
     */
    public TaddresspersonKey(Integer cpersona, Integer numerodireccion, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.numerodireccion = numerodireccion;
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
        if (!(o instanceof TaddresspersonKey)) {
            return false;
        }
        TaddresspersonKey other = (TaddresspersonKey) o;
        // fhasta is compared with Timestamp.equals, which includes nanoseconds, so two keys one
        // nanosecond apart are unequal, and a null field matches only another null.
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(numerodireccion, other.numerodireccion)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal keys hash alike; with all three null the
        // result is 29791 (31^3).
        return Objects.hash(cpersona, numerodireccion, fhasta);
    }
}
