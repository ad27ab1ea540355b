/*
 * Composite key for TPERSONADOCUMENTOSFALTANTES made of cpersona, sdocumentofaltante and fhasta.
 * It has a no-arg constructor for JPA and an all-arguments constructor for callers. equals and
 * hashCode use the same three fields, so equal keys always share a hash code.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONADOCUMENTOSFALTANTES. */
@Embeddable
public class TfaildocumentpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer sdocumentofaltante;
    private Timestamp fhasta;

    public TfaildocumentpersonKey() {
    }

    /**
     * The first two arguments are both Integer, so passing them in the wrong order compiles but
     * builds a key for a different row.
     */
    public TfaildocumentpersonKey(Integer cpersona, Integer sdocumentofaltante, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.sdocumentofaltante = sdocumentofaltante;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSdocumentofaltante() {
        return sdocumentofaltante;
    }

    public void setSdocumentofaltante(Integer sdocumentofaltante) {
        this.sdocumentofaltante = sdocumentofaltante;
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
        // A null argument or an object of an unrelated type fails this check and returns false
        // before any field is read.
        if (!(o instanceof TfaildocumentpersonKey)) {
            return false;
        }
        TfaildocumentpersonKey other = (TfaildocumentpersonKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(sdocumentofaltante, other.sdocumentofaltante)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, sdocumentofaltante, fhasta);
    }
}
