/*
 * Maps one TTIPOSVINCULACIONID row as a JPA entity with a simple String id. The field pk is stored
 * in column CTIPOVINCULACION, while ctipovinculacion_relacionada and escargo map to columns named
 * after their fields. Tlinkingtypesid maps the same table and id column but without escargo.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Link types: table TTIPOSVINCULACIONID. */
@Entity
@Table(name = "TTIPOSVINCULACIONID")
public class Tlinkingtypeid implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CTIPOVINCULACION")
    private String pk;
    private String ctipovinculacion_relacionada;
    private String escargo;

    public Tlinkingtypeid() {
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

    public String getEscargo() {
        return escargo;
    }

    public void setEscargo(String escargo) {
        this.escargo = escargo;
    }
}
