/*
 * Two-part embeddable identifier for TTIPOSVIA that matches ctipovia and fhasta together, so the
 * same ctipovia with a different fhasta is a different key.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tviatype (table TTIPOSVIA). */
@Embeddable
public class TviatypeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ctipovia;
    private Timestamp fhasta;

    /**
     * This is the only constructor, so a caller builds a complete key by calling both setters.
     */
    public TviatypeKey() {
    }

    public String getCtipovia() {
        return ctipovia;
    }

    public void setCtipovia(String ctipovia) {
        this.ctipovia = ctipovia;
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
        if (!(o instanceof TviatypeKey)) {
            return false;
        }
        TviatypeKey k = (TviatypeKey) o;
        // Null matches null in each part, and both parts must agree for the keys to be equal.
        return Objects.equals(ctipovia, k.ctipovia)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares; changing one method without the other
        // breaks lookups in hash-based collections.
        return Objects.hash(ctipovia, fhasta);
    }
}
