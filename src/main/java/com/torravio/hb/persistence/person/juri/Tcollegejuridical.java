/*
 * JPA entity for TJURIDICOCOLEGIOS, schools that collect deposits. It is keyed by
 * TcollegejuridicalKey (codigocolegio, cpersona) and has two plain columns.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Schools that collect deposits: table TJURIDICOCOLEGIOS. */
@Entity
@Table(name = "TJURIDICOCOLEGIOS")
public class Tcollegejuridical implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcollegejuridicalKey pk;

    private String ccuenta_deposito;
    /**
     * numerodias is an Integer, so it is null until set.
     */
    private Integer numerodias;

    public Tcollegejuridical() {
    }

    public TcollegejuridicalKey getPk() {
        return pk;
    }

    public void setPk(TcollegejuridicalKey pk) {
        this.pk = pk;
    }

    public String getCcuenta_deposito() {
        return ccuenta_deposito;
    }

    public void setCcuenta_deposito(String ccuenta_deposito) {
        this.ccuenta_deposito = ccuenta_deposito;
    }

    public Integer getNumerodias() {
        return numerodias;
    }

    public void setNumerodias(Integer numerodias) {
        this.numerodias = numerodias;
    }
}
