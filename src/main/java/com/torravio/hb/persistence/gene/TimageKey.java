/*
 * Composite id of Timage. cimagen and fhasta together identify a TIMAGENES row, and equals and
 * hashCode both use exactly those two fields, as JPA needs for keys it compares by value.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Timage (table TIMAGENES). */
@Embeddable
public class TimageKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long cimagen;
    private Timestamp fhasta;

    public TimageKey() {
    }

    public TimageKey(Long cimagen, Timestamp fhasta) {
        this.cimagen = cimagen;
        this.fhasta = fhasta;
    }

    public Long getCimagen() {
        return cimagen;
    }

    public void setCimagen(Long cimagen) {
        this.cimagen = cimagen;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * The instanceof test also rejects null, so equals(null) is false. Two keys with both fields
     * null are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimageKey)) {
            return false;
        }
        TimageKey k = (TimageKey) o;
        return Objects.equals(cimagen, k.cimagen)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Objects.hash over two nulls gives 31 * (31 * 1 + 0) + 0 = 961, so all empty keys share that
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cimagen, fhasta);
    }
}
