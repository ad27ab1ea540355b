/*
 * Composite key combining a Long code, an Integer code and an end timestamp. equals and hashCode
 * both cover all three fields through Objects helpers, so null fields are allowed and two nulls
 * compare equal.
 */
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tpersonsolicitude (table TSOLICITUDPERSONAS). */
@Embeddable
public class TpersonsolicitudeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is a Long while cpersona is an Integer; each keeps its own boxed type, and equality
     * compares only like-typed fields.
     */
    private Long csolicitud;
    private Integer cpersona;
    private Timestamp fhasta;

    public TpersonsolicitudeKey() {
    }

    public Long getCsolicitud() {
        return csolicitud;
    }

    public void setCsolicitud(Long csolicitud) {
        this.csolicitud = csolicitud;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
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
        if (!(o instanceof TpersonsolicitudeKey)) {
            return false;
        }
        TpersonsolicitudeKey k = (TpersonsolicitudeKey) o;
        // All three fields must match. A key that differs from another only in fhasta is a
        // different key.
        return Objects.equals(csolicitud, k.csolicitud)
                && Objects.equals(cpersona, k.cpersona)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // This hashes exactly the fields equals compares, so equal keys hash alike.
        return Objects.hash(csolicitud, cpersona, fhasta);
    }
}
