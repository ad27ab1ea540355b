/*
 * JPA entity for table TLISTASCONTROL holding one descripcion column beside its composite key;
 * because cidioma is part of that key, the same clistacontrol can have one row per cidioma and
 * fhasta pair.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TLISTASCONTROL. */
@Entity
@Table(name = "TLISTASCONTROL")
public class Tcontrollists implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcontrollistsKey pk;

    private String descripcion;

    public Tcontrollists() {
    }

    public TcontrollistsKey getPk() {
        return pk;
    }

    public void setPk(TcontrollistsKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
