/*
 * Composite id of Timagefit1, with the same two fields as TimageKey but as a distinct type. equals
 * rejects a TimageKey even when cimagen and fhasta match, because the instanceof test names this
 * class.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Timagefit1 (table TIMAGENES_S). */
@Embeddable
public class Timagefit1Key implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long cimagen;
    private Timestamp fhasta;

    public Timagefit1Key() {
    }

    public Timagefit1Key(Long cimagen, Timestamp fhasta) {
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Timagefit1Key)) {
            return false;
        }
        // Both fields are compared null-safely, so a key with a null cimagen matches only another
        // key with a null cimagen.
        Timagefit1Key k = (Timagefit1Key) o;
        return Objects.equals(cimagen, k.cimagen)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Uses the same fields as equals, so equal keys always land on equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cimagen, fhasta);
    }
}
