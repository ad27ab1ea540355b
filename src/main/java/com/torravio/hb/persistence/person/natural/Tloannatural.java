/*
 * Maps one row of TNATURALPRESTAMOS as a JPA entity whose identity is the embedded TloannaturalKey
 * and whose two BigDecimal columns hold exact decimal values. With @EmbeddedId on a field, JPA
 * reads and writes the fields directly.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Natural person's loans at other institutions: table TNATURALPRESTAMOS. */
@Entity
@Table(name = "TNATURALPRESTAMOS")
public class Tloannatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TloannaturalKey pk;

    /**
     * pagomensual and saldoprestamo are independent and may be null; nothing here relates one to
     * the other.
     */
    private BigDecimal pagomensual;
    private BigDecimal saldoprestamo;

    public Tloannatural() {
    }

    public TloannaturalKey getPk() {
        return pk;
    }

    public void setPk(TloannaturalKey pk) {
        this.pk = pk;
    }

    public BigDecimal getPagomensual() {
        return pagomensual;
    }

    public void setPagomensual(BigDecimal pagomensual) {
        this.pagomensual = pagomensual;
    }

    public BigDecimal getSaldoprestamo() {
        return saldoprestamo;
    }

    public void setSaldoprestamo(BigDecimal saldoprestamo) {
        this.saldoprestamo = saldoprestamo;
    }
}
