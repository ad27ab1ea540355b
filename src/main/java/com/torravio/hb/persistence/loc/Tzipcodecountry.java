/*
 * JPA entity for TPAISCODIGOSPOSTALES that maps a cpais and codigopostal pair, with fhasta, to
 * cprovincia, cciudad, cbarrio and a nombre.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Zip codes per neighborhood: table TPAISCODIGOSPOSTALES. */
@Entity
@Table(name = "TPAISCODIGOSPOSTALES")
public class Tzipcodecountry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Because cprovincia, cciudad and cbarrio sit outside the key, one codigopostal in one cpais
     * and fhasta resolves to a single set of those codes.
     */
    @EmbeddedId
    private TzipcodecountryKey pk;
    /**
     * These codes are plain strings, not references to the province, city or neighborhood
     * entities.
     */
    private String cprovincia;
    private String cciudad;
    private String cbarrio;
    private String nombre;

    public Tzipcodecountry() {
    }

    public TzipcodecountryKey getPk() {
        return pk;
    }

    public void setPk(TzipcodecountryKey pk) {
        this.pk = pk;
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

    public String getCbarrio() {
        return cbarrio;
    }

    public void setCbarrio(String cbarrio) {
        this.cbarrio = cbarrio;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
