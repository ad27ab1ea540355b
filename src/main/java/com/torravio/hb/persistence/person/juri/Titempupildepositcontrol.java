/*
 * JPA entity for TJURIDICOCONTROLDEPOSITOSRUBROS that holds one amount, valor, per key of
 * fproceso, cpersona, codigoalumno and ctiporubro. The two-argument constructor sets the key and
 * valor in one step.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Items of a pupil's deposit: table TJURIDICOCONTROLDEPOSITOSRUBROS. */
@Entity
@Table(name = "TJURIDICOCONTROLDEPOSITOSRUBROS")
public class Titempupildepositcontrol implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TitempupildepositcontrolKey pk;

    /**
     * BigDecimal keeps exact decimal amounts. Compare with compareTo, because equals treats 5.0
     * and 5.00 as different.
     */
    private BigDecimal valor;

    public Titempupildepositcontrol() {
    }

    public Titempupildepositcontrol(TitempupildepositcontrolKey pk, BigDecimal valor) {
        this.pk = pk;
        this.valor = valor;
    }

    public TitempupildepositcontrolKey getPk() {
        return pk;
    }

    public void setPk(TitempupildepositcontrolKey pk) {
        this.pk = pk;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }
}
