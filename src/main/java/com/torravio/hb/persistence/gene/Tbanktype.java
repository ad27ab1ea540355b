/*
 * Maps TTIPOSBANCA rows. The embedded TbanktypeKey (cidioma, ctipobanca, fhasta) identifies a row,
 * and descripcion is its only plain column, so the same ctipobanca can carry one descripcion per
 * cidioma.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Bank types (segments) per language: table TTIPOSBANCA. */
@Entity
@Table(name = "TTIPOSBANCA")
public class Tbanktype implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbanktypeKey pk;
    private String descripcion;

    /**
     * JPA needs this constructor to create instances before it fills the fields.
     */
    public Tbanktype() {
    }

    public TbanktypeKey getPk() {
        return pk;
    }

    public void setPk(TbanktypeKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
