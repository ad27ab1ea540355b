/*
 * JPA entity for TPERSONAINTERFASE that holds a single Long identifier in column CTRAMPRO, a
 * cpersona value, two timestamps, an origen string and a large text payload kept as a Clob.
 */
package com.torravio.hb.persistence.inter;

import java.io.Serializable;
import java.sql.Clob;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/** XML of a person for the interfaces: table TPERSONAINTERFASE. */
@Entity
@Table(name = "TPERSONAINTERFASE")
public class Tpersoninterfase implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CTRAMPRO")
    private Long pk;
    private Integer cpersona;
    private Timestamp fregistro;
    private Timestamp fmodificacion;
    private String origen;
    @Lob
    private Clob datos;

    public Tpersoninterfase() {
    }

    public Long getPk() {
        return pk;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Timestamp getFregistro() {
        return fregistro;
    }

    public void setFregistro(Timestamp fregistro) {
        this.fregistro = fregistro;
    }

    public Timestamp getFmodificacion() {
        return fmodificacion;
    }

    public void setFmodificacion(Timestamp fmodificacion) {
        this.fmodificacion = fmodificacion;
    }

    public String getOrigen() {
        return origen;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
    }

    public Clob getDatos() {
        return datos;
    }

    public void setDatos(Clob datos) {
        this.datos = datos;
    }
}
