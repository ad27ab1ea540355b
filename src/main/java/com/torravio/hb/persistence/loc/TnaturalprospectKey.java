/*
 * Embeddable two-part identifier for TPROSPECTONATURALES that matches identificacion and fhasta
 * together.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tnaturalprospect (table TPROSPECTONATURALES). */
@Embeddable
public class TnaturalprospectKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String identificacion;
    private Timestamp fhasta;

    /**
     * Needed by JPA; both parts start null.
     */
    public TnaturalprospectKey() {
    }

    /**
     * Builds a complete key in one call and stores both arguments unchecked.
     */
    public TnaturalprospectKey(String identificacion, Timestamp fhasta) {
        this.identificacion = identificacion;
        this.fhasta = fhasta;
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
        if (!(o instanceof TnaturalprospectKey)) {
            return false;
        }
        TnaturalprospectKey k = (TnaturalprospectKey) o;
        // String.equals is case-sensitive and Timestamp.equals includes nanoseconds, so both parts
        // must match exactly. For example, identificacion "A1" and "a1" give different keys.
        return Objects.equals(identificacion, k.identificacion)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys hash alike.
        return Objects.hash(identificacion, fhasta);
    }
}
