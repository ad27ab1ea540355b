/*
 * JPA entity for TPROSPECTONATURALES with one row per TnaturalprospectKey, that is per
 * identificacion and fhasta. Each row carries an fdesde timestamp, personal data, location codes
 * and rating fields, all as plain columns without relationships. Values are set field by field
 * through the setters or, for the first eight, through the partial constructor.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Risk rating of natural prospects: table TPROSPECTONATURALES. */
@Entity
@Table(name = "TPROSPECTONATURALES")
public class Tnaturalprospect implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Identity comes only from the key, and fdesde is an ordinary column. Two rows can share
     * fdesde but not the same identificacion and fhasta pair.
     */
    @EmbeddedId
    private TnaturalprospectKey pk;
    /**
     * Stored as a Timestamp, with time of day, unlike fnacimiento below.
     */
    private Timestamp fdesde;
    private String estado;
    private String primernombre;
    private String apellidopaterno;
    /**
     * java.sql.Date maps to a SQL DATE, so only the calendar day is meant to be kept, not a time
     * part.
     */
    private Date fnacimiento;
    private String genero;
    /**
     * cmoneda, cactividad, cpais, cprovincia and the other codes are raw strings; this class looks
     * nothing up against other entities.
     */
    private String cmoneda;
    private String cactividad;
    private String cpais;
    private String cprovincia;
    private String crazonapertura;
    private String ctipopersona;
    private String exposicionpublica;
    private String boletinada;
    private String vinculacion;
    /**
     * Rating output is stored exactly as given; this class computes nothing from the other fields.
     */
    private String resultadocalificacion;
    private String perfil;
    private String observaciones;

    /**
     * JPA builds instances through this no-argument constructor before it fills the columns from
     * the row.
     */
    public Tnaturalprospect() {
    }

    /**
     * Fills the key and the first eight columns only. cactividad through observaciones stay null
     * until their setters run, so persisting right after this constructor leaves those columns
     * null.
     */
    public Tnaturalprospect(TnaturalprospectKey pk, Timestamp fdesde, String estado, String primernombre,
            String apellidopaterno, Date fnacimiento, String genero, String cmoneda) {
        // The key object is stored as passed, not copied, so later changes made through the
        // caller's reference alter this entity's identity.
        this.pk = pk;
        this.fdesde = fdesde;
        this.estado = estado;
        this.primernombre = primernombre;
        this.apellidopaterno = apellidopaterno;
        this.fnacimiento = fnacimiento;
        this.genero = genero;
        this.cmoneda = cmoneda;
    }

    public TnaturalprospectKey getPk() {
        return pk;
    }

    /**
     * The JPA rules do not allow the primary key of a managed entity to change, so set the key
     * before persisting.
     */
    public void setPk(TnaturalprospectKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getPrimernombre() {
        return primernombre;
    }

    public void setPrimernombre(String primernombre) {
        this.primernombre = primernombre;
    }

    public String getApellidopaterno() {
        return apellidopaterno;
    }

    public void setApellidopaterno(String apellidopaterno) {
        this.apellidopaterno = apellidopaterno;
    }

    public Date getFnacimiento() {
        return fnacimiento;
    }

    public void setFnacimiento(Date fnacimiento) {
        this.fnacimiento = fnacimiento;
    }

    public String getGenero() {
        return genero;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public String getCactividad() {
        return cactividad;
    }

    public void setCactividad(String cactividad) {
        this.cactividad = cactividad;
    }

    public String getCpais() {
        return cpais;
    }

    public void setCpais(String cpais) {
        this.cpais = cpais;
    }

    public String getCprovincia() {
        return cprovincia;
    }

    public void setCprovincia(String cprovincia) {
        this.cprovincia = cprovincia;
    }

    public String getCrazonapertura() {
        return crazonapertura;
    }

    public void setCrazonapertura(String crazonapertura) {
        this.crazonapertura = crazonapertura;
    }

    public String getCtipopersona() {
        return ctipopersona;
    }

    public void setCtipopersona(String ctipopersona) {
        this.ctipopersona = ctipopersona;
    }

    public String getExposicionpublica() {
        return exposicionpublica;
    }

    public void setExposicionpublica(String exposicionpublica) {
        this.exposicionpublica = exposicionpublica;
    }

    public String getBoletinada() {
        return boletinada;
    }

    public void setBoletinada(String boletinada) {
        this.boletinada = boletinada;
    }

    public String getVinculacion() {
        return vinculacion;
    }

    public void setVinculacion(String vinculacion) {
        this.vinculacion = vinculacion;
    }

    public String getResultadocalificacion() {
        return resultadocalificacion;
    }

    public void setResultadocalificacion(String resultadocalificacion) {
        this.resultadocalificacion = resultadocalificacion;
    }

    public String getPerfil() {
        return perfil;
    }

    public void setPerfil(String perfil) {
        this.perfil = perfil;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }
}
