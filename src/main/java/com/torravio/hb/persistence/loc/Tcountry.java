/*
 * JPA entity for TPAISES that pairs a TcountryKey with a descripcion.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Countries: table TPAISES. */
@Entity
@Table(name = "TPAISES")
public class Tcountry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key joins cpais with fhasta, so one cpais can have several rows that differ only in
     * fhasta.
     */
    @EmbeddedId
    private TcountryKey pk;
    private String descripcion;

    public Tcountry() {
    }

    public TcountryKey getPk() {
        return pk;
    }

    public void setPk(TcountryKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
