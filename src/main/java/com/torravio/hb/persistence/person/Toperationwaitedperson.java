/*
 * Maps table TPERSONAOPERACIONESPERADA as a JPA entity keyed by ToperationwaitedpersonKey, which
 * holds cpersona, cmoneda, ctipooperacionesperada and fhasta. The entity holds fdesde, two
 * BigDecimal values, four Integer values and two Strings. Accessors only read or write their own
 * field.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONAOPERACIONESPERADA. */
@Entity
@Table(name = "TPERSONAOPERACIONESPERADA")
public class Toperationwaitedperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private ToperationwaitedpersonKey pk;

    /**
     * fdesde is outside the key, so rows sharing cpersona, cmoneda and ctipooperacionesperada
     * differ only by fhasta.
     */
    private Timestamp fdesde;
    private Integer mesmayoractividad;
    /**
     * montoesperado and montototalesperado are separate columns. Nothing here derives one from the
     * other or checks them against each other.
     */
    private BigDecimal montoesperado;
    private BigDecimal montototalesperado;
    private String internacional;
    private String estado;
    private Integer numerooperaciones;
    private Integer numerooperacionesmes;
    private Integer versioncontrol;

    public Toperationwaitedperson() {
    }

    /**
     * Sets only the key and fdesde, and the eight other fields stay null. Unboxing one of the null
     * Integer fields into an int throws NullPointerException.
     */
    public Toperationwaitedperson(ToperationwaitedpersonKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public ToperationwaitedpersonKey getPk() {
        return pk;
    }

    public void setPk(ToperationwaitedpersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Integer getMesmayoractividad() {
        return mesmayoractividad;
    }

    public void setMesmayoractividad(Integer mesmayoractividad) {
        this.mesmayoractividad = mesmayoractividad;
    }

    public BigDecimal getMontoesperado() {
        return montoesperado;
    }

    public void setMontoesperado(BigDecimal montoesperado) {
        this.montoesperado = montoesperado;
    }

    public BigDecimal getMontototalesperado() {
        return montototalesperado;
    }

    public void setMontototalesperado(BigDecimal montototalesperado) {
        this.montototalesperado = montototalesperado;
    }

    public String getInternacional() {
        return internacional;
    }

    public void setInternacional(String internacional) {
        this.internacional = internacional;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public Integer getNumerooperaciones() {
        return numerooperaciones;
    }

    public void setNumerooperaciones(Integer numerooperaciones) {
        this.numerooperaciones = numerooperaciones;
    }

    public Integer getNumerooperacionesmes() {
        return numerooperacionesmes;
    }

    public void setNumerooperacionesmes(Integer numerooperacionesmes) {
        this.numerooperacionesmes = numerooperacionesmes;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer versioncontrol) {
        this.versioncontrol = versioncontrol;
    }
}
