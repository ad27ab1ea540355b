/*
 * Maps table TTIPOSIDENTIFICACIONID as a JPA entity with a single-column String key and one
 * codigoidentificacion value, so it needs no separate key class.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Entity of table TTIPOSIDENTIFICACIONID. */
@Entity
@Table(name = "TTIPOSIDENTIFICACIONID")
public class Tidentificationtypesid implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The Java field is pk but the column is CTIPOIDENTIFICACION. JPQL queries must use pk, while
     * native SQL uses the column name.
     */
    @Id
    @Column(name = "CTIPOIDENTIFICACION")
    private String pk;

    private String codigoidentificacion;

    public Tidentificationtypesid() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getCodigoidentificacion() {
        return codigoidentificacion;
    }

    public void setCodigoidentificacion(String codigoidentificacion) {
        this.codigoidentificacion = codigoidentificacion;
    }
}
