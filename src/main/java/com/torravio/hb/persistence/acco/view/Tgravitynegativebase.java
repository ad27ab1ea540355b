/*
 * Maps TGRAVEDADBASENEGATIVA rows. The embedded TgravitynegativebaseKey (cgravedadbasenegativa and
 * fhasta) identifies a row, and descripcion is the single plain column, named by default from its
 * field.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Severities of the negative base: table TGRAVEDADBASENEGATIVA. */
@Entity
@Table(name = "TGRAVEDADBASENEGATIVA")
public class Tgravitynegativebase implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TgravitynegativebaseKey pk;
    private String descripcion;

    /**
     * JPA creates instances through this constructor before it sets pk and descripcion.
     */
    public Tgravitynegativebase() {
    }

    public TgravitynegativebaseKey getPk() {
        return pk;
    }

    public void setPk(TgravitynegativebaseKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
