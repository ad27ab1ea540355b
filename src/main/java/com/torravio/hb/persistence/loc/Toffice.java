/*
 * JPA entity for TOFICINAS that stores a nombre for each TofficeKey.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Offices: table TOFICINAS. */
@Entity
@Table(name = "TOFICINAS")
public class Toffice implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Identity is coficina with cpersona_compania and fhasta. Unlike the TSUCURSALOFICINA key,
     * csucursal is not part of it.
     */
    @EmbeddedId
    private TofficeKey pk;
    private String nombre;

    public Toffice() {
    }

    public TofficeKey getPk() {
        return pk;
    }

    public void setPk(TofficeKey pk) {
        this.pk = pk;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
