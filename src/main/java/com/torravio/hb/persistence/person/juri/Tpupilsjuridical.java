/*
 * Maps TJURIDICOALUMNOS rows, each identified by cpersona, codigoalumno and fhasta in the embedded
 * key, with fdesde, nombre, diapago, cformapago and diasgracia as plain columns. Field access
 * applies because the id annotation sits on a field, so the unannotated fields persist under
 * default column names.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Pupils of a school: table TJURIDICOALUMNOS. */
@Entity
@Table(name = "TJURIDICOALUMNOS")
public class Tpupilsjuridical implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpupilsjuridicalKey pk;

    private Timestamp fdesde;
    private String nombre;
    private Integer diapago;
    private String cformapago;
    private Integer diasgracia;

    /**
     * Required by JPA to create the entity before filling its fields from a row.
     */
    public Tpupilsjuridical() {
    }

    /**
     * Sets every mapped field at once without any checks; whatever is passed, including nulls, is
     * what gets persisted.
     */
    public Tpupilsjuridical(TpupilsjuridicalKey pk,
            Timestamp fdesde, String nombre, Integer diapago, String cformapago, Integer diasgracia) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.nombre = nombre;
        this.diapago = diapago;
        this.cformapago = cformapago;
        this.diasgracia = diasgracia;
    }

    public TpupilsjuridicalKey getPk() {
        return pk;
    }

    public void setPk(TpupilsjuridicalKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Integer getDiapago() {
        return diapago;
    }

    public void setDiapago(Integer diapago) {
        this.diapago = diapago;
    }

    public String getCformapago() {
        return cformapago;
    }

    public void setCformapago(String cformapago) {
        this.cformapago = cformapago;
    }

    public Integer getDiasgracia() {
        return diasgracia;
    }

    public void setDiasgracia(Integer diasgracia) {
        this.diasgracia = diasgracia;
    }
}
