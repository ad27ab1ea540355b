/*
 * JPA entity for TCIUDADES that stores a nombre under a four-part TcityKey.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Cities: table TCIUDADES. */
@Entity
@Table(name = "TCIUDADES")
public class Tcity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A city is identified by cpais, cprovincia and cciudad together with fhasta, so the same
     * cciudad code may appear under different provinces.
     */
    @EmbeddedId
    private TcityKey pk;
    private String nombre;

    public Tcity() {
    }

    public TcityKey getPk() {
        return pk;
    }

    public void setPk(TcityKey pk) {
        this.pk = pk;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
