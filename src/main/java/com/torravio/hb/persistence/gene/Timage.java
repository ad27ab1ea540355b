/*
 * Maps one TIMAGENES row as a JPA entity. Identity comes from the embedded TimageKey (cimagen plus
 * fhasta), and the image bytes sit in the imagen Blob. The remaining columns are plain fields
 * mapped by name. The four-argument constructor fills only the key, fdesde, ctipoimagen and
 * tamanio, leaving the other columns, imagen included, null until their setters run.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Blob;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

/** Stored images: table TIMAGENES. */
@Entity
@Table(name = "TIMAGENES")
public class Timage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both cimagen and fhasta are part of this key, so the same cimagen with two different fhasta
     * values gives two distinct rows.
     */
    @EmbeddedId
    private TimageKey pk;
    private Timestamp fdesde;
    private String ctipoimagen;
    /**
     * Integer wrapper, so an unset size is null rather than 0.
     */
    private Integer tamanio;
    private Integer numeropagina;
    /**
     * Same Long type as TimageKey.cimagen, but no JPA relationship is declared, so it is stored
     * and read as a bare number.
     */
    private Long cimagen_raiz;
    private String tipoarchivo;
    private String nombrearchivo;
    private Integer cpersona_compania;
    private Integer csucursal;
    private Integer coficina;
    @Lob
    private Blob imagen;

    public Timage() {
    }

    public Timage(TimageKey pk, Timestamp fdesde, String ctipoimagen, Integer tamanio) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.ctipoimagen = ctipoimagen;
        this.tamanio = tamanio;
    }

    public TimageKey getPk() {
        return pk;
    }

    public void setPk(TimageKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCtipoimagen() {
        return ctipoimagen;
    }

    public void setCtipoimagen(String ctipoimagen) {
        this.ctipoimagen = ctipoimagen;
    }

    public Integer getTamanio() {
        return tamanio;
    }

    public void setTamanio(Integer tamanio) {
        this.tamanio = tamanio;
    }

    public Integer getNumeropagina() {
        return numeropagina;
    }

    public void setNumeropagina(Integer numeropagina) {
        this.numeropagina = numeropagina;
    }

    public Long getCimagen_raiz() {
        return cimagen_raiz;
    }

    public void setCimagen_raiz(Long cimagen_raiz) {
        this.cimagen_raiz = cimagen_raiz;
    }

    public String getTipoarchivo() {
        return tipoarchivo;
    }

    public void setTipoarchivo(String tipoarchivo) {
        this.tipoarchivo = tipoarchivo;
    }

    public String getNombrearchivo() {
        return nombrearchivo;
    }

    public void setNombrearchivo(String nombrearchivo) {
        this.nombrearchivo = nombrearchivo;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public Blob getImagen() {
        return imagen;
    }

    public void setImagen(Blob imagen) {
        this.imagen = imagen;
    }
}
