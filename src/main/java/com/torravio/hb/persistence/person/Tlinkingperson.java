/*
 * Maps table TPERSONAVINCULACIONES as a JPA entity keyed by TlinkingpersonKey. It holds fdesde,
 * Date and Timestamp fields, BigDecimal values, String codes, an Integer versioncontrol, a Long
 * cimagen and two cusuario fields. Every accessor reads or writes one field, and none of them
 * validates or converts the value.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONAVINCULACIONES. */
@Entity
@Table(name = "TPERSONAVINCULACIONES")
public class Tlinkingperson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Row identity rests only on TlinkingpersonKey. fdesde and every field below are non-key
     * columns, so changing them never changes which row the entity maps to.
     */
    @EmbeddedId
    private TlinkingpersonKey pk;

    private Timestamp fdesde;
    private Integer spersonavinculacion;
    private Integer versioncontrol;
    /**
     * fvinculacion is a java.sql.Date, while fdesde is a Timestamp.
     */
    private Date fvinculacion;
    /**
     * The three BigDecimal fields keep exact decimal digits. BigDecimal.equals also compares
     * scale, so 1.0 and 1.00 are unequal, while compareTo returns 0 for them.
     */
    private BigDecimal limiteendeudamiento;
    private BigDecimal montoaportaciones;
    private BigDecimal participacioncapitalsocial;
    /**
     * cimagen is a Long, wider than the Integer fields here, and as a boxed type it may be null
     * rather than zero.
     */
    private Long cimagen;
    private String separacionbienes;
    private String cmoneda;
    private String representantelegal;
    private String observaciones;
    private Date fseparacion;
    /**
     * fingreso is a Timestamp but fmodificacion is a java.sql.Date, so the two map with different
     * precision.
     */
    private Timestamp fingreso;
    private BigDecimal factorintegracion;
    private String estadointegracion;
    private String cusuario_ingreso;
    private String cusuario_modificacion;
    private Date fmodificacion;

    public Tlinkingperson() {
    }

    /**
     * Sets only the key and fdesde. The other eighteen fields stay null, and boxed numbers such as
     * versioncontrol are null rather than 0.
     */
    public Tlinkingperson(TlinkingpersonKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TlinkingpersonKey getPk() {
        return pk;
    }

    /**
     * JPA does not let an application change the primary key of a managed entity, so assign the
     * key before persisting.
     */
    public void setPk(TlinkingpersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Integer getSpersonavinculacion() {
        return spersonavinculacion;
    }

    public void setSpersonavinculacion(Integer spersonavinculacion) {
        this.spersonavinculacion = spersonavinculacion;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer versioncontrol) {
        this.versioncontrol = versioncontrol;
    }

    public Date getFvinculacion() {
        return fvinculacion;
    }

    public void setFvinculacion(Date fvinculacion) {
        this.fvinculacion = fvinculacion;
    }

    public BigDecimal getLimiteendeudamiento() {
        return limiteendeudamiento;
    }

    public void setLimiteendeudamiento(BigDecimal limiteendeudamiento) {
        this.limiteendeudamiento = limiteendeudamiento;
    }

    public BigDecimal getMontoaportaciones() {
        return montoaportaciones;
    }

    public void setMontoaportaciones(BigDecimal montoaportaciones) {
        this.montoaportaciones = montoaportaciones;
    }

    public BigDecimal getParticipacioncapitalsocial() {
        return participacioncapitalsocial;
    }

    public void setParticipacioncapitalsocial(BigDecimal participacioncapitalsocial) {
        this.participacioncapitalsocial = participacioncapitalsocial;
    }

    public Long getCimagen() {
        return cimagen;
    }

    public void setCimagen(Long cimagen) {
        this.cimagen = cimagen;
    }

    public String getSeparacionbienes() {
        return separacionbienes;
    }

    public void setSeparacionbienes(String separacionbienes) {
        this.separacionbienes = separacionbienes;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public String getRepresentantelegal() {
        return representantelegal;
    }

    public void setRepresentantelegal(String representantelegal) {
        this.representantelegal = representantelegal;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Date getFseparacion() {
        return fseparacion;
    }

    public void setFseparacion(Date fseparacion) {
        this.fseparacion = fseparacion;
    }

    public Timestamp getFingreso() {
        return fingreso;
    }

    public void setFingreso(Timestamp fingreso) {
        this.fingreso = fingreso;
    }

    public BigDecimal getFactorintegracion() {
        return factorintegracion;
    }

    public void setFactorintegracion(BigDecimal factorintegracion) {
        this.factorintegracion = factorintegracion;
    }

    public String getEstadointegracion() {
        return estadointegracion;
    }

    public void setEstadointegracion(String estadointegracion) {
        this.estadointegracion = estadointegracion;
    }

    public String getCusuario_ingreso() {
        return cusuario_ingreso;
    }

    public void setCusuario_ingreso(String cusuario_ingreso) {
        this.cusuario_ingreso = cusuario_ingreso;
    }

    public String getCusuario_modificacion() {
        return cusuario_modificacion;
    }

    public void setCusuario_modificacion(String cusuario_modificacion) {
        this.cusuario_modificacion = cusuario_modificacion;
    }

    public Date getFmodificacion() {
        return fmodificacion;
    }

    public void setFmodificacion(Date fmodificacion) {
        this.fmodificacion = fmodificacion;
    }
}
