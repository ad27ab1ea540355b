/*
 * Maps one row of TNATURALTARJETASCREDITO as a JPA entity with an embedded composite key and two
 * decimal amounts. Because @EmbeddedId sits on a field, JPA uses field access: the provider reads
 * and writes the fields directly, and the getters and setters serve only application code.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Natural person's credit cards: table TNATURALTARJETASCREDITO. */
@Entity
@Table(name = "TNATURALTARJETASCREDITO")
public class Tcreditcardnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcreditcardnaturalKey pk;

    /**
     * BigDecimal keeps these amounts exact. Both stay null until set, and under JPA's default
     * mapping each goes to a column with the same name as the field.
     */
    private BigDecimal promediopagomensual;
    private BigDecimal saldodiferido;

    public Tcreditcardnatural() {
    }

    public TcreditcardnaturalKey getPk() {
        return pk;
    }

    public void setPk(TcreditcardnaturalKey pk) {
        this.pk = pk;
    }

    public BigDecimal getPromediopagomensual() {
        return promediopagomensual;
    }

    public void setPromediopagomensual(BigDecimal promediopagomensual) {
        this.promediopagomensual = promediopagomensual;
    }

    public BigDecimal getSaldodiferido() {
        return saldodiferido;
    }

    public void setSaldodiferido(BigDecimal saldodiferido) {
        this.saldodiferido = saldodiferido;
    }
}
