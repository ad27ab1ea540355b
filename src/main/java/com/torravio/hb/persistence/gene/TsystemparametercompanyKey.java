/*
 * Embeddable composite identifier in which cpersona_compania, cparametrosistema and fhasta
 * together pick one row. Equality and hashing both read all three fields, so JPA and hash-based
 * collections treat keys with the same three values as the same identity.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tsystemparametercompany (table TCOMPANIAPARAMETROSSISTEMA). */
@Embeddable
public class TsystemparametercompanyKey implements Serializable {

    /**
     * Fixed so that serialized keys stay readable after the class is recompiled, as long as the
     * fields themselves do not change.
     */
    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cparametrosistema;
    private Timestamp fhasta;

    /**
     * JPA builds the key through this no-argument constructor and then fills the fields, so all
     * three start null.
     */
    public TsystemparametercompanyKey() {
    }

    /**
     * Sets all three parts at once and checks no value, so nulls are stored as given.
     */
    public TsystemparametercompanyKey(Integer cpersona_compania, String cparametrosistema, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.cparametrosistema = cparametrosistema;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCparametrosistema() {
        return cparametrosistema;
    }

    public void setCparametrosistema(String cparametrosistema) {
        this.cparametrosistema = cparametrosistema;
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
        if (!(o instanceof TsystemparametercompanyKey)) {
            return false;
        }
        TsystemparametercompanyKey k = (TsystemparametercompanyKey) o;
        // Objects.equals lets null match null in each part, and fhasta compares through
        // Timestamp.equals, which includes nanoseconds.
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(cparametrosistema, k.cparametrosistema)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // Must list the same three fields as equals, or equal keys could land in different buckets
        // of a HashMap or HashSet.
        return Objects.hash(cpersona_compania, cparametrosistema, fhasta);
    }
}
