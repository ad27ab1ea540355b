/*
 * JPA entity for TSUCURSALES that holds a nombre for each composite TbranchKey.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Branches: table TSUCURSALES. */
@Entity
@Table(name = "TSUCURSALES")
public class Tbranch implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Identity is the whole key (csucursal, cpersona_compania and fhasta), so two branches differ
     * if any of the three parts differ.
     */
    @EmbeddedId
    private TbranchKey pk;
    private String nombre;

    public Tbranch() {
    }

    public TbranchKey getPk() {
        return pk;
    }

    public void setPk(TbranchKey pk) {
        this.pk = pk;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
