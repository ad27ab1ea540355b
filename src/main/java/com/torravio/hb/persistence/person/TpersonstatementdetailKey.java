/*
 * Seven-part composite primary key of Tpersonstatementdetail: cpersona, fdeclaracion,
 * ccodigoformulario, scodigoformulario, ccasillero, aniomes and fhasta. Five of these, all but
 * ccasillero and aniomes, also appear with the same types in TpersonbalancesstatementKey, but no
 * code here links the two classes. Keys are built empty and filled through setters, or all at once
 * by the seven-argument constructor. equals and hashCode cover all seven fields.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONADECLARACIONDETALLE. */
@Embeddable
public class TpersonstatementdetailKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Date fdeclaracion;
    private String ccodigoformulario;
    private Integer scodigoformulario;
    private Integer ccasillero;
    /**
     * aniomes is a free String with no format check, so any text passes, and key equality compares
     * it character by character.
     */
    private String aniomes;
    private Timestamp fhasta;

    public TpersonstatementdetailKey() {
    }

    /**
     * Parameter order differs from the TpersonbalancesstatementKey constructor: here fdeclaracion
     * comes second, before ccodigoformulario. With three Integer and two String parameters,
     * several wrong orderings compile without error.
     */
    public TpersonstatementdetailKey(Integer cpersona, Date fdeclaracion, String ccodigoformulario, Integer scodigoformulario, Integer ccasillero, String aniomes, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.fdeclaracion = fdeclaracion;
        this.ccodigoformulario = ccodigoformulario;
        this.scodigoformulario = scodigoformulario;
        this.ccasillero = ccasillero;
        this.aniomes = aniomes;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Date getFdeclaracion() {
        return fdeclaracion;
    }

    public void setFdeclaracion(Date fdeclaracion) {
        this.fdeclaracion = fdeclaracion;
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

    public String getAniomes() {
        return aniomes;
    }

    public void setAniomes(String aniomes) {
        this.aniomes = aniomes;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * All seven fields must match through Objects.equals. The && chain stops at the first
     * mismatch, checking cpersona first and fhasta last.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TpersonstatementdetailKey)) {
            return false;
        }
        TpersonstatementdetailKey other = (TpersonstatementdetailKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(fdeclaracion, other.fdeclaracion)
                && Objects.equals(ccodigoformulario, other.ccodigoformulario)
                && Objects.equals(scodigoformulario, other.scodigoformulario)
                && Objects.equals(ccasillero, other.ccasillero)
                && Objects.equals(aniomes, other.aniomes)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * With all seven fields null the hash is 31^7 = 27512614111, which overflows int and wraps to
     * 1742810335.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, fdeclaracion, ccodigoformulario, scodigoformulario, ccasillero, aniomes, fhasta);
    }
}
