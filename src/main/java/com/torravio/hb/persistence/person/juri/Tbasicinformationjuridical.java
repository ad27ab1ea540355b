/*
 * JPA entity that maps one row of TJURIDICOINFORMACIONBASICA, a legal person's basic data. It
 * holds an embedded TbasicinformationjuridicalKey plus eighteen plain columns of amounts, codes,
 * dates and free text. The short constructor fills only the key and fdesde; every other column
 * stays null until its setter is called. Because @EmbeddedId is placed on a field, JPA accesses
 * all columns through the fields and does not go through the getters and setters.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Legal person's basic data: table TJURIDICOINFORMACIONBASICA. */
@Entity
@Table(name = "TJURIDICOINFORMACIONBASICA")
public class Tbasicinformationjuridical implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbasicinformationjuridicalKey pk;

    /**
     * Timestamp keeps the time of day. fconstitucion and finicionegocio are java.sql.Date columns,
     * which map to SQL DATE.
     */
    private Timestamp fdesde;
    /**
     * The money amounts are BigDecimal, so no binary rounding occurs. BigDecimal.equals treats
     * 100.0 and 100.00 as different, so compare amounts with compareTo.
     */
    private BigDecimal capitalpagado;
    private BigDecimal capitalsuscrito;
    /**
     * These codes are raw Strings. Nothing in this class checks them against other tables, so any
     * value, including null, is accepted.
     */
    private String cclaseempresa;
    private String cestatusestadofinanciero;
    private String codigoinstitucion;
    private String ctipocliente;
    private String ctipoempresa;
    /**
     * ctipoinstitucion has the same name as the key field of TinstitutiontypeKey, but no JPA
     * relationship links the two, and any String is accepted.
     */
    private String ctipoinstitucion;
    /**
     * java.sql.Date equality still compares full milliseconds, so two values on the same day with
     * different time parts are unequal.
     */
    private Date fconstitucion;
    private Date finicionegocio;
    /**
     * Identifiers such as numeropatronal and registromercantil are Strings, so leading zeros and
     * separators are kept exactly as entered.
     */
    private String numeropatronal;
    private String objetivosocial;
    private String percepcionadministracion;
    private String percepcionnegocio;
    private String registromercantil;
    private String sindicato;
    private BigDecimal ventasestimadas;

    /**
     * JPA needs this constructor to create instances when it loads rows.
     */
    public Tbasicinformationjuridical() {
    }

    /**
     * The minimal way to create a row: key and fdesde only. The amounts stay null rather than
     * zero, so code that sums them must handle null.
     */
    public Tbasicinformationjuridical(TbasicinformationjuridicalKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TbasicinformationjuridicalKey getPk() {
        return pk;
    }

    public void setPk(TbasicinformationjuridicalKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public BigDecimal getCapitalpagado() {
        return capitalpagado;
    }

    public void setCapitalpagado(BigDecimal capitalpagado) {
        this.capitalpagado = capitalpagado;
    }

    public BigDecimal getCapitalsuscrito() {
        return capitalsuscrito;
    }

    public void setCapitalsuscrito(BigDecimal capitalsuscrito) {
        this.capitalsuscrito = capitalsuscrito;
    }

    public String getCclaseempresa() {
        return cclaseempresa;
    }

    public void setCclaseempresa(String cclaseempresa) {
        this.cclaseempresa = cclaseempresa;
    }

    public String getCestatusestadofinanciero() {
        return cestatusestadofinanciero;
    }

    public void setCestatusestadofinanciero(String cestatusestadofinanciero) {
        this.cestatusestadofinanciero = cestatusestadofinanciero;
    }

    public String getCodigoinstitucion() {
        return codigoinstitucion;
    }

    public void setCodigoinstitucion(String codigoinstitucion) {
        this.codigoinstitucion = codigoinstitucion;
    }

    public String getCtipocliente() {
        return ctipocliente;
    }

    public void setCtipocliente(String ctipocliente) {
        this.ctipocliente = ctipocliente;
    }

    public String getCtipoempresa() {
        return ctipoempresa;
    }

    public void setCtipoempresa(String ctipoempresa) {
        this.ctipoempresa = ctipoempresa;
    }

    public String getCtipoinstitucion() {
        return ctipoinstitucion;
    }

    public void setCtipoinstitucion(String ctipoinstitucion) {
        this.ctipoinstitucion = ctipoinstitucion;
    }

    public Date getFconstitucion() {
        return fconstitucion;
    }

    public void setFconstitucion(Date fconstitucion) {
        this.fconstitucion = fconstitucion;
    }

    public Date getFinicionegocio() {
        return finicionegocio;
    }

    public void setFinicionegocio(Date finicionegocio) {
        this.finicionegocio = finicionegocio;
    }

    public String getNumeropatronal() {
        return numeropatronal;
    }

    public void setNumeropatronal(String numeropatronal) {
        this.numeropatronal = numeropatronal;
    }

    public String getObjetivosocial() {
        return objetivosocial;
    }

    public void setObjetivosocial(String objetivosocial) {
        this.objetivosocial = objetivosocial;
    }

    public String getPercepcionadministracion() {
        return percepcionadministracion;
    }

    public void setPercepcionadministracion(String percepcionadministracion) {
        this.percepcionadministracion = percepcionadministracion;
    }

    public String getPercepcionnegocio() {
        return percepcionnegocio;
    }

    public void setPercepcionnegocio(String percepcionnegocio) {
        this.percepcionnegocio = percepcionnegocio;
    }

    public String getRegistromercantil() {
        return registromercantil;
    }

    public void setRegistromercantil(String registromercantil) {
        this.registromercantil = registromercantil;
    }

    public String getSindicato() {
        return sindicato;
    }

    public void setSindicato(String sindicato) {
        this.sindicato = sindicato;
    }

    public BigDecimal getVentasestimadas() {
        return ventasestimadas;
    }

    public void setVentasestimadas(BigDecimal ventasestimadas) {
        this.ventasestimadas = ventasestimadas;
    }
}
