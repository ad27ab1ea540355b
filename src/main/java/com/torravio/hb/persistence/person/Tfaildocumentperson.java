/*
 * JPA entity for table TPERSONADOCUMENTOSFALTANTES, keyed by TfaildocumentpersonKey and carrying
 * five columns. The four-argument constructor fills the key, ctipopersona, ctipodocumentopersona
 * and fdesde. cusuario and comentarios stay null until their setters run.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONADOCUMENTOSFALTANTES. */
@Entity
@Table(name = "TPERSONADOCUMENTOSFALTANTES")
public class Tfaildocumentperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TfaildocumentpersonKey pk;

    private String ctipopersona;
    /**
     * Declared as Integer here, while the field of the same name in Tdocumentperson is a String,
     * so values move between the two entities only with a conversion.
     */
    private Integer ctipodocumentopersona;
    /**
     * fdesde is a plain column outside the key; only the key's fhasta affects row identity.
     */
    private Timestamp fdesde;
    private String cusuario;
    private String comentarios;

    /**
     * JPA needs this when loading rows; it leaves every field, the key included, null.
     */
    public Tfaildocumentperson() {
    }

    public Tfaildocumentperson(TfaildocumentpersonKey pk, String ctipopersona, Integer ctipodocumentopersona, Timestamp fdesde) {
        this.pk = pk;
        this.ctipopersona = ctipopersona;
        this.ctipodocumentopersona = ctipodocumentopersona;
        this.fdesde = fdesde;
    }

    public TfaildocumentpersonKey getPk() {
        return pk;
    }

    public void setPk(TfaildocumentpersonKey pk) {
        this.pk = pk;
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

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }
}
