/*
 * JPA entity for table TTIPOSDOCUMENTOPERSONA, pairing the embedded TpersondocumentypeKey with a
 * single descripcion column; it carries no logic beyond getters and setters.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TTIPOSDOCUMENTOPERSONA. */
@Entity
@Table(name = "TTIPOSDOCUMENTOPERSONA")
public class Tpersondocumentype implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersondocumentypeKey pk;

    /**
     * Mapped by JPA default to a column of the same name, since no column annotation overrides it.
     */
    private String descripcion;

    public Tpersondocumentype() {
    }

    public TpersondocumentypeKey getPk() {
        return pk;
    }

    public void setPk(TpersondocumentypeKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
