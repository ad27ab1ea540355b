/*
 * Two-field composite id of Treportstempletecodesid. equals and hashCode use only
 * cpersona_compania and cplantillareporte, so one pair of values names one
 * TCODIGOSPLANTILLAREPORTESID row.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Treportstempletecodesid (table TCODIGOSPLANTILLAREPORTESID). */
@Embeddable
public class TreportstempletecodesidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Integer cplantillareporte;

    public TreportstempletecodesidKey() {
    }

    /**
     * Both arguments are Integer, so the compiler does not check their order: (1, 2) and (2, 1)
     * are different keys.
     */
    public TreportstempletecodesidKey(Integer cpersona_compania, Integer cplantillareporte) {
        this.cpersona_compania = cpersona_compania;
        this.cplantillareporte = cplantillareporte;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getCplantillareporte() {
        return cplantillareporte;
    }

    public void setCplantillareporte(Integer cplantillareporte) {
        this.cplantillareporte = cplantillareporte;
    }

    /**
     * Returns true at once for the same instance and false for null or any other class, then
     * compares both fields null-safely.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TreportstempletecodesidKey)) {
            return false;
        }
        TreportstempletecodesidKey k = (TreportstempletecodesidKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(cplantillareporte, k.cplantillareporte);
    }

    /**
     * Objects.hash(1, 2) gives 31 * (31 + 1) + 2 = 994, and Objects.hash(2, 1) gives 31 * (31 + 2)
     * + 1 = 1024.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, cplantillareporte);
    }
}
