/*
 * Maps one row of TNATURALINGRESOSEGRESOS as a JPA entity identified by
 * TexpendituresrevenuesnaturalKey. JPA uses the no-argument constructor when loading rows. A
 * six-argument constructor lets callers build a new line with key, fdesde, ctipoingresoegreso,
 * cmoneda, montomensual and fijo in one step, and the remaining fields stay null until their
 * setters run. Field access applies because @EmbeddedId sits on a field.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Natural person's income and expense lines: table TNATURALINGRESOSEGRESOS. */
@Entity
@Table(name = "TNATURALINGRESOSEGRESOS")
public class Texpendituresrevenuesnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TexpendituresrevenuesnaturalKey pk;

    /**
     * fdesde is an ordinary column; only the key's fhasta takes part in identity.
     */
    private Timestamp fdesde;
    private String cmoneda;
    private Integer ctipoingresoegreso;
    private String cusuario_ingreso;
    private String cusuario_modificacion;
    /**
     * fijo is a String column, not a boolean, so callers supply whatever text the column expects.
     */
    private String fijo;
    /**
     * fmodificacion is a day-only java.sql.Date, while fdesde and the key's fhasta are Timestamps.
     */
    private Date fmodificacion;
    /**
     * BigDecimal keeps montomensual exact, and no rounding or scale is applied here.
     */
    private BigDecimal montomensual;
    private String negocio;

    public Texpendituresrevenuesnatural() {
    }

    /**
     * The arguments go straight into fields without checks. Here ctipoingresoegreso comes before
     * cmoneda, unlike the field order. cusuario_ingreso, cusuario_modificacion, fmodificacion and
     * negocio are left null for setters to fill.
     */
    public Texpendituresrevenuesnatural(TexpendituresrevenuesnaturalKey pk,
            Timestamp fdesde, Integer ctipoingresoegreso, String cmoneda, BigDecimal montomensual, String fijo) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.ctipoingresoegreso = ctipoingresoegreso;
        this.cmoneda = cmoneda;
        this.montomensual = montomensual;
        this.fijo = fijo;
    }

    public TexpendituresrevenuesnaturalKey getPk() {
        return pk;
    }

    public void setPk(TexpendituresrevenuesnaturalKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public Integer getCtipoingresoegreso() {
        return ctipoingresoegreso;
    }

    public void setCtipoingresoegreso(Integer ctipoingresoegreso) {
        this.ctipoingresoegreso = ctipoingresoegreso;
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

    public String getFijo() {
        return fijo;
    }

    public void setFijo(String fijo) {
        this.fijo = fijo;
    }

    public Date getFmodificacion() {
        return fmodificacion;
    }

    public void setFmodificacion(Date fmodificacion) {
        this.fmodificacion = fmodificacion;
    }

    public BigDecimal getMontomensual() {
        return montomensual;
    }

    public void setMontomensual(BigDecimal montomensual) {
        this.montomensual = montomensual;
    }

    public String getNegocio() {
        return negocio;
    }

    public void setNegocio(String negocio) {
        this.negocio = negocio;
    }
}
