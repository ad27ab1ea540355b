/*
 * Maps TNATURALRENTAFIJA rows, identified by cpersona, srentafija and fhasta in the embedded key,
 * with montoinversion and negocio as plain columns under default names.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Natural person's fixed-income investments: table TNATURALRENTAFIJA. */
@Entity
@Table(name = "TNATURALRENTAFIJA")
public class Tassignrentnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TassignrentnaturalKey pk;

    /**
     * BigDecimal keeps the amount exact; code that compares amounts should use compareTo, because
     * BigDecimal.equals also compares scale and treats 10.0 and 10.00 as unequal.
     */
    private BigDecimal montoinversion;
    private String negocio;

    public Tassignrentnatural() {
    }

    public TassignrentnaturalKey getPk() {
        return pk;
    }

    public void setPk(TassignrentnaturalKey pk) {
        this.pk = pk;
    }

    public BigDecimal getMontoinversion() {
        return montoinversion;
    }

    public void setMontoinversion(BigDecimal montoinversion) {
        this.montoinversion = montoinversion;
    }

    public String getNegocio() {
        return negocio;
    }

    public void setNegocio(String negocio) {
        this.negocio = negocio;
    }
}
