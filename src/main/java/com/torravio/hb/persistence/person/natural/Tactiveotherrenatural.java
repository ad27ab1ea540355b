/*
 * Maps TNATURALOTROSACTIVOS rows, identified by the three-field embedded key, with avaluo,
 * ctipobien and negocio as plain columns under default names. There is only a no-argument
 * constructor, so callers build an instance and then set pk and each column through setters.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Natural person's other assets: table TNATURALOTROSACTIVOS. */
@Entity
@Table(name = "TNATURALOTROSACTIVOS")
public class Tactiveotherrenatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TactiveotherrenaturalKey pk;

    /**
     * BigDecimal keeps the exact decimal value and avoids the rounding a double would bring.
     */
    private BigDecimal avaluo;
    private String ctipobien;
    private String negocio;

    public Tactiveotherrenatural() {
    }

    public TactiveotherrenaturalKey getPk() {
        return pk;
    }

    public void setPk(TactiveotherrenaturalKey pk) {
        this.pk = pk;
    }

    public BigDecimal getAvaluo() {
        return avaluo;
    }

    public void setAvaluo(BigDecimal avaluo) {
        this.avaluo = avaluo;
    }

    public String getCtipobien() {
        return ctipobien;
    }

    public void setCtipobien(String ctipobien) {
        this.ctipobien = ctipobien;
    }

    public String getNegocio() {
        return negocio;
    }

    public void setNegocio(String negocio) {
        this.negocio = negocio;
    }
}
