/*
 * Two-field composite identifier embedded in Thomebankinguserregistry, with equals and hashCode
 * built over cpersona and fhasta, as JPA needs for embedded ids.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Thomebankinguserregistry (table TREGISTROUSUARIOSHOMEBANKING). */
@Embeddable
public class ThomebankinguserregistryKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Timestamp fhasta;

    public ThomebankinguserregistryKey() {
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

    /**
     * Keys with the same cpersona but different fhasta are not equal. A null fhasta equals only
     * another null fhasta.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThomebankinguserregistryKey)) {
            return false;
        }
        ThomebankinguserregistryKey k = (ThomebankinguserregistryKey) o;
        return Objects.equals(cpersona, k.cpersona)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Two nulls hash to 961. The hash changes whenever a setter changes either field, so the key
     * must not be mutated while stored in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, fhasta);
    }
}
