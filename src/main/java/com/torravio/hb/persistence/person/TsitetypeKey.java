/*
 * Embeddable key of TTIPOSSITIO that combines the String ctipositio with the Timestamp fhasta.
 * equals and hashCode use both, so one ctipositio can appear in several rows told apart by fhasta.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TTIPOSSITIO. */
@Embeddable
public class TsitetypeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ctipositio;
    private Timestamp fhasta;

    public TsitetypeKey() {
    }

    public String getCtipositio() {
        return ctipositio;
    }

    public void setCtipositio(String ctipositio) {
        this.ctipositio = ctipositio;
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
        if (!(o instanceof TsitetypeKey)) {
            return false;
        }
        TsitetypeKey other = (TsitetypeKey) o;
        // String comparison is case-sensitive and Timestamp comparison includes nanoseconds, so
        // keys that differ only in letter case or only in nanoseconds are unequal.
        return Objects.equals(ctipositio, other.ctipositio)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ctipositio, fhasta);
    }
}
