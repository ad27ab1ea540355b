/*
 * Value-based composite key made of a user code and an end timestamp. Both equals and hashCode use
 * exactly these two fields through null-safe Objects calls, so two separately built keys with the
 * same values name the same row.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tuser (table TUSUARIOS). */
@Embeddable
public class TuserKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private Timestamp fhasta;

    /**
     * The no-argument constructor lets JPA create the key before it fills the fields through their
     * setters.
     */
    public TuserKey() {
    }

    public TuserKey(String cusuario, Timestamp fhasta) {
        this.cusuario = cusuario;
        this.fhasta = fhasta;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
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
        if (!(o instanceof TuserKey)) {
            return false;
        }
        TuserKey k = (TuserKey) o;
        return Objects.equals(cusuario, k.cusuario)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * This uses the same two fields as equals, so equal keys always land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cusuario, fhasta);
    }
}
