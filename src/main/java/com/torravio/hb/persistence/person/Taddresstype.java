/*
 * JPA entity that maps a ctipodireccion code and fhasta, held together in TaddresstypeKey, to one
 * descripcion string.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TTIPOSDIRECCION. */
@Entity
@Table(name = "TTIPOSDIRECCION")
public class Taddresstype implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Because fhasta is part of the key, several rows may share one ctipodireccion, and finding
     * them by ctipodireccion alone needs a query rather than find().
     */
    @EmbeddedId
    private TaddresstypeKey pk;

    private String descripcion;

    public Taddresstype() {
    }

    public TaddresstypeKey getPk() {
        return pk;
    }

    public void setPk(TaddresstypeKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
