/*
 * JPA entity for table TPERSONASEXPOSICIONPUBLICA, identified by TpublicexpositionpersonKey, which
 * holds an identificacion string and type codes rather than a cpersona. The entity carries
 * cpersona as an ordinary nullable column, along with fdesde, circular, nombre, cargo and
 * fcaducidad. It can be built empty or with the key, fdesde, circular and nombre.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONASEXPOSICIONPUBLICA. */
@Entity
@Table(name = "TPERSONASEXPOSICIONPUBLICA")
public class Tpublicexpositionperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpublicexpositionpersonKey pk;

    private Timestamp fdesde;
    private String circular;
    private String nombre;
    private String cargo;
    /**
     * Declared as Integer and kept outside the key, so a row may carry no cpersona at all.
     */
    private Integer cpersona;
    private Date fcaducidad;

    public Tpublicexpositionperson() {
    }

    /**
     * Leaves cargo, cpersona and fcaducidad null until their setters are called.
     */
    public Tpublicexpositionperson(TpublicexpositionpersonKey pk, Timestamp fdesde, String circular, String nombre) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.circular = circular;
        this.nombre = nombre;
    }

    public TpublicexpositionpersonKey getPk() {
        return pk;
    }

    public void setPk(TpublicexpositionpersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCircular() {
        return circular;
    }

    public void setCircular(String circular) {
        this.circular = circular;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCargo() {
        return cargo;
    }

    public void setCargo(String cargo) {
        this.cargo = cargo;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Date getFcaducidad() {
        return fcaducidad;
    }

    public void setFcaducidad(Date fcaducidad) {
        this.fcaducidad = fcaducidad;
    }
}
