/*
 * JPA entity for table TESTATUSPERSONA, pairing the embedded TpersonstatusKey with one descripcion
 * column exposed only through a getter and a setter.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TESTATUSPERSONA. */
@Entity
@Table(name = "TESTATUSPERSONA")
public class Tpersonstatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The embedded key holds the whole primary key, so descripcion is the only column that can
     * change without changing row identity.
     */
    @EmbeddedId
    private TpersonstatusKey pk;

    private String descripcion;

    public Tpersonstatus() {
    }

    public TpersonstatusKey getPk() {
        return pk;
    }

    public void setPk(TpersonstatusKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
