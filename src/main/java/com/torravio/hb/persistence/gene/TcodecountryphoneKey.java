/*
 * Five-field composite key where four Strings (cpais, cprovincia, cciudad, codigotelefono) and the
 * Timestamp fhasta together identify a row. Equals and hashCode both cover all five, in the same
 * order.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tcodecountryphone (table TPAISCODIGOSTELEFONO). */
@Embeddable
public class TcodecountryphoneKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cpais;
    private String cprovincia;
    private String cciudad;
    /**
     * codigotelefono is part of the key, so one cpais/cprovincia/cciudad combination can hold
     * several codigotelefono values.
     */
    private String codigotelefono;
    private Timestamp fhasta;

    public TcodecountryphoneKey() {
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

    public String getCodigotelefono() {
        return codigotelefono;
    }

    public void setCodigotelefono(String codigotelefono) {
        this.codigotelefono = codigotelefono;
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
        if (!(o instanceof TcodecountryphoneKey)) {
            return false;
        }
        TcodecountryphoneKey k = (TcodecountryphoneKey) o;
        // Any differing field makes the keys unequal, including fhasta down to the nanosecond; two
        // null fields count as equal.
        return Objects.equals(cpais, k.cpais)
                && Objects.equals(cprovincia, k.cprovincia)
                && Objects.equals(cciudad, k.cciudad)
                && Objects.equals(codigotelefono, k.codigotelefono)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // With every field null the hash is 31 to the fifth, 28629151; each non-null field adds
        // its own hash at its position.
        return Objects.hash(cpais, cprovincia, cciudad, codigotelefono, fhasta);
    }
}
