/*
 * Maps one TCOMPANIAPARAMETROSSISTEMA row as a JPA entity keyed by the embedded
 * TsystemparametercompanyKey, carrying a single numeric value.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** System parameters per company: table TCOMPANIAPARAMETROSSISTEMA. */
@Entity
@Table(name = "TCOMPANIAPARAMETROSSISTEMA")
public class Tsystemparametercompany implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsystemparametercompanyKey pk;
    /**
     * BigDecimal holds the number in decimal, with no binary rounding. Compare values with
     * compareTo, because equals also checks scale, so 1.0 and 1.00 are not equal under equals.
     */
    private BigDecimal valornumerico;

    public Tsystemparametercompany() {
    }

    public TsystemparametercompanyKey getPk() {
        return pk;
    }

    public void setPk(TsystemparametercompanyKey pk) {
        this.pk = pk;
    }

    public BigDecimal getValornumerico() {
        return valornumerico;
    }

    public void setValornumerico(BigDecimal valornumerico) {
        this.valornumerico = valornumerico;
    }
}
