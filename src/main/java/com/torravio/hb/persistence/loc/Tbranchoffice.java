/*
 * JPA entity for TSUCURSALOFICINA that links a TbranchofficeKey to four location codes: cregion,
 * cpais, cprovincia and cciudad.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Offices of a branch: table TSUCURSALOFICINA. */
@Entity
@Table(name = "TSUCURSALOFICINA")
public class Tbranchoffice implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * TbranchofficeKey has no fhasta, so identity is the csucursal, coficina and cpersona_compania
     * triple alone.
     */
    @EmbeddedId
    private TbranchofficeKey pk;
    /**
     * The location codes are plain strings with no relationship mapping, so this class does not
     * check them against other tables.
     */
    private String cregion;
    private String cpais;
    private String cprovincia;
    private String cciudad;

    public Tbranchoffice() {
    }

    public TbranchofficeKey getPk() {
        return pk;
    }

    public void setPk(TbranchofficeKey pk) {
        this.pk = pk;
    }

    public String getCregion() {
        return cregion;
    }

    public void setCregion(String cregion) {
        this.cregion = cregion;
    }

    public String getCpais() {
        return cpais;
    }

    public void setCpais(String cpais) {
        this.cpais = cpais;
    }

    public String getCprovincia() {
        return cprovincia;
    }

    public void setCprovincia(String cprovincia) {
        this.cprovincia = cprovincia;
    }

    public String getCciudad() {
        return cciudad;
    }

    public void setCciudad(String cciudad) {
        this.cciudad = cciudad;
    }
}
