/*
 * Maps table TTIPOSIDENTIFICACION as a JPA entity whose rows are identified by the embedded
 * TidentificationtypesKey and carry one descripcion column.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TTIPOSIDENTIFICACION. */
@Entity
@Table(name = "TTIPOSIDENTIFICACION")
public class Tidentificationtypes implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both key fields become columns of this table, and row identity follows
     * TidentificationtypesKey.equals and hashCode.
     */
    @EmbeddedId
    private TidentificationtypesKey pk;

    private String descripcion;

    public Tidentificationtypes() {
    }

    public TidentificationtypesKey getPk() {
        return pk;
    }

    public void setPk(TidentificationtypesKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
