/*
 * Composite id of Tnumeraltype: ctiponumeral together with fhasta, compared as a pair in equals
 * and hashed as a pair in hashCode. Only a no-argument constructor exists, so both parts come from
 * setters.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tnumeraltype (table TTIPOSNUMERAL). */
@Embeddable
public class TnumeraltypeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ctiponumeral;
    private Timestamp fhasta;

    public TnumeraltypeKey() {
    }

    public String getCtiponumeral() {
        return ctiponumeral;
    }

    public void setCtiponumeral(String ctiponumeral) {
        this.ctiponumeral = ctiponumeral;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * A key with ctiponumeral set and fhasta left null equals only keys with that same
     * ctiponumeral and a null fhasta.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TnumeraltypeKey)) {
            return false;
        }
        TnumeraltypeKey k = (TnumeraltypeKey) o;
        return Objects.equals(ctiponumeral, k.ctiponumeral)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Uses the same two fields, in the same order, as equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(ctiponumeral, fhasta);
    }
}
