/*
 * Embeddable identifier for TPAISES whose equality and hash depend on cpais and fhasta together.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tcountry (table TPAISES). */
@Embeddable
public class TcountryKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cpais;
    private Timestamp fhasta;

    /**
     * JPA creates the key through this constructor and then fills both fields.
     */
    public TcountryKey() {
    }

    public String getCpais() {
        return cpais;
    }

    public void setCpais(String cpais) {
        this.cpais = cpais;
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
        if (!(o instanceof TcountryKey)) {
            return false;
        }
        TcountryKey k = (TcountryKey) o;
        // fhasta compares through Timestamp.equals, so two timestamps that differ only in
        // nanoseconds give different keys.
        return Objects.equals(cpais, k.cpais)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpais, fhasta);
    }
}
