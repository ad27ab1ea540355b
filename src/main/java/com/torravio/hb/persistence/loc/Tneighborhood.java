/*
 * JPA entity for TBARRIOS that holds a nombre under a TneighborhoodKey.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Neighborhoods: table TBARRIOS. */
@Entity
@Table(name = "TBARRIOS")
public class Tneighborhood implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Identity is the embedded key as a whole, so TneighborhoodKey's own equals and hashCode
     * decide when two neighborhoods are the same row.
     */
    @EmbeddedId
    private TneighborhoodKey pk;
    private String nombre;

    public Tneighborhood() {
    }

    public TneighborhoodKey getPk() {
        return pk;
    }

    public void setPk(TneighborhoodKey pk) {
        this.pk = pk;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
