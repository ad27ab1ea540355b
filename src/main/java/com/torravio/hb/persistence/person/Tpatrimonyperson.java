/*
 * Maps table TPERSONAPATRIMONIO as a JPA entity keyed by TpatrimonypersonKey, which holds cpersona
 * and fhasta, and holding fdesde, a BigDecimal patrimonio and a java.sql.Date factualizacion.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONAPATRIMONIO. */
@Entity
@Table(name = "TPERSONAPATRIMONIO")
public class Tpatrimonyperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpatrimonypersonKey pk;

    private Timestamp fdesde;
    /**
     * patrimonio keeps exact decimal digits. Compare values with compareTo, because equals also
     * checks scale: 2.50 and 2.5 are unequal under equals.
     */
    private BigDecimal patrimonio;
    private Date factualizacion;

    public Tpatrimonyperson() {
    }

    /**
     * Unlike the shorter constructors of the other entities, this one sets every field, so no
     * field is left null unless a null argument is passed.
     */
    public Tpatrimonyperson(TpatrimonypersonKey pk, Timestamp fdesde, BigDecimal patrimonio, Date factualizacion) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.patrimonio = patrimonio;
        this.factualizacion = factualizacion;
    }

    public TpatrimonypersonKey getPk() {
        return pk;
    }

    public void setPk(TpatrimonypersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public BigDecimal getPatrimonio() {
        return patrimonio;
    }

    public void setPatrimonio(BigDecimal patrimonio) {
        this.patrimonio = patrimonio;
    }

    public Date getFactualizacion() {
        return factualizacion;
    }

    public void setFactualizacion(Date factualizacion) {
        this.factualizacion = factualizacion;
    }
}
