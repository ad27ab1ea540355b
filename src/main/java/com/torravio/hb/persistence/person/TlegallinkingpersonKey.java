/*
 * Holds the composite key that Tlegallinkingperson embeds: cpersona, cpersona_compania and fhasta.
 * equals and hashCode read the same three fields, so equal keys always hash alike, which JPA
 * identity and hash-based collections rely on.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONAVINCULACIONESLEGALES. */
@Embeddable
public class TlegallinkingpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TlegallinkingpersonKey() {
    }

    /**
     * cpersona and cpersona_compania are both Integer, so passing them in swapped order still
     * compiles and silently builds a different key.
     */
    public TlegallinkingpersonKey(Integer cpersona, Integer cpersona_compania, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.cpersona_compania = cpersona_compania;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    /**
     * Changing any key field after the key is stored in a HashSet or HashMap changes its hash and
     * leaves it unreachable there.
     */
    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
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
        if (!(o instanceof TlegallinkingpersonKey)) {
            return false;
        }
        TlegallinkingpersonKey other = (TlegallinkingpersonKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // With all three fields null the result is 29791, the same for every all-null key.
        return Objects.hash(cpersona, cpersona_compania, fhasta);
    }
}
