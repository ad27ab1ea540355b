/*
 * JPA entity for one row keyed by TaddresspersonKey, carrying columns such as calle, cciudad,
 * cprovincia, codigozip4 and codigozip5. No field besides pk carries @Column, so the default
 * mapping derives each column name from the field name, including underscored ones like
 * cusuario_ingreso. A five-argument constructor fills the key and four columns, and every other
 * field is set one by one through its setter.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONADIRECCIONES. */
@Entity
@Table(name = "TPERSONADIRECCIONES")
public class Taddressperson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The embedded key holds cpersona, numerodireccion and fhasta, so the same cpersona and
     * numerodireccion may appear in several rows that differ only in fhasta.
     */
    @EmbeddedId
    private TaddresspersonKey pk;

    /**
     * Stored as a String code; TaddresstypeKey has a field of the same name, but no JPA
     * association joins the two entities, so keeping the values consistent is up to callers.
     */
    private String ctipodireccion;
    private Timestamp fdesde;
    private String cpais;
    private String direccionprincipal;
    private String calle;
    private String cbarrio;
    private String cciudad;
    /**
     * codigozip4 and codigozip5 are Strings, so a value such as 01234 keeps its leading zero,
     * whereas stored as a number it would become 1234.
     */
    private String codigozip4;
    private String codigozip5;
    private String cprovincia;
    private String ctiponumeral;
    private String ctipositio;
    private String ctipovia;
    /**
     * cusuario_ingreso and cusuario_modificacion are plain Strings that nothing in this class
     * fills automatically; callers must set them.
     */
    private String cusuario_ingreso;
    private String cusuario_modificacion;
    private String direccion;
    /**
     * numero is a String, so values containing letters or a leading zero are stored exactly as
     * given.
     */
    private String numero;
    private String urbanizacion;
    /**
     * fingreso and fingresoresidencia are java.sql.Date while fdesde is a Timestamp, so they bind
     * as JDBC DATE rather than TIMESTAMP.
     */
    private Date fingreso;
    private String inmueble;
    private String codigobarras;
    private Date fingresoresidencia;
    private String certificada;
    private String observaciones;

    /**
     * JPA creates instances through this no-arg constructor and then fills the fields, so it has
     * to stay even if no application code calls it.
     */
    public Taddressperson() {
    }

    /**
     * Sets only the key and four columns; every other field stays null, so persisting right after
     * this constructor writes nulls to those columns.
     */
    public Taddressperson(TaddresspersonKey pk, String ctipodireccion, Timestamp fdesde, String cpais, String direccionprincipal) {
        this.pk = pk;
        this.ctipodireccion = ctipodireccion;
        this.fdesde = fdesde;
        this.cpais = cpais;
        this.direccionprincipal = direccionprincipal;
    }

    /**
     * Returns the key object itself rather than a copy, so calling its setters changes this
     * entity's identity.
     */
    public TaddresspersonKey getPk() {
        return pk;
    }

    public void setPk(TaddresspersonKey pk) {
        this.pk = pk;
    }

    public String getCtipodireccion() {
        return ctipodireccion;
    }

    public void setCtipodireccion(String ctipodireccion) {
        this.ctipodireccion = ctipodireccion;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCpais() {
        return cpais;
    }

    public void setCpais(String cpais) {
        this.cpais = cpais;
    }

    public String getDireccionprincipal() {
        return direccionprincipal;
    }

    public void setDireccionprincipal(String direccionprincipal) {
        this.direccionprincipal = direccionprincipal;
    }

    public String getCalle() {
        return calle;
    }

    public void setCalle(String calle) {
        this.calle = calle;
    }

    public String getCbarrio() {
        return cbarrio;
    }

    public void setCbarrio(String cbarrio) {
        this.cbarrio = cbarrio;
    }

    public String getCciudad() {
        return cciudad;
    }

    public void setCciudad(String cciudad) {
        this.cciudad = cciudad;
    }

    public String getCodigozip4() {
        return codigozip4;
    }

    public void setCodigozip4(String codigozip4) {
        this.codigozip4 = codigozip4;
    }

    public String getCodigozip5() {
        return codigozip5;
    }

    public void setCodigozip5(String codigozip5) {
        this.codigozip5 = codigozip5;
    }

    public String getCprovincia() {
        return cprovincia;
    }

    public void setCprovincia(String cprovincia) {
        this.cprovincia = cprovincia;
    }

    public String getCtiponumeral() {
        return ctiponumeral;
    }

    public void setCtiponumeral(String ctiponumeral) {
        this.ctiponumeral = ctiponumeral;
    }

    public String getCtipositio() {
        return ctipositio;
    }

    public void setCtipositio(String ctipositio) {
        this.ctipositio = ctipositio;
    }

    public String getCtipovia() {
        return ctipovia;
    }

    public void setCtipovia(String ctipovia) {
        this.ctipovia = ctipovia;
    }

    public String getCusuario_ingreso() {
        return cusuario_ingreso;
    }

    public void setCusuario_ingreso(String cusuario_ingreso) {
        this.cusuario_ingreso = cusuario_ingreso;
    }

    public String getCusuario_modificacion() {
        return cusuario_modificacion;
    }

    public void setCusuario_modificacion(String cusuario_modificacion) {
        this.cusuario_modificacion = cusuario_modificacion;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getUrbanizacion() {
        return urbanizacion;
    }

    public void setUrbanizacion(String urbanizacion) {
        this.urbanizacion = urbanizacion;
    }

    public Date getFingreso() {
        return fingreso;
    }

    public void setFingreso(Date fingreso) {
        this.fingreso = fingreso;
    }

    public String getInmueble() {
        return inmueble;
    }

    public void setInmueble(String inmueble) {
        this.inmueble = inmueble;
    }

    public String getCodigobarras() {
        return codigobarras;
    }

    public void setCodigobarras(String codigobarras) {
        this.codigobarras = codigobarras;
    }

    public Date getFingresoresidencia() {
        return fingresoresidencia;
    }

    public void setFingresoresidencia(Date fingresoresidencia) {
        this.fingresoresidencia = fingresoresidencia;
    }

    public String getCertificada() {
        return certificada;
    }

    public void setCertificada(String certificada) {
        this.certificada = certificada;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }
}
