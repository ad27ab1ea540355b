/*
 * Composite key for TJURIDICOALUMNOS of cpersona, codigoalumno and fhasta. Because fhasta is part
 * of the key, rows with the same cpersona and codigoalumno but different fhasta have distinct
 * keys.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TJURIDICOALUMNOS. */
@Embeddable
public class TpupilsjuridicalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer codigoalumno;
    private Timestamp fhasta;

    public TpupilsjuridicalKey() {
    }

    /**
     * The argument order matches the field order used by equals and hashCode.
     */
    public TpupilsjuridicalKey(Integer cpersona, Integer codigoalumno, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.codigoalumno = codigoalumno;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getCodigoalumno() {
        return codigoalumno;
    }

    public void setCodigoalumno(Integer codigoalumno) {
        this.codigoalumno = codigoalumno;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * fhasta is a Timestamp, and Timestamp.equals also compares nanoseconds, so two values that
     * differ only below a millisecond make the keys unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TpupilsjuridicalKey)) {
            return false;
        }
        TpupilsjuridicalKey other = (TpupilsjuridicalKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(codigoalumno, other.codigoalumno)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Hashes the same three fields as equals, so equal keys land together in hash-based
     * collections.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, codigoalumno, fhasta);
    }
}
