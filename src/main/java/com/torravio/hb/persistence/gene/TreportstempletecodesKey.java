/*
 * Composite id of Treportstempletecodes, made of cpersona_compania, cplantillareporte and fhasta.
 * equals and hashCode both use all three, as JPA requires of a key it compares by value.
 * TreportstempletecodesidKey holds the first two of these fields without fhasta.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Treportstempletecodes (table TCODIGOSPLANTILLAREPORTES). */
@Embeddable
public class TreportstempletecodesKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Integer cplantillareporte;
    private Timestamp fhasta;

    public TreportstempletecodesKey() {
    }

    /**
     * The two Integer parameters come first, in the order cpersona_compania then
     * cplantillareporte. Passing them swapped still compiles but names another row.
     */
    public TreportstempletecodesKey(Integer cpersona_compania, Integer cplantillareporte, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.cplantillareporte = cplantillareporte;
        this.fhasta = fhasta;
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

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Each field is compared null-safely. Timestamp.equals also compares nanoseconds, so two
     * fhasta values in the same millisecond but with different nanos make the keys unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TreportstempletecodesKey)) {
            return false;
        }
        TreportstempletecodesKey k = (TreportstempletecodesKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(cplantillareporte, k.cplantillareporte)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * For example, the values 1, 2 and null hash to 30814, the same as a TindextemplateKey holding
     * 1, 2 and null. equals still tells them apart by class.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, cplantillareporte, fhasta);
    }
}
