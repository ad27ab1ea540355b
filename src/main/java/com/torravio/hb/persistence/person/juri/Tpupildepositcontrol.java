/*
 * Maps one TJURIDICOCONTROLDEPOSITOS row keyed by fproceso, cpersona and codigoalumno. Two key
 * columns, CPERSONA and FPROCESO, are mapped twice: once inside pk, which writes them, and once as
 * plain fields marked not insertable and not updatable, which gives direct getters for them. The
 * remaining fields carry no annotations and map under default names, because field access follows
 * from the @EmbeddedId placed on a field.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** A pupil's deposit at a school: table TJURIDICOCONTROLDEPOSITOS. */
@Entity
@Table(name = "TJURIDICOCONTROLDEPOSITOS")
public class Tpupildepositcontrol implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpupildepositcontrolKey pk;

    /** Same column as pk.cpersona, read only. */
    @Column(name = "CPERSONA", insertable = false, updatable = false)
    private Integer cpersona;
    private String nombre;
    private String curso;
    private String ccuenta_deposito;
    private BigDecimal total;
    /** Same column as pk.fproceso, read only. */
    @Column(name = "FPROCESO", insertable = false, updatable = false)
    private Date fproceso;

    public Tpupildepositcontrol() {
    }

    /**
     * Fills pk and the duplicate cpersona and fproceso fields separately. Callers should pass the
     * same values that are in pk, because only pk's values are written; the plain fields keep
     * whatever was passed until the entity is reloaded.
     */
    public Tpupildepositcontrol(TpupildepositcontrolKey pk,
            Integer cpersona, String nombre, String curso, String ccuenta_deposito, BigDecimal total, Date fproceso) {
        this.pk = pk;
        this.cpersona = cpersona;
        this.nombre = nombre;
        this.curso = curso;
        this.ccuenta_deposito = ccuenta_deposito;
        this.total = total;
        this.fproceso = fproceso;
    }

    public TpupildepositcontrolKey getPk() {
        return pk;
    }

    public void setPk(TpupildepositcontrolKey pk) {
        this.pk = pk;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    /**
     * Changes only the in-memory value; the CPERSONA column is written from pk, never from this
     * field.
     */
    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCurso() {
        return curso;
    }

    public void setCurso(String curso) {
        this.curso = curso;
    }

    public String getCcuenta_deposito() {
        return ccuenta_deposito;
    }

    public void setCcuenta_deposito(String ccuenta_deposito) {
        this.ccuenta_deposito = ccuenta_deposito;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public Date getFproceso() {
        return fproceso;
    }

    public void setFproceso(Date fproceso) {
        this.fproceso = fproceso;
    }
}
