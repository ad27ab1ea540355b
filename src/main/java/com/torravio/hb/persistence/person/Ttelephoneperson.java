/*
 * JPA entity for table TPERSONATELEFONOS, one phone entry per key. The key (cpersona, stelefono,
 * fhasta) is held in TtelephonepersonKey, and the other columns are plain fields. The partial
 * constructor sets the key plus fdesde, ctipotelefono, codigoarea and numerotelefono; the other
 * fields stay null until their setters run.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONATELEFONOS. */
@Entity
@Table(name = "TPERSONATELEFONOS")
public class Ttelephoneperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TtelephonepersonKey pk;

    /**
     * fdesde is not in the key, but fhasta is, so entries with the same cpersona and stelefono can
     * coexist as long as their fhasta values differ.
     */
    private Timestamp fdesde;
    private String ctipotelefono;
    /**
     * codigoarea is an Integer, unlike the String numerotelefono, so leading zeros in an area code
     * are lost.
     */
    private Integer codigoarea;
    private String numerotelefono;
    private Integer numerodireccion;
    private String codigotelefono;
    private String ctipoubicacion;
    private String extension;

    public Ttelephoneperson() {
    }

    /**
     * This constructor leaves numerodireccion, codigotelefono, ctipoubicacion and extension null;
     * set them afterwards if the row needs them.
     */
    public Ttelephoneperson(TtelephonepersonKey pk, Timestamp fdesde, String ctipotelefono, Integer codigoarea, String numerotelefono) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.ctipotelefono = ctipotelefono;
        this.codigoarea = codigoarea;
        this.numerotelefono = numerotelefono;
    }

    public TtelephonepersonKey getPk() {
        return pk;
    }

    public void setPk(TtelephonepersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCtipotelefono() {
        return ctipotelefono;
    }

    public void setCtipotelefono(String ctipotelefono) {
        this.ctipotelefono = ctipotelefono;
    }

    public Integer getCodigoarea() {
        return codigoarea;
    }

    public void setCodigoarea(Integer codigoarea) {
        this.codigoarea = codigoarea;
    }

    public String getNumerotelefono() {
        return numerotelefono;
    }

    public void setNumerotelefono(String numerotelefono) {
        this.numerotelefono = numerotelefono;
    }

    public Integer getNumerodireccion() {
        return numerodireccion;
    }

    public void setNumerodireccion(Integer numerodireccion) {
        this.numerodireccion = numerodireccion;
    }

    public String getCodigotelefono() {
        return codigotelefono;
    }

    public void setCodigotelefono(String codigotelefono) {
        this.codigotelefono = codigotelefono;
    }

    public String getCtipoubicacion() {
        return ctipoubicacion;
    }

    public void setCtipoubicacion(String ctipoubicacion) {
        this.ctipoubicacion = ctipoubicacion;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
