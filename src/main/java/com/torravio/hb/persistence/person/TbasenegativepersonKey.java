/*
 * Embeddable three-field key for Tbasenegativeperson that mixes a java.sql.Date fingreso, a String
 * identificacion and a Timestamp fhasta.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONASENBASENEGATIVA. */
@Embeddable
public class TbasenegativepersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * java.sql.Date inherits equals from java.util.Date and compares millisecond values, so two
     * Dates on the same day with different time parts make unequal keys.
     */
    private Date fingreso;
    private String identificacion;
    private Timestamp fhasta;

    public TbasenegativepersonKey() {
    }

    /**
     * Timestamp extends java.util.Date but not java.sql.Date, so passing fhasta in the fingreso
     * position does not compile.
     */
    public TbasenegativepersonKey(Date fingreso, String identificacion, Timestamp fhasta) {
        this.fingreso = fingreso;
        this.identificacion = identificacion;
        this.fhasta = fhasta;
    }

    public Date getFingreso() {
        return fingreso;
    }

    public void setFingreso(Date fingreso) {
        this.fingreso = fingreso;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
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
        if (!(o instanceof TbasenegativepersonKey)) {
            return false;
        }
        TbasenegativepersonKey other = (TbasenegativepersonKey) o;
        // Null fields match only null fields, so a key whose identificacion is unset never equals
        // a key that has one.
        return Objects.equals(fingreso, other.fingreso)
                && Objects.equals(identificacion, other.identificacion)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals; with all of them null the result is 29791.
        return Objects.hash(fingreso, identificacion, fhasta);
    }
}
