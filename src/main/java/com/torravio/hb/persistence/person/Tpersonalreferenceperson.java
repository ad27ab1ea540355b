/*
 * JPA entity for table TPERSONAREFERENCIASPERSONALES whose identity is the embedded
 * TpersonalreferencepersonKey and whose other columns are a Timestamp, four Strings and an
 * Integer. By JPA default each field maps to a column of the same name. The class holds no logic
 * beyond getters and setters, so callers fill it through setters after the no-argument
 * constructor.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONAREFERENCIASPERSONALES. */
@Entity
@Table(name = "TPERSONAREFERENCIASPERSONALES")
public class Tpersonalreferenceperson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Putting the id annotation on a field makes JPA read and write every field directly rather
     * than through the getters. The key is the row's whole primary key, so it must be set before
     * the entity is persisted.
     */
    @EmbeddedId
    private TpersonalreferencepersonKey pk;

    /**
     * fdesde is an ordinary column here; of the two timestamps, only fhasta, inside the key, takes
     * part in row identity.
     */
    private Timestamp fdesde;
    private String nombrepersona;
    private String detalle;
    private String direccion;
    private String telefono;
    /**
     * Declared as Integer rather than int, so a row with no value in this column loads as null
     * instead of failing.
     */
    private Integer cpersona_referencia;

    /**
     * JPA needs this public no-argument constructor to create instances when loading rows; every
     * field starts null.
     */
    public Tpersonalreferenceperson() {
    }

    public TpersonalreferencepersonKey getPk() {
        return pk;
    }

    public void setPk(TpersonalreferencepersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getNombrepersona() {
        return nombrepersona;
    }

    public void setNombrepersona(String nombrepersona) {
        this.nombrepersona = nombrepersona;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public Integer getCpersona_referencia() {
        return cpersona_referencia;
    }

    public void setCpersona_referencia(Integer cpersona_referencia) {
        this.cpersona_referencia = cpersona_referencia;
    }
}
