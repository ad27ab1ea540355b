/*
 * Four-part composite primary key of Tpersondocumentype: the strings cidioma and ctipopersona, the
 * Integer ctipodocumentopersona and the Timestamp fhasta. It has only a no-argument constructor,
 * so callers set each part through its setter. equals and hashCode compare and hash all four parts
 * in the same order.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TTIPOSDOCUMENTOPERSONA. */
@Embeddable
public class TpersondocumentypeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String ctipopersona;
    private Integer ctipodocumentopersona;
    /**
     * Part of the key, so the same cidioma, ctipopersona and ctipodocumentopersona may appear in
     * several rows with different fhasta values.
     */
    private Timestamp fhasta;

    public TpersondocumentypeKey() {
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public String getCtipopersona() {
        return ctipopersona;
    }

    public void setCtipopersona(String ctipopersona) {
        this.ctipopersona = ctipopersona;
    }

    public Integer getCtipodocumentopersona() {
        return ctipodocumentopersona;
    }

    public void setCtipodocumentopersona(Integer ctipodocumentopersona) {
        this.ctipodocumentopersona = ctipodocumentopersona;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Uses instanceof, so an instance of a subclass with equal fields also counts as equal, and
     * nulls on both sides count as a match. Null or any other type returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TpersondocumentypeKey)) {
            return false;
        }
        TpersondocumentypeKey other = (TpersondocumentypeKey) o;
        return Objects.equals(cidioma, other.cidioma)
                && Objects.equals(ctipopersona, other.ctipopersona)
                && Objects.equals(ctipodocumentopersona, other.ctipodocumentopersona)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * With every field null, Objects.hash gives 31^4 = 923521.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cidioma, ctipopersona, ctipodocumentopersona, fhasta);
    }
}
