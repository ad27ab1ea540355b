/*
 * Maps one row of TNATURALRENTAVARIABLE as a JPA entity with an embedded TvariablerentnaturalKey
 * and a single BigDecimal column, valormercado. Field access applies because @EmbeddedId is on a
 * field.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Natural person's variable-income investments: table TNATURALRENTAVARIABLE. */
@Entity
@Table(name = "TNATURALRENTAVARIABLE")
public class Tvariablerentnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TvariablerentnaturalKey pk;

    /**
     * Stored exactly as set, null included; no rounding happens in this class.
     */
    private BigDecimal valormercado;

    public Tvariablerentnatural() {
    }

    public TvariablerentnaturalKey getPk() {
        return pk;
    }

    public void setPk(TvariablerentnaturalKey pk) {
        this.pk = pk;
    }

    public BigDecimal getValormercado() {
        return valormercado;
    }

    public void setValormercado(BigDecimal valormercado) {
        this.valormercado = valormercado;
    }
}
