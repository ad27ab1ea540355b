/*
 * JPA entity for TOFACLOGACIERTOS. Each row, keyed by a TofaclogsuccessKey, records cindividuo,
 * cpersona, identificacion, cidentidadalterna, a porcentaje and a proceso string.
 */
package com.torravio.hb.persistence.ofac;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Hits of the OFAC batch check: table TOFACLOGACIERTOS. */
@Entity
@Table(name = "TOFACLOGACIERTOS")
public class Tofaclogsuccess implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Identity lives entirely in TofaclogsuccessKey, whose equals and hashCode decide when two
     * rows are the same.
     */
    @EmbeddedId
    private TofaclogsuccessKey pk;
    /**
     * cindividuo and cidentidadalterna are Long while cpersona is Integer, so cpersona cannot hold
     * values outside the int range.
     */
    private Long cindividuo;
    private Integer cpersona;
    private String identificacion;
    private Long cidentidadalterna;
    /**
     * BigDecimal keeps the exact decimal scale read from the column. Compare values with
     * compareTo, because BigDecimal.equals treats 90.0 and 90.00 as different.
     */
    private BigDecimal porcentaje;
    private String proceso;

    public Tofaclogsuccess() {
    }

    public TofaclogsuccessKey getPk() {
        return pk;
    }

    public void setPk(TofaclogsuccessKey pk) {
        this.pk = pk;
    }

    public Long getCindividuo() {
        return cindividuo;
    }

    public void setCindividuo(Long cindividuo) {
        this.cindividuo = cindividuo;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public Long getCidentidadalterna() {
        return cidentidadalterna;
    }

    public void setCidentidadalterna(Long cidentidadalterna) {
        this.cidentidadalterna = cidentidadalterna;
    }

    public BigDecimal getPorcentaje() {
        return porcentaje;
    }

    public void setPorcentaje(BigDecimal porcentaje) {
        this.porcentaje = porcentaje;
    }

    public String getProceso() {
        return proceso;
    }

    public void setProceso(String proceso) {
        this.proceso = proceso;
    }
}
