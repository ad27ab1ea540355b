/*
 * Maps one row of TNATURALTRABAJO as a JPA entity identified by TworknaturalKey, with ten plain
 * columns mixing Strings, an Integer, day-only java.sql.Date values and a BigDecimal. JPA reads
 * and writes these fields directly because @EmbeddedId sits on a field. The accessors pass values
 * through without checks.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Natural person's jobs: table TNATURALTRABAJO. */
@Entity
@Table(name = "TNATURALTRABAJO")
public class Tworknatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TworknaturalKey pk;

    /**
     * This Timestamp keeps the time of day, unlike the three java.sql.Date fields below. Only the
     * key's fhasta takes part in identity.
     */
    private Timestamp fdesde;
    private String cargopublico;
    private String ccargopersona;
    /**
     * A plain nullable Integer column, not a mapped relationship, so loading a job row loads no
     * other entity.
     */
    private Integer cpersona_empleadora;
    /**
     * fingresotrabajo, frevisionsalarial and fsalida are independent. Nothing here orders them or
     * requires fsalida to follow fingresotrabajo.
     */
    private Date fingresotrabajo;
    private Date frevisionsalarial;
    private Date fsalida;
    private String nombreempleador;
    private String propietario;
    /**
     * BigDecimal keeps sueldo exact, and null means no value was set.
     */
    private BigDecimal sueldo;

    public Tworknatural() {
    }

    public TworknaturalKey getPk() {
        return pk;
    }

    public void setPk(TworknaturalKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCargopublico() {
        return cargopublico;
    }

    public void setCargopublico(String cargopublico) {
        this.cargopublico = cargopublico;
    }

    public String getCcargopersona() {
        return ccargopersona;
    }

    public void setCcargopersona(String ccargopersona) {
        this.ccargopersona = ccargopersona;
    }

    public Integer getCpersona_empleadora() {
        return cpersona_empleadora;
    }

    public void setCpersona_empleadora(Integer cpersona_empleadora) {
        this.cpersona_empleadora = cpersona_empleadora;
    }

    public Date getFingresotrabajo() {
        return fingresotrabajo;
    }

    public void setFingresotrabajo(Date fingresotrabajo) {
        this.fingresotrabajo = fingresotrabajo;
    }

    public Date getFrevisionsalarial() {
        return frevisionsalarial;
    }

    public void setFrevisionsalarial(Date frevisionsalarial) {
        this.frevisionsalarial = frevisionsalarial;
    }

    public Date getFsalida() {
        return fsalida;
    }

    public void setFsalida(Date fsalida) {
        this.fsalida = fsalida;
    }

    public String getNombreempleador() {
        return nombreempleador;
    }

    public void setNombreempleador(String nombreempleador) {
        this.nombreempleador = nombreempleador;
    }

    public String getPropietario() {
        return propietario;
    }

    public void setPropietario(String propietario) {
        this.propietario = propietario;
    }

    public BigDecimal getSueldo() {
        return sueldo;
    }

    public void setSueldo(BigDecimal sueldo) {
        this.sueldo = sueldo;
    }
}
