/*
 * Maps TNATURALREFERENCIASCOMERCIALES rows keyed by cpersona, sreferenciacomercial and fhasta,
 * holding fdesde and five plain fields under default column names. Only a no-argument constructor
 * exists, so every value, including pk, is set through setters.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Natural person's commercial references: table TNATURALREFERENCIASCOMERCIALES. */
@Entity
@Table(name = "TNATURALREFERENCIASCOMERCIALES")
public class Tcomercialreferencenatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcomercialreferencenaturalKey pk;

    private Timestamp fdesde;
    /**
     * cpersona_empresa is a plain Integer, not a JPA relationship, so loading this entity never
     * loads another entity through it.
     */
    private Integer cpersona_empresa;
    private String direccionempresa;
    private String nombreempresa;
    /**
     * Kept as a String, so any formatting or leading zeros in the stored value pass through
     * unchanged.
     */
    private String telefonoempresa;
    /**
     * BigDecimal keeps the amount exact; use compareTo for numeric comparison, because equals also
     * weighs scale.
     */
    private BigDecimal valorcuota;

    public Tcomercialreferencenatural() {
    }

    public TcomercialreferencenaturalKey getPk() {
        return pk;
    }

    public void setPk(TcomercialreferencenaturalKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Integer getCpersona_empresa() {
        return cpersona_empresa;
    }

    public void setCpersona_empresa(Integer cpersona_empresa) {
        this.cpersona_empresa = cpersona_empresa;
    }

    public String getDireccionempresa() {
        return direccionempresa;
    }

    public void setDireccionempresa(String direccionempresa) {
        this.direccionempresa = direccionempresa;
    }

    public String getNombreempresa() {
        return nombreempresa;
    }

    public void setNombreempresa(String nombreempresa) {
        this.nombreempresa = nombreempresa;
    }

    public String getTelefonoempresa() {
        return telefonoempresa;
    }

    public void setTelefonoempresa(String telefonoempresa) {
        this.telefonoempresa = telefonoempresa;
    }

    public BigDecimal getValorcuota() {
        return valorcuota;
    }

    public void setValorcuota(BigDecimal valorcuota) {
        this.valorcuota = valorcuota;
    }
}
