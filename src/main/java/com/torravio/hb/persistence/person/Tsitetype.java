/*
 * JPA entity for table TTIPOSSITIO, keyed by the embedded TsitetypeKey, with one non-key column,
 * descripcion.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TTIPOSSITIO. */
@Entity
@Table(name = "TTIPOSSITIO")
public class Tsitetype implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsitetypeKey pk;

    /**
     * Not part of the key, so two rows with the same ctipositio but different fhasta can each
     * carry their own descripcion.
     */
    private String descripcion;

    public Tsitetype() {
    }

    public TsitetypeKey getPk() {
        return pk;
    }

    public void setPk(TsitetypeKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
