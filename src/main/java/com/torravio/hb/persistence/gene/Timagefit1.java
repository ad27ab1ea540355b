/*
 * Maps one TIMAGENES_S row as a JPA entity keyed by the embedded Timagefit1Key. The image bytes
 * are in the imagen Blob, and the other columns are mapped by field name. It carries the same
 * image columns as Timage except fdesde, numeropagina and coficina, and adds fcaptura and
 * cusuario_modifica. The two classes are separate types, so neither entity can stand in for the
 * other.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Blob;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

/** Images of the other schema: table TIMAGENES_S. */
@Entity
@Table(name = "TIMAGENES_S")
public class Timagefit1 implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private Timagefit1Key pk;
    private String ctipoimagen;
    private Integer tamanio;
    /**
     * java.sql.Date rather than the Timestamp used for fhasta in the key, so it maps to a date
     * column type, not a timestamp one.
     */
    private Date fcaptura;
    private String cusuario_modifica;
    private Integer cpersona_compania;
    private Integer csucursal;
    /**
     * Large-object column. The Blob reference is stored and returned without copying, and tamanio
     * is not computed from it.
     */
    @Lob
    private Blob imagen;
    private String nombrearchivo;
    private Long cimagen_raiz;
    private String tipoarchivo;

    /**
     * There is only a no-argument constructor, so every column, the key included, is set through
     * setters.
     */
    public Timagefit1() {
    }

    public Timagefit1Key getPk() {
        return pk;
    }

    public void setPk(Timagefit1Key pk) {
        this.pk = pk;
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

    public Date getFcaptura() {
        return fcaptura;
    }

    public void setFcaptura(Date fcaptura) {
        this.fcaptura = fcaptura;
    }

    public String getCusuario_modifica() {
        return cusuario_modifica;
    }

    public void setCusuario_modifica(String cusuario_modifica) {
        this.cusuario_modifica = cusuario_modifica;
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

    public Blob getImagen() {
        return imagen;
    }

    public void setImagen(Blob imagen) {
        this.imagen = imagen;
    }

    public String getNombrearchivo() {
        return nombrearchivo;
    }

    public void setNombrearchivo(String nombrearchivo) {
        this.nombrearchivo = nombrearchivo;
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
}
