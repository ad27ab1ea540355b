/*
 * JPA entity keyed by the embedded TbulletinpersonKey, with a wide set of nullable columns: name
 * parts, identification and account codes, several java.sql.Date columns and Integer codes. No
 * field besides pk carries @Column, so the default mapping derives each column name from the field
 * name, including the underscored codigoinstitucion_persona and identificacion_adicional. The
 * four-argument constructor sets pk, fdesde, circular and nombre, and all other columns stay null
 * until their setters run.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONASBOLETINADAS. */
@Entity
@Table(name = "TPERSONASBOLETINADAS")
public class Tbulletinperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbulletinpersonKey pk;

    private Timestamp fdesde;
    private String circular;
    /**
     * nombre is a column separate from primernombre, segundonombre, apellidopaterno and
     * apellidomaterno; nothing in this class derives one from the others, so callers must keep
     * them consistent.
     */
    private String nombre;
    private String primernombre;
    private String segundonombre;
    private String apellidopaterno;
    private String apellidomaterno;
    /**
     * An Integer code, while most other codes in this entity are Strings, so a missing value reads
     * back as null rather than 0.
     */
    private Integer cmotivoboletinado;
    private String codigoinstitucion;
    private String codigoinstitucion_persona;
    private String codigoubicacion;
    /**
     * A nullable Integer outside the key; unboxing a null value into an int throws
     * NullPointerException.
     */
    private Integer cpersona;
    private String ctipocuentareferencia;
    /**
     * ctipoidentificacion and tipoidentificacion are two distinct mapped columns, and each is set
     * independently through its own setter.
     */
    private String ctipoidentificacion;
    private String ctipopersona;
    private String direccion;
    /**
     * factualizacion, fpublicacion, fregistro and fvence are java.sql.Date while fdesde is a
     * Timestamp, and Date equality compares milliseconds, so time-of-day parts count when these
     * dates are compared.
     */
    private Date factualizacion;
    private Date fpublicacion;
    private Date fregistro;
    private Date fvence;
    private String identificacion_adicional;
    private String monedacuenta;
    /**
     * A plain column that is not part of the key, so two rows may carry the same secuencia value.
     */
    private Integer secuencia;
    private String tipoidentificacion;

    /**
     * JPA creates instances reflectively through this constructor before filling the fields.
     */
    public Tbulletinperson() {
    }

    /**
     * The key argument is stored by reference, so later changes to that key object change this
     * entity's identity.
     */
    public Tbulletinperson(TbulletinpersonKey pk, Timestamp fdesde, String circular, String nombre) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.circular = circular;
        this.nombre = nombre;
    }

    /**
     * Returns the live key object rather than a copy, so mutating it affects this entity.
     */
    public TbulletinpersonKey getPk() {
        return pk;
    }

    public void setPk(TbulletinpersonKey pk) {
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

    public String getPrimernombre() {
        return primernombre;
    }

    public void setPrimernombre(String primernombre) {
        this.primernombre = primernombre;
    }

    public String getSegundonombre() {
        return segundonombre;
    }

    public void setSegundonombre(String segundonombre) {
        this.segundonombre = segundonombre;
    }

    public String getApellidopaterno() {
        return apellidopaterno;
    }

    public void setApellidopaterno(String apellidopaterno) {
        this.apellidopaterno = apellidopaterno;
    }

    public String getApellidomaterno() {
        return apellidomaterno;
    }

    public void setApellidomaterno(String apellidomaterno) {
        this.apellidomaterno = apellidomaterno;
    }

    public Integer getCmotivoboletinado() {
        return cmotivoboletinado;
    }

    public void setCmotivoboletinado(Integer cmotivoboletinado) {
        this.cmotivoboletinado = cmotivoboletinado;
    }

    public String getCodigoinstitucion() {
        return codigoinstitucion;
    }

    public void setCodigoinstitucion(String codigoinstitucion) {
        this.codigoinstitucion = codigoinstitucion;
    }

    public String getCodigoinstitucion_persona() {
        return codigoinstitucion_persona;
    }

    public void setCodigoinstitucion_persona(String codigoinstitucion_persona) {
        this.codigoinstitucion_persona = codigoinstitucion_persona;
    }

    public String getCodigoubicacion() {
        return codigoubicacion;
    }

    public void setCodigoubicacion(String codigoubicacion) {
        this.codigoubicacion = codigoubicacion;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public String getCtipocuentareferencia() {
        return ctipocuentareferencia;
    }

    public void setCtipocuentareferencia(String ctipocuentareferencia) {
        this.ctipocuentareferencia = ctipocuentareferencia;
    }

    public String getCtipoidentificacion() {
        return ctipoidentificacion;
    }

    public void setCtipoidentificacion(String ctipoidentificacion) {
        this.ctipoidentificacion = ctipoidentificacion;
    }

    public String getCtipopersona() {
        return ctipopersona;
    }

    public void setCtipopersona(String ctipopersona) {
        this.ctipopersona = ctipopersona;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public Date getFactualizacion() {
        return factualizacion;
    }

    public void setFactualizacion(Date factualizacion) {
        this.factualizacion = factualizacion;
    }

    public Date getFpublicacion() {
        return fpublicacion;
    }

    public void setFpublicacion(Date fpublicacion) {
        this.fpublicacion = fpublicacion;
    }

    public Date getFregistro() {
        return fregistro;
    }

    public void setFregistro(Date fregistro) {
        this.fregistro = fregistro;
    }

    public Date getFvence() {
        return fvence;
    }

    public void setFvence(Date fvence) {
        this.fvence = fvence;
    }

    public String getIdentificacion_adicional() {
        return identificacion_adicional;
    }

    public void setIdentificacion_adicional(String identificacion_adicional) {
        this.identificacion_adicional = identificacion_adicional;
    }

    public String getMonedacuenta() {
        return monedacuenta;
    }

    public void setMonedacuenta(String monedacuenta) {
        this.monedacuenta = monedacuenta;
    }

    public Integer getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Integer secuencia) {
        this.secuencia = secuencia;
    }

    public String getTipoidentificacion() {
        return tipoidentificacion;
    }

    public void setTipoidentificacion(String tipoidentificacion) {
        this.tipoidentificacion = tipoidentificacion;
    }
}
