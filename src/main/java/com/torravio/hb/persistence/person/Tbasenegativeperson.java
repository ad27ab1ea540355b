/*
 * JPA entity keyed by TbasenegativepersonKey, whose identificacion string rather than a person
 * number is part of the key, so cpersona is just an ordinary nullable column here. Besides the key
 * it carries String code and text columns, an fdesde Timestamp and an fpublicacion java.sql.Date.
 * The four-argument constructor fills the key, fdesde, circular and nombre and leaves every other
 * column null.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONASENBASENEGATIVA. */
@Entity
@Table(name = "TPERSONASENBASENEGATIVA")
public class Tbasenegativeperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbasenegativepersonKey pk;

    private Timestamp fdesde;
    private String circular;
    private String nombre;
    private String cfuenteinformacion;
    /**
     * cgravedadbasenegativa and cmotivibasenegativa are plain String codes, and nothing in this
     * class checks them against any list of allowed values.
     */
    private String cgravedadbasenegativa;
    private String cmotivibasenegativa;
    /**
     * Free text with no length check in this class; any limit comes from the column definition.
     */
    private String comentarios;
    /**
     * A boxed Integer outside the key, so rows can exist with no cpersona, and callers who unbox
     * it must check for null first.
     */
    private Integer cpersona;
    private String estadobasenegativa;
    /**
     * java.sql.Date while fdesde is a Timestamp, so the two bind as JDBC DATE and TIMESTAMP
     * respectively.
     */
    private Date fpublicacion;

    public Tbasenegativeperson() {
    }

    /**
     * The key argument is stored by reference, not copied, so later changes to that key object
     * change this entity's identity.
     */
    public Tbasenegativeperson(TbasenegativepersonKey pk, Timestamp fdesde, String circular, String nombre) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.circular = circular;
        this.nombre = nombre;
    }

    public TbasenegativepersonKey getPk() {
        return pk;
    }

    public void setPk(TbasenegativepersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCircular() {
        return circular;
    }

    public void setCircular(String circular) {
        this.circular = circular;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCfuenteinformacion() {
        return cfuenteinformacion;
    }

    public void setCfuenteinformacion(String cfuenteinformacion) {
        this.cfuenteinformacion = cfuenteinformacion;
    }

    public String getCgravedadbasenegativa() {
        return cgravedadbasenegativa;
    }

    public void setCgravedadbasenegativa(String cgravedadbasenegativa) {
        this.cgravedadbasenegativa = cgravedadbasenegativa;
    }

    public String getCmotivibasenegativa() {
        return cmotivibasenegativa;
    }

    public void setCmotivibasenegativa(String cmotivibasenegativa) {
        this.cmotivibasenegativa = cmotivibasenegativa;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public String getEstadobasenegativa() {
        return estadobasenegativa;
    }

    public void setEstadobasenegativa(String estadobasenegativa) {
        this.estadobasenegativa = estadobasenegativa;
    }

    public Date getFpublicacion() {
        return fpublicacion;
    }

    public void setFpublicacion(Date fpublicacion) {
        this.fpublicacion = fpublicacion;
    }
}
