/*
 * Maps TMOTIVOSBASENEGATIVA rows. The embedded TbasenegativemotiveKey (cmotivibasenegativa plus
 * fhasta) identifies a row, and descripcion is the only other column, named by default from its
 * field.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Reasons of the negative base: table TMOTIVOSBASENEGATIVA. */
@Entity
@Table(name = "TMOTIVOSBASENEGATIVA")
public class Tbasenegativemotive implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbasenegativemotiveKey pk;
    /**
     * The only non-key column; nothing in this class constrains it or rejects null.
     */
    private String descripcion;

    public Tbasenegativemotive() {
    }

    public TbasenegativemotiveKey getPk() {
        return pk;
    }

    public void setPk(TbasenegativemotiveKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
