/*
 * Maps table TPERSONA as a JPA entity keyed by TpersonKey, with thirty further columns: two
 * Timestamps, two Integers and twenty-six Strings. The seven-argument constructor fills the key,
 * fdesde and five Strings, and the remaining fields are set one by one through setters. No
 * accessor validates, trims or converts its value.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONA. */
@Entity
@Table(name = "TPERSONA")
public class Tperson implements Serializable {

    /**
     * Fixed so that serialized Tperson instances stay readable after recompiling; changing it
     * breaks deserialization of instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Row identity rests only on TpersonKey. fdesde and the other non-key columns can change
     * without changing which row the entity maps to.
     */
    @EmbeddedId
    private TpersonKey pk;

    private Timestamp fdesde;
    private String ctipopersona;
    private String nombrelegal;
    private String cidioma;
    /**
     * Shares its name with the CTIPOIDENTIFICACION column of Tidentificationtypesid and the key
     * field of Tidentificationtypes. This class declares no association to either, so any link is
     * made by matching values in queries.
     */
    private String ctipoidentificacion;
    private String identificacion;
    private String cestatuspersona;
    /**
     * coficina_ingreso and csucursal_ingreso are Integer, not int, so they may be null; unboxing a
     * null into an int throws NullPointerException.
     */
    private Integer coficina_ingreso;
    private Integer csucursal_ingreso;
    private String cusuario_oficialpersona;
    /**
     * mastergrupo and estadogrupo are plain Strings, and this class maps no relation through them.
     */
    private String mastergrupo;
    private String estadogrupo;
    private String nombresolicita;
    private String cactividad;
    private String cpais;
    /**
     * crazonapertura_finalidad and crazonapertura, declared below, are separate columns; neither
     * accessor reads or writes the other.
     */
    private String crazonapertura_finalidad;
    /**
     * fingreso is set independently of fdesde, and nothing here derives or compares the two.
     */
    private Timestamp fingreso;
    private String csectoreconomico;
    /**
     * nombrepreferido is kept apart from nombrelegal, so setting one leaves the other unchanged.
     */
    private String nombrepreferido;
    private String observaciones;
    private String ctiposegmento;
    private String ccategoriatrato;
    private String cresidencia;
    private String crazonapertura;
    /**
     * The six codigo fields come in base and _secundaria or _secundario pairs. Each is an
     * independent String column, with no check tying a pair together.
     */
    private String codigoactividad;
    private String codigoactividad_secundaria;
    private String codigoindustria;
    private String codigoindustria_secundaria;
    private String codigosector;
    private String codigosector_secundario;

    /**
     * JPA needs this no-argument constructor to instantiate the entity when loading rows; without
     * it the provider cannot build Tperson objects.
     */
    public Tperson() {
    }

