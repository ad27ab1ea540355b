/*
 * Holds the four-part composite key that Toperationwaitedperson embeds: cpersona, cmoneda,
 * ctipooperacionesperada and fhasta. equals and hashCode read all four fields, so equal keys
 * always hash alike.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONAOPERACIONESPERADA. */
@Embeddable
public class ToperationwaitedpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private String cmoneda;
    private Integer ctipooperacionesperada;
    private Timestamp fhasta;

    public ToperationwaitedpersonKey() {
    }

    /**
     * cpersona and ctipooperacionesperada are both Integer, so swapping those two arguments
     * compiles and yields a different key.
     */
    public ToperationwaitedpersonKey(Integer cpersona, String cmoneda, Integer ctipooperacionesperada, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.cmoneda = cmoneda;
        this.ctipooperacionesperada = ctipooperacionesperada;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public Integer getCtipooperacionesperada() {
        return ctipooperacionesperada;
    }

    /**
     * Mutating a key field after the key is placed in a hash-based collection leaves it in the
     * bucket for its old hash.
     */
    public void setCtipooperacionesperada(Integer ctipooperacionesperada) {
        this.ctipooperacionesperada = ctipooperacionesperada;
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
        if (!(o instanceof ToperationwaitedpersonKey)) {
            return false;
        }
        ToperationwaitedpersonKey other = (ToperationwaitedpersonKey) o;
        // Each field is compared with Objects.equals, which does not throw on null. cmoneda goes
        // through String.equals and is case-sensitive, so values that differ only in case make
        // different keys.
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(cmoneda, other.cmoneda)
                && Objects.equals(ctipooperacionesperada, other.ctipooperacionesperada)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes all four fields. When every field is null it returns 923521.
        return Objects.hash(cpersona, cmoneda, ctipooperacionesperada, fhasta);
    }
}
