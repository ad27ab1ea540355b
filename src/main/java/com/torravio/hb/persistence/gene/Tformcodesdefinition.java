/*
 * Maps TCODIGOSFORMULARIODEFINICION rows. The embedded TformcodesdefinitionKey (ccodigoformulario,
 * scodigoformulario, fhasta) identifies a row, and eight plain columns follow, each named by
 * default from its field. The class only carries values between the table and its callers: it
 * checks no ranges and converts nothing.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Definitions of the SRI forms: table TCODIGOSFORMULARIODEFINICION. */
@Entity
@Table(name = "TCODIGOSFORMULARIODEFINICION")
public class Tformcodesdefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TformcodesdefinitionKey pk;
    private String ctipopersona;
    /**
     * aniofiscal is held as a String, not a number, so any numeric comparison needs explicit
     * parsing.
     */
    private String aniofiscal;
    /**
     * Both fvigencia fields are java.sql.Date values without time of day, unlike the Timestamp
     * fhasta in the key. Nothing here checks that fvigenciadesde comes before fvigenciahasta.
     */
    private Date fvigenciadesde;
    private Date fvigenciahasta;
    /**
     * This field and the next three are free Strings; the class enforces no allowed values for
     * them.
     */
    private String permitedeclaracioncero;
    private String actividadsecundaria;
    private String negociopropio;
    private String codigotributacion;

    /**
     * JPA needs this constructor to create instances before it fills the fields.
     */
    public Tformcodesdefinition() {
    }

    public TformcodesdefinitionKey getPk() {
        return pk;
    }

    public void setPk(TformcodesdefinitionKey pk) {
        this.pk = pk;
    }

    public String getCtipopersona() {
        return ctipopersona;
    }

    public void setCtipopersona(String ctipopersona) {
        this.ctipopersona = ctipopersona;
    }

    public String getAniofiscal() {
        return aniofiscal;
    }

    public void setAniofiscal(String aniofiscal) {
        this.aniofiscal = aniofiscal;
    }

    public Date getFvigenciadesde() {
        return fvigenciadesde;
    }

    public void setFvigenciadesde(Date fvigenciadesde) {
        this.fvigenciadesde = fvigenciadesde;
    }

    public Date getFvigenciahasta() {
        return fvigenciahasta;
    }

    public void setFvigenciahasta(Date fvigenciahasta) {
        this.fvigenciahasta = fvigenciahasta;
    }

    public String getPermitedeclaracioncero() {
        return permitedeclaracioncero;
    }

    public void setPermitedeclaracioncero(String permitedeclaracioncero) {
        this.permitedeclaracioncero = permitedeclaracioncero;
    }

    public String getActividadsecundaria() {
        return actividadsecundaria;
    }

    public void setActividadsecundaria(String actividadsecundaria) {
        this.actividadsecundaria = actividadsecundaria;
    }

    public String getNegociopropio() {
        return negociopropio;
    }

    public void setNegociopropio(String negociopropio) {
        this.negociopropio = negociopropio;
    }

    public String getCodigotributacion() {
        return codigotributacion;
    }

    public void setCodigotributacion(String codigotributacion) {
        this.codigotributacion = codigotributacion;
    }
}
