/*
 * JPA entity for table TPERSONACALIFICACION, identified by the embedded TqualificationpersonKey
 * and holding fdesde, calificacion and cusuario. It can be built empty for JPA loading, or with
 * the key, fdesde and calificacion, which leaves cusuario null until setCusuario is called.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONACALIFICACION. */
@Entity
@Table(name = "TPERSONACALIFICACION")
public class Tqualificationperson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Placing the id on a field gives the entity field access, so JPA reads these fields directly
     * and the getters and setters play no part in the mapping.
     */
    @EmbeddedId
    private TqualificationpersonKey pk;

    private Timestamp fdesde;
    private String calificacion;
    private String cusuario;

    public Tqualificationperson() {
    }

    public Tqualificationperson(TqualificationpersonKey pk, Timestamp fdesde, String calificacion) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.calificacion = calificacion;
    }

    public TqualificationpersonKey getPk() {
        return pk;
    }

    public void setPk(TqualificationpersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCalificacion() {
        return calificacion;
    }

    public void setCalificacion(String calificacion) {
        this.calificacion = calificacion;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }
}
