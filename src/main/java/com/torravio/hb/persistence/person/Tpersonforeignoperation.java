/*
 * JPA entity for table TPERSONAOPERACIONESEXTERIOR, identified by the embedded
 * TpersonforeignoperationKey and holding seven String columns. Every column maps to its field name
 * by JPA default. The class only stores and returns values and leaves the allowed content of the
 * strings to its callers.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONAOPERACIONESEXTERIOR. */
@Entity
@Table(name = "TPERSONAOPERACIONESEXTERIOR")
public class Tpersonforeignoperation implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersonforeignoperationKey pk;

    /**
     * The string columns carry no length or format check here, so any value, including null, is
     * stored as given.
     */
    private String importacion;
    private String exportacion;
    private String inversion;
    private String pagoservicios;
    private String prestamosme;
    private String otratransaccion;
    private String detalle;

    /**
     * This is the only constructor, so the key and each column are filled through setters.
     */
    public Tpersonforeignoperation() {
    }

    public TpersonforeignoperationKey getPk() {
        return pk;
    }

    public void setPk(TpersonforeignoperationKey pk) {
        this.pk = pk;
    }

    public String getImportacion() {
        return importacion;
    }

    public void setImportacion(String importacion) {
        this.importacion = importacion;
    }

    public String getExportacion() {
        return exportacion;
    }

    public void setExportacion(String exportacion) {
        this.exportacion = exportacion;
    }

    public String getInversion() {
        return inversion;
    }

    public void setInversion(String inversion) {
        this.inversion = inversion;
    }

    public String getPagoservicios() {
        return pagoservicios;
    }

    public void setPagoservicios(String pagoservicios) {
        this.pagoservicios = pagoservicios;
    }

    public String getPrestamosme() {
        return prestamosme;
    }

    public void setPrestamosme(String prestamosme) {
        this.prestamosme = prestamosme;
    }

    public String getOtratransaccion() {
        return otratransaccion;
    }

    public void setOtratransaccion(String otratransaccion) {
        this.otratransaccion = otratransaccion;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }
}
