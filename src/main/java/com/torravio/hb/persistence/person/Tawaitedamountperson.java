/*
 * JPA entity keyed by TawaitedamountpersonKey that stores a BigDecimal montoesperado together with
 * an fdesde Timestamp.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONAMONTOESPERADO. */
@Entity
@Table(name = "TPERSONAMONTOESPERADO")
public class Tawaitedamountperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TawaitedamountpersonKey pk;

    private Timestamp fdesde;
    /**
     * BigDecimal keeps exact decimal digits, but its equals also compares scale, so 10.0 and 10.00
     * are unequal; compareTo returns 0 for them.
     */
    private BigDecimal montoesperado;

    /**
     * Needed by JPA; there is no other constructor, so each field is filled through its setter.
     */
    public Tawaitedamountperson() {
    }

    public TawaitedamountpersonKey getPk() {
        return pk;
    }

    public void setPk(TawaitedamountpersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public BigDecimal getMontoesperado() {
        return montoesperado;
    }

    public void setMontoesperado(BigDecimal montoesperado) {
        this.montoesperado = montoesperado;
    }
}
