/*
 * Composite id of Tindextemplate, built from cplantillareporte, orden and fhasta. It has only a
 * no-argument constructor, so callers fill each part through its setter before the key is used.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tindextemplate (table TPLANTILLAINDICES). */
@Embeddable
public class TindextemplateKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cplantillareporte;
    private Integer orden;
    private Timestamp fhasta;

    public TindextemplateKey() {
    }

    public Integer getCplantillareporte() {
        return cplantillareporte;
    }

    public void setCplantillareporte(Integer cplantillareporte) {
        this.cplantillareporte = cplantillareporte;
    }

    public Integer getOrden() {
        return orden;
    }

    public void setOrden(Integer orden) {
        this.orden = orden;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * All three fields must match, so rows of one cplantillareporte that differ only by orden or
     * by fhasta are distinct keys.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TindextemplateKey)) {
            return false;
        }
        TindextemplateKey k = (TindextemplateKey) o;
        return Objects.equals(cplantillareporte, k.cplantillareporte)
                && Objects.equals(orden, k.orden)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Field order matters to the value. Objects.hash(1, 2, null) is 31 * (31 * (31 + 1) + 2) =
     * 30814, while Objects.hash(2, 1, null) is 31 * (31 * (31 + 2) + 1) = 31744.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cplantillareporte, orden, fhasta);
    }
}
