/*
 * JPA entity that maps each TTIPOSVIA row to a TviatypeKey identifier plus a descripcion column
 * named after the field.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Street types of addresses: table TTIPOSVIA. */
@Entity
@Table(name = "TTIPOSVIA")
public class Tviatype implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The whole TviatypeKey is the identity, and its ctipovia and fhasta become the primary-key
     * columns.
     */
    @EmbeddedId
    private TviatypeKey pk;
    private String descripcion;

    /**
     * JPA needs this constructor to build instances when it loads rows.
     */
    public Tviatype() {
    }

    public TviatypeKey getPk() {
        return pk;
    }

    public void setPk(TviatypeKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
