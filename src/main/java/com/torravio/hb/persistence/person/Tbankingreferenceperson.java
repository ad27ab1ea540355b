/*
 * JPA entity for rows keyed by the three-field TbankingreferencepersonKey, holding columns such as
 * ccuenta, cmoneda, fapertura and numerocifras. No field besides pk carries @Column, so the
 * default mapping derives each column name from the field name, including the underscored
 * cpersona_empresabancaria. Only the no-arg constructor exists, so every column is filled through
 * its setter.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONAREFERENCIASBANCARIAS. */
@Entity
@Table(name = "TPERSONAREFERENCIASBANCARIAS")
public class Tbankingreferenceperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbankingreferencepersonKey pk;

    private Timestamp fdesde;
    private String ctipocuentareferencia;
    private String nombreinstitucion;
    /**
     * A String, so leading zeros and non-digit characters are kept exactly as given.
     */
    private String ccuenta;
    private String cmoneda;
    /**
     * An Integer like cpersona in the key but a separate column, and nothing in this class ties
     * the two values together.
     */
    private Integer cpersona_empresabancaria;
    /**
     * java.sql.Date, unlike the Timestamp fdesde, so the two bind as different JDBC types.
     */
    private Date fapertura;
    private String ccifrasaldo;
    /**
     * A boxed Integer, so a missing value reads back as null rather than 0, and unboxing it into
     * an int throws NullPointerException.
     */
    private Integer numerocifras;

    public Tbankingreferenceperson() {
    }

    public TbankingreferencepersonKey getPk() {
        return pk;
    }

    public void setPk(TbankingreferencepersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCtipocuentareferencia() {
        return ctipocuentareferencia;
    }

    public void setCtipocuentareferencia(String ctipocuentareferencia) {
        this.ctipocuentareferencia = ctipocuentareferencia;
    }

    public String getNombreinstitucion() {
        return nombreinstitucion;
    }

    public void setNombreinstitucion(String nombreinstitucion) {
        this.nombreinstitucion = nombreinstitucion;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public Integer getCpersona_empresabancaria() {
        return cpersona_empresabancaria;
    }

    public void setCpersona_empresabancaria(Integer cpersona_empresabancaria) {
        this.cpersona_empresabancaria = cpersona_empresabancaria;
    }

    public Date getFapertura() {
        return fapertura;
    }

    public void setFapertura(Date fapertura) {
        this.fapertura = fapertura;
    }

    public String getCcifrasaldo() {
        return ccifrasaldo;
    }

    public void setCcifrasaldo(String ccifrasaldo) {
        this.ccifrasaldo = ccifrasaldo;
    }

    public Integer getNumerocifras() {
        return numerocifras;
    }

    public void setNumerocifras(Integer numerocifras) {
        this.numerocifras = numerocifras;
    }
}
