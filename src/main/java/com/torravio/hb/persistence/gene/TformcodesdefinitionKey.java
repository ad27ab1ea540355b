/*
 * Composite key of ccodigoformulario, scodigoformulario and fhasta, with equals and hashCode in
 * that field order. One ccodigoformulario can appear with several scodigoformulario numbers and
 * fhasta values.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tformcodesdefinition (table TCODIGOSFORMULARIODEFINICION). */
@Embeddable
public class TformcodesdefinitionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccodigoformulario;
    /**
     * An Integer, not an int, so an unset value is null and still counts in equals and hashCode.
     */
    private Integer scodigoformulario;
    private Timestamp fhasta;

    public TformcodesdefinitionKey() {
    }

    public String getCcodigoformulario() {
        return ccodigoformulario;
    }

    public void setCcodigoformulario(String ccodigoformulario) {
        this.ccodigoformulario = ccodigoformulario;
    }

    public Integer getScodigoformulario() {
        return scodigoformulario;
    }

    public void setScodigoformulario(Integer scodigoformulario) {
        this.scodigoformulario = scodigoformulario;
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
        if (!(o instanceof TformcodesdefinitionKey)) {
            return false;
        }
        TformcodesdefinitionKey k = (TformcodesdefinitionKey) o;
        // All three must match: null equals only null, and fhasta matches only to the nanosecond.
        return Objects.equals(ccodigoformulario, k.ccodigoformulario)
                && Objects.equals(scodigoformulario, k.scodigoformulario)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // For "A", 2 and a null fhasta the hash is ((31 + 65) * 31 + 2) * 31 = 92318.
        return Objects.hash(ccodigoformulario, scodigoformulario, fhasta);
    }
}
