/*
 * JPA entity for TPROVINCIAS that stores a nombre under a TprovinceKey.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Provinces: table TPROVINCIAS. */
@Entity
@Table(name = "TPROVINCIAS")
public class Tprovince implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key is cpais, cprovincia and fhasta, so a cprovincia code is unique only within its
     * cpais and fhasta.
     */
    @EmbeddedId
    private TprovinceKey pk;
    private String nombre;

    public Tprovince() {
    }

    public TprovinceKey getPk() {
        return pk;
    }

    public void setPk(TprovinceKey pk) {
        this.pk = pk;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
