/*
 * Composite id of Tlockersforms, made of cidioma, ccodigoformulario, scodigoformulario, ccasillero
 * and fhasta. Its first two fields share names and types with the first two of TformscodesKey, but
 * no relationship between the keys is declared here. equals and hashCode both use all five fields.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tlockersforms (table TCASILLEROSFORMULARIOS). */
@Embeddable
public class TlockersformsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String ccodigoformulario;
    private Integer scodigoformulario;
    private Integer ccasillero;
    private Timestamp fhasta;

    public TlockersformsKey() {
    }

    /**
     * Takes the parts in the same order as the fields and equals. scodigoformulario and ccasillero
     * are both Integer, so swapping them still compiles but builds a different key.
     */
    public TlockersformsKey(String cidioma, String ccodigoformulario, Integer scodigoformulario,
            Integer ccasillero, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.ccodigoformulario = ccodigoformulario;
        this.scodigoformulario = scodigoformulario;
        this.ccasillero = ccasillero;
        this.fhasta = fhasta;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public String getCcodigoformulario() {
        return ccodigoformulario;
    }

    public void setCcodigoformulario(String ccodigoformulario) {
        this.ccodigoformulario = ccodigoformulario;
    }

    public Integer getScodigoformulario() {
        return scodigoformulario;
    }

    public void setScodigoformulario(Integer scodigoformulario) {
        this.scodigoformulario = scodigoformulario;
    }

    public Integer getCcasillero() {
        return ccasillero;
    }

    public void setCcasillero(Integer ccasillero) {
        this.ccasillero = ccasillero;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Stops at the first differing field, checking in declaration order. A field that is null on
     * both sides counts as a match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TlockersformsKey)) {
            return false;
        }
        TlockersformsKey k = (TlockersformsKey) o;
        return Objects.equals(cidioma, k.cidioma)
                && Objects.equals(ccodigoformulario, k.ccodigoformulario)
                && Objects.equals(scodigoformulario, k.scodigoformulario)
                && Objects.equals(ccasillero, k.ccasillero)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Hashes the five fields in constructor order, so two keys that are equal under equals always
     * get the same value here.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cidioma, ccodigoformulario, scodigoformulario, ccasillero, fhasta);
    }
}
