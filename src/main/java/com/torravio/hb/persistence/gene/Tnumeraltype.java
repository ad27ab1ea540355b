/*
 * Maps one TTIPOSNUMERAL row as a JPA entity identified by the embedded TnumeraltypeKey of
 * ctiponumeral and fhasta. descripcion is its single data column.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Numeral types of addresses: table TTIPOSNUMERAL. */
@Entity
@Table(name = "TTIPOSNUMERAL")
public class Tnumeraltype implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Must be filled before the entity is persisted, since no id generation is declared.
     */
    @EmbeddedId
    private TnumeraltypeKey pk;
    private String descripcion;

    public Tnumeraltype() {
    }

    public TnumeraltypeKey getPk() {
        return pk;
    }

    public void setPk(TnumeraltypeKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
