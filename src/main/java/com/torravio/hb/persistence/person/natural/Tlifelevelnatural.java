/*
 * Maps one row of TNATURALNIVELVIDA as a JPA entity holding an embedded key and one String column,
 * ctipohabitacion. JPA uses field access because @EmbeddedId annotates a field, and it needs the
 * no-argument constructor to instantiate loaded rows.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Natural person's standard of living: table TNATURALNIVELVIDA. */
@Entity
@Table(name = "TNATURALNIVELVIDA")
public class Tlifelevelnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TlifelevelnaturalKey pk;

    private String ctipohabitacion;

    public Tlifelevelnatural() {
    }

    public TlifelevelnaturalKey getPk() {
        return pk;
    }

    public void setPk(TlifelevelnaturalKey pk) {
        this.pk = pk;
    }

    public String getCtipohabitacion() {
        return ctipohabitacion;
    }

    public void setCtipohabitacion(String ctipohabitacion) {
        this.ctipohabitacion = ctipohabitacion;
    }
}
