/*
 * Maps one TCUENTA row onto a JPA entity. The row's identity lives in the embedded TaccountKey,
 * and the other nine fields are plain columns read and written through getter/setter pairs with no
 * logic. No field has a @Column annotation, so each column name comes from the field name under
 * default naming, and renaming a field changes the column it maps to.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Accounts: table TCUENTA. */
@Entity
@Table(name = "TCUENTA")
public class Taccount implements Serializable {

    /**
     * Fixed serial version; changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The key columns are ccuenta, cpersona_compania and fhasta from TaccountKey. A lookup by id
     * needs all three set, because equals compares every one of them.
     */
    @EmbeddedId
    private TaccountKey pk;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String ctipobanca;
    /**
     * The only numeric non-key column; it is a wrapper type, so it can hold null.
     */
    private Integer cpersona_cliente;
    private String cestatuscuenta;
    private String ccondicionoperativa;
    private String cusuario_oficialcuenta;
    private String cusuario_oficialanterior;

    /**
     * JPA creates instances through this constructor and then fills the fields.
     */
    public Taccount() {
    }

    public TaccountKey getPk() {
        return pk;
    }

    public void setPk(TaccountKey pk) {
        this.pk = pk;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCgrupoproducto() {
        return cgrupoproducto;
    }

    public void setCgrupoproducto(String cgrupoproducto) {
        this.cgrupoproducto = cgrupoproducto;
    }

    public String getCproducto() {
        return cproducto;
    }

    public void setCproducto(String cproducto) {
        this.cproducto = cproducto;
    }

    public String getCtipobanca() {
        return ctipobanca;
    }

    public void setCtipobanca(String ctipobanca) {
        this.ctipobanca = ctipobanca;
    }

    public Integer getCpersona_cliente() {
        return cpersona_cliente;
    }

    public void setCpersona_cliente(Integer cpersona_cliente) {
        this.cpersona_cliente = cpersona_cliente;
    }

    public String getCestatuscuenta() {
        return cestatuscuenta;
    }

    public void setCestatuscuenta(String cestatuscuenta) {
        this.cestatuscuenta = cestatuscuenta;
    }

    public String getCcondicionoperativa() {
        return ccondicionoperativa;
    }

    public void setCcondicionoperativa(String ccondicionoperativa) {
        this.ccondicionoperativa = ccondicionoperativa;
    }

    public String getCusuario_oficialcuenta() {
        return cusuario_oficialcuenta;
    }

    public void setCusuario_oficialcuenta(String cusuario_oficialcuenta) {
        this.cusuario_oficialcuenta = cusuario_oficialcuenta;
    }

    public String getCusuario_oficialanterior() {
        return cusuario_oficialanterior;
    }

    public void setCusuario_oficialanterior(String cusuario_oficialanterior) {
        this.cusuario_oficialanterior = cusuario_oficialanterior;
    }
}
