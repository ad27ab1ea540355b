/*
 * JPA entity for table TPERSONADECLARACIONDETALLE, holding one BigDecimal valor and an fdesde
 * timestamp for each TpersonstatementdetailKey. It can be built empty for JPA or with all three
 * fields at once, and has no other logic.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONADECLARACIONDETALLE. */
@Entity
@Table(name = "TPERSONADECLARACIONDETALLE")
public class Tpersonstatementdetail implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersonstatementdetailKey pk;

    private Timestamp fdesde;
    /**
     * BigDecimal keeps the decimal value exact, with no binary floating-point rounding.
     */
    private BigDecimal valor;

    public Tpersonstatementdetail() {
    }

    /**
     * Sets every field, so an instance made here needs no further setter calls.
     */
    public Tpersonstatementdetail(TpersonstatementdetailKey pk, Timestamp fdesde, BigDecimal valor) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.valor = valor;
    }

    public TpersonstatementdetailKey getPk() {
        return pk;
    }

    public void setPk(TpersonstatementdetailKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }
}
