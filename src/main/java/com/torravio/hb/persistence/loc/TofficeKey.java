/*
 * Three-part embeddable identifier for TOFICINAS; coficina, cpersona_compania and fhasta are
 * compared and hashed together.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Toffice (table TOFICINAS). */
@Embeddable
public class TofficeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer coficina;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    /**
     * JPA uses this constructor, which leaves every part null until it is set.
     */
    public TofficeKey() {
    }

    /**
     * Takes the parts in the same order as the fields and stores the arguments unchecked, nulls
     * included.
     */
    public TofficeKey(Integer coficina, Integer cpersona_compania, Timestamp fhasta) {
        this.coficina = coficina;
        this.cpersona_compania = cpersona_compania;
        this.fhasta = fhasta;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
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
        if (!(o instanceof TofficeKey)) {
            return false;
        }
        TofficeKey k = (TofficeKey) o;
        // Integer parts compare by value through Objects.equals, not by reference, so boxed values
        // outside the Integer cache still match.
        return Objects.equals(coficina, k.coficina)
                && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // A null part adds zero. For coficina 5, cpersona_compania 7 and fhasta null: ((31 + 5) *
        // 31 + 7) * 31 + 0 = 34813.
        return Objects.hash(coficina, cpersona_compania, fhasta);
    }
}
