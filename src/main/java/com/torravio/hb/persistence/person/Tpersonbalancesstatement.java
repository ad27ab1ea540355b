/*
 * JPA entity for table TPERSONADECLARACIONBALANCES, keyed by the embedded
 * TpersonbalancesstatementKey, with a Timestamp, two java.sql.Date columns, five String columns
 * and a Blob column. It can be created empty for JPA loading, or with the key, fdesde and the two
 * fdeclaracion dates; the remaining columns are then filled through setters. No method does more
 * than store or return a field.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Blob;
import java.sql.Date;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONADECLARACIONBALANCES. */
@Entity
@Table(name = "TPERSONADECLARACIONBALANCES")
public class Tpersonbalancesstatement implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Placing the id on a field makes JPA use field access for every column of this entity.
     */
    @EmbeddedId
    private TpersonbalancesstatementKey pk;

    private Timestamp fdesde;
    /**
     * These java.sql.Date columns map to SQL DATE, unlike fdesde, which is a Timestamp and keeps
     * the time of day as well.
     */
    private Date fdeclaraciondesde;
    private Date fdeclaracionhasta;
    private String cperiodo;
    private String numeroformulario;
    private String estatusvalidacion;
    /**
     * Held as a java.sql.Blob, so the content is read and written through the JDBC Blob API rather
     * than as a byte array.
     */
    private Blob formulario;
    private String tipodeclaracion;
    private String diames;

    /**
     * Required by JPA to instantiate rows; every field starts null.
     */
    public Tpersonbalancesstatement() {
    }

    /**
     * Sets only the key, fdesde and the two fdeclaracion dates. cperiodo, numeroformulario,
     * estatusvalidacion, formulario, tipodeclaracion and diames stay null until their setters are
     * called.
     */
    public Tpersonbalancesstatement(TpersonbalancesstatementKey pk, Timestamp fdesde, Date fdeclaraciondesde, Date fdeclaracionhasta) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.fdeclaraciondesde = fdeclaraciondesde;
        this.fdeclaracionhasta = fdeclaracionhasta;
    }

    public TpersonbalancesstatementKey getPk() {
        return pk;
    }

    public void setPk(TpersonbalancesstatementKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Date getFdeclaraciondesde() {
        return fdeclaraciondesde;
    }

    public void setFdeclaraciondesde(Date fdeclaraciondesde) {
        this.fdeclaraciondesde = fdeclaraciondesde;
    }

    public Date getFdeclaracionhasta() {
        return fdeclaracionhasta;
    }

    public void setFdeclaracionhasta(Date fdeclaracionhasta) {
        this.fdeclaracionhasta = fdeclaracionhasta;
    }

    public String getCperiodo() {
        return cperiodo;
    }

    public void setCperiodo(String cperiodo) {
        this.cperiodo = cperiodo;
    }

    public String getNumeroformulario() {
        return numeroformulario;
    }

    public void setNumeroformulario(String numeroformulario) {
        this.numeroformulario = numeroformulario;
    }

    public String getEstatusvalidacion() {
        return estatusvalidacion;
    }

    public void setEstatusvalidacion(String estatusvalidacion) {
        this.estatusvalidacion = estatusvalidacion;
    }

    public Blob getFormulario() {
        return formulario;
    }

    public void setFormulario(Blob formulario) {
        this.formulario = formulario;
    }

    public String getTipodeclaracion() {
        return tipodeclaracion;
    }

    public void setTipodeclaracion(String tipodeclaracion) {
        this.tipodeclaracion = tipodeclaracion;
    }

    public String getDiames() {
        return diames;
    }

    public void setDiames(String diames) {
        this.diames = diames;
    }
}
