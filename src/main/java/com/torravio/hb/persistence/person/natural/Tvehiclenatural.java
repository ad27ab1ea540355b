/*
 * Maps one row of TNATURALVEHICULOS as a JPA entity: TvehiclenaturalKey carries the identity, and
 * thirteen further fields are plain columns. Because @EmbeddedId is on a field, JPA uses field
 * access and bypasses the getters and setters when loading or saving. Logic added to those
 * accessors would therefore not run during persistence.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Natural person's vehicles: table TNATURALVEHICULOS. */
@Entity
@Table(name = "TNATURALVEHICULOS")
public class Tvehiclenatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TvehiclenaturalKey pk;

    /**
     * fdesde is an ordinary column; only fhasta, inside the key, takes part in identity.
     */
    private Timestamp fdesde;
    /**
     * anio is a boxed Integer, so it can be null, and no range check applies to it.
     */
    private Integer anio;
    private BigDecimal avaluo;
    /**
     * cmarcavehiculo and marca are separate String columns; setting one does not touch the other.
     */
    private String cmarcavehiculo;
    private String color;
    /**
     * A plain nullable Integer, not a mapped relationship, so loading a vehicle loads no other
     * entity. Under JPA's default mapping, its column name keeps the underscore.
     */
    private Integer cpersona_poseedorprenda;
    private String detalle;
    private String marca;
    private String modelo;
    private String negocio;
    private String placas;
    private String prendadoa;
    private String tipovehiculo;

    public Tvehiclenatural() {
    }

    public TvehiclenaturalKey getPk() {
        return pk;
    }

    public void setPk(TvehiclenaturalKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Integer getAnio() {
        return anio;
    }

    public void setAnio(Integer anio) {
        this.anio = anio;
    }

    public BigDecimal getAvaluo() {
        return avaluo;
    }

    public void setAvaluo(BigDecimal avaluo) {
        this.avaluo = avaluo;
    }

    public String getCmarcavehiculo() {
        return cmarcavehiculo;
    }

    public void setCmarcavehiculo(String cmarcavehiculo) {
        this.cmarcavehiculo = cmarcavehiculo;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getCpersona_poseedorprenda() {
        return cpersona_poseedorprenda;
    }

    public void setCpersona_poseedorprenda(Integer cpersona_poseedorprenda) {
        this.cpersona_poseedorprenda = cpersona_poseedorprenda;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getNegocio() {
        return negocio;
    }

    public void setNegocio(String negocio) {
        this.negocio = negocio;
    }

    public String getPlacas() {
        return placas;
    }

    public void setPlacas(String placas) {
        this.placas = placas;
    }

    public String getPrendadoa() {
        return prendadoa;
    }

    public void setPrendadoa(String prendadoa) {
        this.prendadoa = prendadoa;
    }

    public String getTipovehiculo() {
        return tipovehiculo;
    }

    public void setTipovehiculo(String tipovehiculo) {
        this.tipovehiculo = tipovehiculo;
    }
}