    /**
     * Fills the key, fdesde and five Strings, and the other twenty-four fields stay null. The five
     * String parameters sit side by side, so swapping any two compiles and stores values in the
     * wrong columns.
     */
    public Tperson(TpersonKey pk, Timestamp fdesde, String ctipopersona, String nombrelegal, String cidioma, String ctipoidentificacion, String identificacion) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.ctipopersona = ctipopersona;
        this.nombrelegal = nombrelegal;
        this.cidioma = cidioma;
        this.ctipoidentificacion = ctipoidentificacion;
        this.identificacion = identificacion;
    }

    public TpersonKey getPk() {
        return pk;
    }

    /**
     * JPA does not allow changing the primary key of a managed entity, so assign the key before
     * the entity is persisted.
     */
    public void setPk(TpersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCtipopersona() {
        return ctipopersona;
    }

    public void setCtipopersona(String ctipopersona) {
        this.ctipopersona = ctipopersona;
    }

    public String getNombrelegal() {
        return nombrelegal;
    }

    public void setNombrelegal(String nombrelegal) {
        this.nombrelegal = nombrelegal;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public String getCtipoidentificacion() {
        return ctipoidentificacion;
    }

    public void setCtipoidentificacion(String ctipoidentificacion) {
        this.ctipoidentificacion = ctipoidentificacion;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    /**
     * identificacion is stored as given, and this class keeps no rule tying its format to
     * ctipoidentificacion.
     */
    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public String getCestatuspersona() {
        return cestatuspersona;
    }

    public void setCestatuspersona(String cestatuspersona) {
        this.cestatuspersona = cestatuspersona;
    }

    public Integer getCoficina_ingreso() {
        return coficina_ingreso;
    }

    public void setCoficina_ingreso(Integer coficina_ingreso) {
        this.coficina_ingreso = coficina_ingreso;
    }

    public Integer getCsucursal_ingreso() {
        return csucursal_ingreso;
    }

    public void setCsucursal_ingreso(Integer csucursal_ingreso) {
        this.csucursal_ingreso = csucursal_ingreso;
    }

    public String getCusuario_oficialpersona() {
        return cusuario_oficialpersona;
    }

    public void setCusuario_oficialpersona(String cusuario_oficialpersona) {
        this.cusuario_oficialpersona = cusuario_oficialpersona;
    }

    public String getMastergrupo() {
        return mastergrupo;
    }

    public void setMastergrupo(String mastergrupo) {
        this.mastergrupo = mastergrupo;
    }

    public String getEstadogrupo() {
        return estadogrupo;
    }

    public void setEstadogrupo(String estadogrupo) {
        this.estadogrupo = estadogrupo;
    }

    public String getNombresolicita() {
        return nombresolicita;
    }

    public void setNombresolicita(String nombresolicita) {
        this.nombresolicita = nombresolicita;
    }

    public String getCactividad() {
        return cactividad;
    }

    public void setCactividad(String cactividad) {
        this.cactividad = cactividad;
    }

    public String getCpais() {
        return cpais;
    }

    public void setCpais(String cpais) {
        this.cpais = cpais;
    }

    public String getCrazonapertura_finalidad() {
        return crazonapertura_finalidad;
    }

    public void setCrazonapertura_finalidad(String crazonapertura_finalidad) {
        this.crazonapertura_finalidad = crazonapertura_finalidad;
    }

    public Timestamp getFingreso() {
        return fingreso;
    }

    public void setFingreso(Timestamp fingreso) {
        this.fingreso = fingreso;
    }

    public String getCsectoreconomico() {
        return csectoreconomico;
    }

    public void setCsectoreconomico(String csectoreconomico) {
        this.csectoreconomico = csectoreconomico;
    }

    public String getNombrepreferido() {
        return nombrepreferido;
    }

    public void setNombrepreferido(String nombrepreferido) {
        this.nombrepreferido = nombrepreferido;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getCtiposegmento() {
        return ctiposegmento;
    }

    public void setCtiposegmento(String ctiposegmento) {
        this.ctiposegmento = ctiposegmento;
    }

    public String getCcategoriatrato() {
        return ccategoriatrato;
    }

    public void setCcategoriatrato(String ccategoriatrato) {
        this.ccategoriatrato = ccategoriatrato;
    }

    public String getCresidencia() {
        return cresidencia;
    }

    public void setCresidencia(String cresidencia) {
        this.cresidencia = cresidencia;
    }

    public String getCrazonapertura() {
        return crazonapertura;
    }

    public void setCrazonapertura(String crazonapertura) {
        this.crazonapertura = crazonapertura;
    }

    public String getCodigoactividad() {
        return codigoactividad;
    }

    public void setCodigoactividad(String codigoactividad) {
        this.codigoactividad = codigoactividad;
    }

    public String getCodigoactividad_secundaria() {
        return codigoactividad_secundaria;
    }

    public void setCodigoactividad_secundaria(String codigoactividad_secundaria) {
        this.codigoactividad_secundaria = codigoactividad_secundaria;
    }

    public String getCodigoindustria() {
        return codigoindustria;
    }

    public void setCodigoindustria(String codigoindustria) {
        this.codigoindustria = codigoindustria;
    }

    public String getCodigoindustria_secundaria() {
        return codigoindustria_secundaria;
    }

    public void setCodigoindustria_secundaria(String codigoindustria_secundaria) {
        this.codigoindustria_secundaria = codigoindustria_secundaria;
    }

    public String getCodigosector() {
        return codigosector;
    }

    public void setCodigosector(String codigosector) {
        this.codigosector = codigosector;
    }

    public String getCodigosector_secundario() {
        return codigosector_secundario;
    }

    public void setCodigosector_secundario(String codigosector_secundario) {
        this.codigosector_secundario = codigosector_secundario;
    }
}
