/*
 * Five-part composite primary key of Tpublicexpositionperson: fingreso, identificacion,
 * ctipopersona, ctipodocumentopersona and fhasta. ctipopersona and ctipodocumentopersona have the
 * same types as in TpersondocumentypeKey, but nothing here joins the two classes. Keys are built
 * empty and filled through setters or through the five-argument constructor. equals and hashCode
 * cover all five fields.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONASEXPOSICIONPUBLICA. */
@Embeddable
public class TpublicexpositionpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * fingreso is a java.sql.Date and fhasta a Timestamp, and equals compares both by their exact
     * time value.
     */
    private Date fingreso;
    private String identificacion;
    private String ctipopersona;
    private Integer ctipodocumentopersona;
    private Timestamp fhasta;

    public TpublicexpositionpersonKey() {
    }

    /**
     * Parameters follow field order; the two String parameters, identificacion and ctipopersona,
     * accept each other's values without a compile error.
     */
    public TpublicexpositionpersonKey(Date fingreso, String identificacion, String ctipopersona, Integer ctipodocumentopersona, Timestamp fhasta) {
        this.fingreso = fingreso;
        this.identificacion = identificacion;
        this.ctipopersona = ctipopersona;
        this.ctipodocumentopersona = ctipodocumentopersona;
        this.fhasta = fhasta;
    }

    public Date getFingreso() {
        return fingreso;
    }

    public void setFingreso(Date fingreso) {
        this.fingreso = fingreso;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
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
     * Every field goes through Objects.equals, so a key with a null fhasta only matches another
     * key whose fhasta is also null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TpublicexpositionpersonKey)) {
            return false;
        }
        TpublicexpositionpersonKey other = (TpublicexpositionpersonKey) o;
        return Objects.equals(fingreso, other.fingreso)
                && Objects.equals(identificacion, other.identificacion)
                && Objects.equals(ctipopersona, other.ctipopersona)
                && Objects.equals(ctipodocumentopersona, other.ctipodocumentopersona)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Hashes the same five fields that equals compares, so equal keys always share a hash; with
     * every field null the result is 31^5 = 28629151.
     */
    @Override
    public int hashCode() {
        return Objects.hash(fingreso, identificacion, ctipopersona, ctipodocumentopersona, fhasta);
    }
}
