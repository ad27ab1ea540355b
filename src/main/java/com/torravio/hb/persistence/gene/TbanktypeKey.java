/*
 * Composite key of cidioma, ctipobanca and fhasta, with equals and hashCode over the same three
 * fields. The three-argument constructor fills all of them at once, while the no-argument one
 * serves JPA.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tbanktype (table TTIPOSBANCA). */
@Embeddable
public class TbanktypeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String ctipobanca;
    private Timestamp fhasta;

    public TbanktypeKey() {
    }

    /**
     * The arguments follow the field order: cidioma, then ctipobanca, then fhasta.
     */
    public TbanktypeKey(String cidioma, String ctipobanca, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.ctipobanca = ctipobanca;
        this.fhasta = fhasta;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public String getCtipobanca() {
        return ctipobanca;
    }

    public void setCtipobanca(String ctipobanca) {
        this.ctipobanca = ctipobanca;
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
        if (!(o instanceof TbanktypeKey)) {
            return false;
        }
        TbanktypeKey k = (TbanktypeKey) o;
        // Every field must match. The strings compare case-sensitively, and fhasta compares to the
        // nanosecond.
        return Objects.equals(cidioma, k.cidioma)
                && Objects.equals(ctipobanca, k.ctipobanca)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // With cidioma "A" and the other two null the hash is 96 * 31 * 31 = 92256.
        return Objects.hash(cidioma, ctipobanca, fhasta);
    }
}
