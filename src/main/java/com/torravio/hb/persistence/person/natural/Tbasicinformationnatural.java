/*
 * Maps TNATURALINFORMACIONBASICA rows to an entity with an embedded key and ten plain fields,
 * which map under default column names because no field carries @Column. Dates use two types:
 * fdesde is a Timestamp, while fnacimiento and fresidencia are java.sql.Date. The long constructor
 * fills pk and six fields and leaves apellidomaterno, fresidencia, segundonombre and tipodomicilio
 * null.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Natural person's basic data: table TNATURALINFORMACIONBASICA. */
@Entity
@Table(name = "TNATURALINFORMACIONBASICA")
public class Tbasicinformationnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbasicinformationnaturalKey pk;

    /**
     * fdesde is a Timestamp and keeps the time of day, unlike the two Date fields below.
     */
    private Timestamp fdesde;
    private String apellidomaterno;
    private String apellidopaterno;
    /**
     * cestadocivil is the only Integer field here, so it holds a number, not text.
     */
    private Integer cestadocivil;
    /**
     * JPA maps java.sql.Date to a date without a time of day.
     */
    private Date fnacimiento;
    private Date fresidencia;
    private String genero;
    private String primernombre;
    private String segundonombre;
    private String tipodomicilio;

    /**
     * Required by JPA to instantiate the entity before populating it from a row.
     */
    public Tbasicinformationnatural() {
    }

    /**
     * Fills pk, fdesde and five fields. apellidopaterno, primernombre and genero are adjacent
     * String parameters, so passing them in the wrong order still compiles and stores the values
     * in the wrong columns.
     */
    public Tbasicinformationnatural(TbasicinformationnaturalKey pk,
            Timestamp fdesde, String apellidopaterno, String primernombre, String genero, Integer cestadocivil, Date fnacimiento) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.apellidopaterno = apellidopaterno;
        this.primernombre = primernombre;
        this.genero = genero;
        this.cestadocivil = cestadocivil;
        this.fnacimiento = fnacimiento;
    }

    public TbasicinformationnaturalKey getPk() {
        return pk;
    }

    public void setPk(TbasicinformationnaturalKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getApellidomaterno() {
        return apellidomaterno;
    }

    public void setApellidomaterno(String apellidomaterno) {
        this.apellidomaterno = apellidomaterno;
    }

    public String getApellidopaterno() {
        return apellidopaterno;
    }

    public void setApellidopaterno(String apellidopaterno) {
        this.apellidopaterno = apellidopaterno;
    }

    public Integer getCestadocivil() {
        return cestadocivil;
    }

    public void setCestadocivil(Integer cestadocivil) {
        this.cestadocivil = cestadocivil;
    }

    public Date getFnacimiento() {
        return fnacimiento;
    }

    public void setFnacimiento(Date fnacimiento) {
        this.fnacimiento = fnacimiento;
    }

    public Date getFresidencia() {
        return fresidencia;
    }

    public void setFresidencia(Date fresidencia) {
        this.fresidencia = fresidencia;
    }

    public String getGenero() {
        return genero;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public String getPrimernombre() {
        return primernombre;
    }

    public void setPrimernombre(String primernombre) {
        this.primernombre = primernombre;
    }

    public String getSegundonombre() {
        return segundonombre;
    }

    public void setSegundonombre(String segundonombre) {
        this.segundonombre = segundonombre;
    }

    public String getTipodomicilio() {
        return tipodomicilio;
    }

    public void setTipodomicilio(String tipodomicilio) {
        this.tipodomicilio = tipodomicilio;
    }
}
