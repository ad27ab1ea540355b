/*
 * Embeddable identifier for TPROVINCIAS whose equality and hash both use cpais, cprovincia and
 * fhasta.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tprovince (table TPROVINCIAS). */
@Embeddable
public class TprovinceKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cpais;
    private String cprovincia;
    private Timestamp fhasta;

    /**
     * This is the only constructor; JPA and callers fill the three parts through the setters.
     */
    public TprovinceKey() {
    }

    public String getCpais() {
        return cpais;
    }

    public void setCpais(String cpais) {
        this.cpais = cpais;
    }

    public String getCprovincia() {
        return cprovincia;
    }

    public void setCprovincia(String cprovincia) {
        this.cprovincia = cprovincia;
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
        if (!(o instanceof TprovinceKey)) {
            return false;
        }
        TprovinceKey k = (TprovinceKey) o;
        // Null matches null in each part, and the comparison stops at the first part that differs.
        return Objects.equals(cpais, k.cpais)
                && Objects.equals(cprovincia, k.cprovincia)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // Uses the fields of equals, so equal keys land in the same bucket of a HashMap or
        // HashSet. Changing a part after insertion means lookups no longer find the entry.
        return Objects.hash(cpais, cprovincia, fhasta);
    }
}
