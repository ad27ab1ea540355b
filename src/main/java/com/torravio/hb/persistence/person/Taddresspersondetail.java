/*
 * JPA entity keyed by the four-field TaddresspersondetailKey, which repeats cpersona and
 * numerodireccion from TaddresspersonKey and adds sdirecciondetalle, so several of these rows can
 * share one cpersona and numerodireccion pair.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONADIRECCIONESDETALLE. */
@Entity
@Table(name = "TPERSONADIRECCIONESDETALLE")
public class Taddresspersondetail implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaddresspersondetailKey pk;

    private Timestamp fdesde;
    /**
     * An Integer code, while the related Taddressperson keeps inmueble as a String, so values
     * cannot be moved between the two without conversion.
     */
    private Integer ctipoinmueble;
    private String observaciones;

    public Taddresspersondetail() {
    }

    /**
     * Leaves observaciones null; set it separately if the column should receive a value.
     */
    public Taddresspersondetail(TaddresspersondetailKey pk, Timestamp fdesde, Integer ctipoinmueble) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.ctipoinmueble = ctipoinmueble;
    }

    public TaddresspersondetailKey getPk() {
        return pk;
    }

    public void setPk(TaddresspersondetailKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Integer getCtipoinmueble() {
        return ctipoinmueble;
    }

    public void setCtipoinmueble(Integer ctipoinmueble) {
        this.ctipoinmueble = ctipoinmueble;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }
}
