/*
 * Maps TNATURALINFORMACIONADICIONAL rows to an entity with an embedded key and twenty-one plain
 * fields. None of them carries @Column, so by JPA default each maps to a column named after its
 * field, including names with underscores such as cimagen_firma. All field types are boxed or
 * reference types (Integer, Long, BigDecimal, String, Timestamp), so any value can be null in
 * memory instead of falling back to zero. The short constructor sets only pk, fdesde and
 * cpais_nacimiento, and everything else is filled through setters.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Natural person's additional data: table TNATURALINFORMACIONADICIONAL. */
@Entity
@Table(name = "TNATURALINFORMACIONADICIONAL")
public class Tadditionalinformationnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TadditionalinformationnaturalKey pk;

    private Timestamp fdesde;
    /**
     * A boxed Integer, so an unset count is null and stays distinct from 0.
     */
    private Integer cantidadempleados;
    /**
     * cciudad_nacimiento, cpais_nacimiento and cprovincia_nacimiento are three separate Strings,
     * and this class does not cross-check them.
     */
    private String cciudad_nacimiento;
    private String cfuenteingreso;
    /**
     * cimagen_firma and cimagen_foto are Long values rather than byte arrays, so the entity holds
     * a number for each and no image data.
     */
    private Long cimagen_firma;
    private Long cimagen_foto;
    private String cniveleducacion;
    private String cocupacion;
    private String cpais_emisiondocumento;
    private String cpais_nacimiento;
    private String cprofesion;
    private String cprovincia_nacimiento;
    private String ctipocliente;
    /**
     * ctipoidentificacion_adicional and identificacionadicional are independent fields; nothing
     * here checks that one is set when the other is.
     */
    private String ctipoidentificacion_adicional;
    private String identificacionadicional;
    private String licenciaconducir;
    /**
     * BigDecimal holds the amount exactly, with no binary rounding.
     */
    private BigDecimal montoventasesperado;
    private Integer numerocargas;
    /**
     * Stored as a String rather than a boolean, so whatever text the column holds passes through
     * unchanged; the same holds for validabiometria.
     */
    private String ocupacargopublico;
    private String segurosocial;
    private String validabiometria;

    /**
     * Required by JPA; it leaves every field null, including pk.
     */
    public Tadditionalinformationnatural() {
    }

    /**
     * Sets only pk, fdesde and cpais_nacimiento; the other nineteen plain fields stay null until
     * their setters run, so persisting straight after this constructor writes null for all of
     * them.
     */
    public Tadditionalinformationnatural(TadditionalinformationnaturalKey pk,
            Timestamp fdesde, String cpais_nacimiento) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.cpais_nacimiento = cpais_nacimiento;
    }

    public TadditionalinformationnaturalKey getPk() {
        return pk;
    }

    /**
     * JPA does not allow the primary key of an entity it already manages to change, so call this
     * only before the instance is persisted or merged.
     */
    public void setPk(TadditionalinformationnaturalKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Integer getCantidadempleados() {
        return cantidadempleados;
    }

    public void setCantidadempleados(Integer cantidadempleados) {
        this.cantidadempleados = cantidadempleados;
    }

    public String getCciudad_nacimiento() {
        return cciudad_nacimiento;
    }

    public void setCciudad_nacimiento(String cciudad_nacimiento) {
        this.cciudad_nacimiento = cciudad_nacimiento;
    }

    public String getCfuenteingreso() {
        return cfuenteingreso;
    }

    public void setCfuenteingreso(String cfuenteingreso) {
        this.cfuenteingreso = cfuenteingreso;
    }

    public Long getCimagen_firma() {
        return cimagen_firma;
    }

    public void setCimagen_firma(Long cimagen_firma) {
        this.cimagen_firma = cimagen_firma;
    }

    public Long getCimagen_foto() {
        return cimagen_foto;
    }

    public void setCimagen_foto(Long cimagen_foto) {
        this.cimagen_foto = cimagen_foto;
    }

    public String getCniveleducacion() {
        return cniveleducacion;
    }

    public void setCniveleducacion(String cniveleducacion) {
        this.cniveleducacion = cniveleducacion;
    }

    public String getCocupacion() {
        return cocupacion;
    }

    public void setCocupacion(String cocupacion) {
        this.cocupacion = cocupacion;
    }

    public String getCpais_emisiondocumento() {
        return cpais_emisiondocumento;
    }

    public void setCpais_emisiondocumento(String cpais_emisiondocumento) {
        this.cpais_emisiondocumento = cpais_emisiondocumento;
    }

    public String getCpais_nacimiento() {
        return cpais_nacimiento;
    }

    public void setCpais_nacimiento(String cpais_nacimiento) {
        this.cpais_nacimiento = cpais_nacimiento;
    }

    public String getCprofesion() {
        return cprofesion;
    }

    public void setCprofesion(String cprofesion) {
        this.cprofesion = cprofesion;
    }

    public String getCprovincia_nacimiento() {
        return cprovincia_nacimiento;
    }

    public void setCprovincia_nacimiento(String cprovincia_nacimiento) {
        this.cprovincia_nacimiento = cprovincia_nacimiento;
    }

    public String getCtipocliente() {
        return ctipocliente;
    }

    public void setCtipocliente(String ctipocliente) {
        this.ctipocliente = ctipocliente;
    }

    public String getCtipoidentificacion_adicional() {
        return ctipoidentificacion_adicional;
    }

    public void setCtipoidentificacion_adicional(String ctipoidentificacion_adicional) {
        this.ctipoidentificacion_adicional = ctipoidentificacion_adicional;
    }

    public String getIdentificacionadicional() {
        return identificacionadicional;
    }

    public void setIdentificacionadicional(String identificacionadicional) {
        this.identificacionadicional = identificacionadicional;
    }

    public String getLicenciaconducir() {
        return licenciaconducir;
    }

    public void setLicenciaconducir(String licenciaconducir) {
        this.licenciaconducir = licenciaconducir;
    }

    public BigDecimal getMontoventasesperado() {
        return montoventasesperado;
    }

    public void setMontoventasesperado(BigDecimal montoventasesperado) {
        this.montoventasesperado = montoventasesperado;
    }

    public Integer getNumerocargas() {
        return numerocargas;
    }

    public void setNumerocargas(Integer numerocargas) {
        this.numerocargas = numerocargas;
    }

    public String getOcupacargopublico() {
        return ocupacargopublico;
    }

    public void setOcupacargopublico(String ocupacargopublico) {
        this.ocupacargopublico = ocupacargopublico;
    }

    public String getSegurosocial() {
        return segurosocial;
    }

    public void setSegurosocial(String segurosocial) {
        this.segurosocial = segurosocial;
    }

    public String getValidabiometria() {
        return validabiometria;
    }

    public void setValidabiometria(String validabiometria) {
        this.validabiometria = validabiometria;
    }
}
