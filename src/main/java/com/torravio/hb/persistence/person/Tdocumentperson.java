/*
 * JPA entity for table TPERSONADOCUMENTOS, identified by an embedded TdocumentpersonKey and
 * holding seven further columns. There is no all-arguments constructor, so instances are filled
 * through setters. Nothing here produces the key, so it must be set with setPk before persisting.
 * fdesde is a Timestamp, while femision and fcaducidad are java.sql.Date values with no nanosecond
 * part.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONADOCUMENTOS. */
@Entity
@Table(name = "TPERSONADOCUMENTOS")
public class Tdocumentperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdocumentpersonKey pk;

    private Timestamp fdesde;
    /**
     * ctipodocumentopersona is a String here, while Tfaildocumentperson declares a field of the
     * same name as Integer.
     */
    private String ctipodocumentopersona;
    private String ctipopersona;
    /**
     * Kept as a String, so any leading zeros in the number stay as written.
     */
    private String numerodocumento;
    private Date femision;
    private Date fcaducidad;
    private String comentarios;

    public Tdocumentperson() {
    }

    public TdocumentpersonKey getPk() {
        return pk;
    }

    public void setPk(TdocumentpersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCtipodocumentopersona() {
        return ctipodocumentopersona;
    }

    public void setCtipodocumentopersona(String ctipodocumentopersona) {
        this.ctipodocumentopersona = ctipodocumentopersona;
    }

    public String getCtipopersona() {
        return ctipopersona;
    }

    public void setCtipopersona(String ctipopersona) {
        this.ctipopersona = ctipopersona;
    }

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String numerodocumento) {
        this.numerodocumento = numerodocumento;
    }

    public Date getFemision() {
        return femision;
    }

    public void setFemision(Date femision) {
        this.femision = femision;
    }

    public Date getFcaducidad() {
        return fcaducidad;
    }

    public void setFcaducidad(Date fcaducidad) {
        this.fcaducidad = fcaducidad;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }
}
