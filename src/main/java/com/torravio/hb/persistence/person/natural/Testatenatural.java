/*
 * Maps one row of TNATURALINMUEBLES as a JPA entity: TestatenaturalKey supplies the identity, and
 * the other sixteen fields are plain columns. Because @EmbeddedId is on a field, JPA reads and
 * writes these fields directly. Each getter returns one field and each setter replaces one field,
 * so any check on values must happen in the code that fills the entity.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Natural person's real estate: table TNATURALINMUEBLES. */
@Entity
@Table(name = "TNATURALINMUEBLES")
public class Testatenatural implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Must be set before persisting, since no generator is declared and JPA cannot store the
     * entity without a primary key.
     */
    @EmbeddedId
    private TestatenaturalKey pk;

    /**
     * fdesde lives outside the key while fhasta lives inside TestatenaturalKey. Changing fdesde
     * updates the row in place, but a different fhasta names a different row.
     */
    private Timestamp fdesde;
    /**
     * avaluo, montohipoteca, saldohipoteca and valorsitio are independent BigDecimal columns.
     * Nothing here derives one from another or checks their sign or scale.
     */
    private BigDecimal avaluo;
    private String cbarrio;
    private String cciudad;
    private String cpais;
    /**
     * Under JPA's default mapping, the column name equals the field name, underscore included. The
     * boxed Integer lets the column be null, which a primitive int could not hold.
     */
    private Integer cpersona_poseedorhipoteca;
    private String cprovincia;
    private Integer ctipoinmueble;
    /**
     * favaluo is a java.sql.Date, which carries a day only, unlike the Timestamp fields fdesde and
     * fhasta, which also carry a time.
     */
    private Date favaluo;
    private String hipotecadoa;
    private BigDecimal montohipoteca;
    private String negocio;
    private String observaciones;
    private BigDecimal saldohipoteca;
    private String ubicacion;
    private BigDecimal valorsitio;

    public Testatenatural() {
    }

    public TestatenaturalKey getPk() {
        return pk;
    }

    public void setPk(TestatenaturalKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public BigDecimal getAvaluo() {
        return avaluo;
    }

    public void setAvaluo(BigDecimal avaluo) {
        this.avaluo = avaluo;
    }

    public String getCbarrio() {
        return cbarrio;
    }

    public void setCbarrio(String cbarrio) {
        this.cbarrio = cbarrio;
    }

    public String getCciudad() {
        return cciudad;
    }

    public void setCciudad(String cciudad) {
        this.cciudad = cciudad;
    }

    public String getCpais() {
        return cpais;
    }

    public void setCpais(String cpais) {
        this.cpais = cpais;
    }

    public Integer getCpersona_poseedorhipoteca() {
        return cpersona_poseedorhipoteca;
    }

    public void setCpersona_poseedorhipoteca(Integer cpersona_poseedorhipoteca) {
        this.cpersona_poseedorhipoteca = cpersona_poseedorhipoteca;
    }

    public String getCprovincia() {
        return cprovincia;
    }

    public void setCprovincia(String cprovincia) {
        this.cprovincia = cprovincia;
    }

    public Integer getCtipoinmueble() {
        return ctipoinmueble;
    }

    public void setCtipoinmueble(Integer ctipoinmueble) {
        this.ctipoinmueble = ctipoinmueble;
    }

    public Date getFavaluo() {
        return favaluo;
    }

    public void setFavaluo(Date favaluo) {
        this.favaluo = favaluo;
    }

    public String getHipotecadoa() {
        return hipotecadoa;
    }

    public void setHipotecadoa(String hipotecadoa) {
        this.hipotecadoa = hipotecadoa;
    }

    public BigDecimal getMontohipoteca() {
        return montohipoteca;
    }

    public void setMontohipoteca(BigDecimal montohipoteca) {
        this.montohipoteca = montohipoteca;
    }

    public String getNegocio() {
        return negocio;
    }

    public void setNegocio(String negocio) {
        this.negocio = negocio;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public BigDecimal getSaldohipoteca() {
        return saldohipoteca;
    }

    public void setSaldohipoteca(BigDecimal saldohipoteca) {
        this.saldohipoteca = saldohipoteca;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    public BigDecimal getValorsitio() {
        return valorsitio;
    }

    public void setValorsitio(BigDecimal valorsitio) {
        this.valorsitio = valorsitio;
    }
}
