/*
 * JPA entity for table TPERSONAVERIFICACIONDATOS, keyed by a five-field TdateverificationpersonKey
 * and carrying eight further columns. The fields have no column annotations, so by JPA default
 * each maps to a column named after the field, cpersona_verificadora included with its underscore.
 * The two-argument constructor sets only the key and cusuario, leaving every other field null
 * until its setter runs.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONAVERIFICACIONDATOS. */
@Entity
@Table(name = "TPERSONAVERIFICACIONDATOS")
public class Tdateverificationperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdateverificationpersonKey pk;

    private String cusuario;
    private String calificacionverificacion;
    /**
     * conforme and ultimaverificacion are kept as free Strings; nothing in this class restricts
     * their values.
     */
    private String conforme;
    private Integer cpersona_verificadora;
    private String observaciones;
    /**
     * secuencia and secuenciaregistro are Integer and may be null; they are plain columns outside
     * the key, so they do not affect row identity.
     */
    private Integer secuencia;
    private Integer secuenciaregistro;
    private String ultimaverificacion;

    /**
     * JPA needs this to build instances when loading rows; it leaves pk null.
     */
    public Tdateverificationperson() {
    }

    public Tdateverificationperson(TdateverificationpersonKey pk, String cusuario) {
        this.pk = pk;
        this.cusuario = cusuario;
    }

    public TdateverificationpersonKey getPk() {
        return pk;
    }

    public void setPk(TdateverificationpersonKey pk) {
        this.pk = pk;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public String getCalificacionverificacion() {
        return calificacionverificacion;
    }

    public void setCalificacionverificacion(String calificacionverificacion) {
        this.calificacionverificacion = calificacionverificacion;
    }

    public String getConforme() {
        return conforme;
    }

    public void setConforme(String conforme) {
        this.conforme = conforme;
    }

    public Integer getCpersona_verificadora() {
        return cpersona_verificadora;
    }

    public void setCpersona_verificadora(Integer cpersona_verificadora) {
        this.cpersona_verificadora = cpersona_verificadora;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Integer getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Integer secuencia) {
        this.secuencia = secuencia;
    }

    public Integer getSecuenciaregistro() {
        return secuenciaregistro;
    }

    public void setSecuenciaregistro(Integer secuenciaregistro) {
        this.secuenciaregistro = secuenciaregistro;
    }

    public String getUltimaverificacion() {
        return ultimaverificacion;
    }

    public void setUltimaverificacion(String ultimaverificacion) {
        this.ultimaverificacion = ultimaverificacion;
    }
}
