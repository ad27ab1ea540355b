/*
 * Composite identifier embedded in Tcreditcardnatural, where cpersona, snaturaltarjeta and fhasta
 * together name a row. Rows with the same cpersona and snaturaltarjeta stay distinct when fhasta
 * differs. JPA requires such a key to be Serializable, to have a no-argument constructor and to
 * define equals and hashCode, and the two agree here field by field.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TNATURALTARJETASCREDITO. */
@Embeddable
public class TcreditcardnaturalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer snaturaltarjeta;
    private Timestamp fhasta;

    public TcreditcardnaturalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSnaturaltarjeta() {
        return snaturaltarjeta;
    }

    public void setSnaturaltarjeta(Integer snaturaltarjeta) {
        this.snaturaltarjeta = snaturaltarjeta;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Compares all three fields with null-safe Objects.equals, and the instanceof test also
     * rejects null. Timestamp.equals matches only another Timestamp, so fhasta values differing in
     * nanoseconds make the keys unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TcreditcardnaturalKey)) {
            return false;
        }
        TcreditcardnaturalKey other = (TcreditcardnaturalKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(snaturaltarjeta, other.snaturaltarjeta)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Hashes the same three fields that equals compares. With all three null, the result is 29791.
     * Changing a field after the key sits in a hash-based collection strands it there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, snaturaltarjeta, fhasta);
    }
}
