/*
 * A second JPA entity over TTIPOSVINCULACIONID, with the same String id in column CTIPOVINCULACION
 * as Tlinkingtypeid. Besides the id it maps only ctipovinculacion_relacionada, so escargo is
 * neither read nor written through this class.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Link types (second name used by LinkedPersonRecodJUR): table TTIPOSVINCULACIONID. */
@Entity
@Table(name = "TTIPOSVINCULACIONID")
public class Tlinkingtypesid implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is a plain String, so identity needs no key class. It must be set before the entity
     * is persisted.
     */
    @Id
    @Column(name = "CTIPOVINCULACION")
    private String pk;
    private String ctipovinculacion_relacionada;

    public Tlinkingtypesid() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getCtipovinculacion_relacionada() {
        return ctipovinculacion_relacionada;
    }

    public void setCtipovinculacion_relacionada(String ctipovinculacion_relacionada) {
        this.ctipovinculacion_relacionada = ctipovinculacion_relacionada;
    }
}
