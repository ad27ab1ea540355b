/*
 * Maps table TPERSONAVINCULACIONESLEGALES as a JPA entity keyed by TlegallinkingpersonKey, which
 * holds cpersona, cpersona_compania and fhasta. The entity also carries fdesde, a
 * ctipovinculacionlegal code, two dates, observaciones and cusuario_modificacion. No accessor or
 * constructor computes anything; each value passes unchanged between the caller and the
 * persistence provider.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONAVINCULACIONESLEGALES. */
@Entity
@Table(name = "TPERSONAVINCULACIONESLEGALES")
public class Tlegallinkingperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TlegallinkingpersonKey pk;

    /**
     * fdesde lies outside the key, so two rows for the same cpersona and cpersona_compania are
     * told apart only by fhasta, never by fdesde.
     */
    private Timestamp fdesde;
    private String ctipovinculacionlegal;
    /**
     * fvinculacion and fseparacion are java.sql.Date, unlike the Timestamp fields fdesde and
     * fhasta.
     */
    private Date fvinculacion;
    private Date fseparacion;
    private String observaciones;
    private String cusuario_modificacion;

    public Tlegallinkingperson() {
    }

    /**
     * Sets only the key, fdesde and ctipovinculacionlegal. The other four fields stay null until
     * their setters are called.
     */
    public Tlegallinkingperson(TlegallinkingpersonKey pk, Timestamp fdesde, String ctipovinculacionlegal) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.ctipovinculacionlegal = ctipovinculacionlegal;
    }

    public TlegallinkingpersonKey getPk() {
        return pk;
    }

    public void setPk(TlegallinkingpersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCtipovinculacionlegal() {
        return ctipovinculacionlegal;
    }

    public void setCtipovinculacionlegal(String ctipovinculacionlegal) {
        this.ctipovinculacionlegal = ctipovinculacionlegal;
    }

    public Date getFvinculacion() {
        return fvinculacion;
    }

    public void setFvinculacion(Date fvinculacion) {
        this.fvinculacion = fvinculacion;
    }

    public Date getFseparacion() {
        return fseparacion;
    }

    public void setFseparacion(Date fseparacion) {
        this.fseparacion = fseparacion;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getCusuario_modificacion() {
        return cusuario_modificacion;
    }

    public void setCusuario_modificacion(String cusuario_modificacion) {
        this.cusuario_modificacion = cusuario_modificacion;
    }
}
