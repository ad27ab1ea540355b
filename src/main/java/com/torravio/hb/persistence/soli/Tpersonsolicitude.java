/*
 * Entity for table TSOLICITUDPERSONAS, identified by TpersonsolicitudeKey (a Long, an Integer and
 * an end timestamp). Its one extra String column, crelacionproducto, is mapped to a column of the
 * same name by default naming.
 */
package com.torravio.hb.persistence.soli;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Persons of a solicitude: table TSOLICITUDPERSONAS. */
@Entity
@Table(name = "TSOLICITUDPERSONAS")
public class Tpersonsolicitude implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersonsolicitudeKey pk;
    private String crelacionproducto;

    public Tpersonsolicitude() {
    }

    public TpersonsolicitudeKey getPk() {
        return pk;
    }

    public void setPk(TpersonsolicitudeKey pk) {
        this.pk = pk;
    }

    public String getCrelacionproducto() {
        return crelacionproducto;
    }

    public void setCrelacionproducto(String crelacionproducto) {
        this.crelacionproducto = crelacionproducto;
    }
}
