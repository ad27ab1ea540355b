/*
 * Maps one TTIPOSVINCULACION row as a JPA entity identified by the embedded TlinkingtypeKey of
 * cidioma, ctipovinculacion and fhasta. descripcion is its single data column.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Link types per language: table TTIPOSVINCULACION. */
@Entity
@Table(name = "TTIPOSVINCULACION")
public class Tlinkingtype implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Must be set before the entity is persisted, since nothing generates it.
     */
    @EmbeddedId
    private TlinkingtypeKey pk;
    private String descripcion;

    public Tlinkingtype() {
    }

    public TlinkingtypeKey getPk() {
        return pk;
    }

    public void setPk(TlinkingtypeKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
