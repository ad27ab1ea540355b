/*
 * Four-part embeddable identifier for TCIUDADES; equality and hashing cover cpais, cprovincia,
 * cciudad and fhasta.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tcity (table TCIUDADES). */
@Embeddable
public class TcityKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cpais;
    private String cprovincia;
    private String cciudad;
    private Timestamp fhasta;

    /**
     * This is the sole constructor. JPA needs it, and callers must set all four parts through the
     * setters before using the key.
     */
    public TcityKey() {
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

    public String getCciudad() {
        return cciudad;
    }

    public void setCciudad(String cciudad) {
        this.cciudad = cciudad;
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
        if (!(o instanceof TcityKey)) {
            return false;
        }
        TcityKey k = (TcityKey) o;
        // The && chain stops at the first part that differs, so comparing keys from different
        // countries stops at cpais. A null part matches only null.
        return Objects.equals(cpais, k.cpais)
                && Objects.equals(cprovincia, k.cprovincia)
                && Objects.equals(cciudad, k.cciudad)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // Must list the same fields as equals. Reordering them changes the hash values but keeps
        // equal keys hashing alike.
        return Objects.hash(cpais, cprovincia, cciudad, fhasta);
    }
}
