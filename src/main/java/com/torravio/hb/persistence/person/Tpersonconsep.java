/*
 * JPA entity for table TPERSONACONSEP. Its row identity lies wholly in the embedded
 * TpersonconsepKey, and its only other columns are the strings nombres and apellidos, reached
 * through plain getters and setters.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONACONSEP. */
@Entity
@Table(name = "TPERSONACONSEP")
public class Tpersonconsep implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersonconsepKey pk;

    private String nombres;
    private String apellidos;

    /**
     * JPA uses this no-argument constructor when loading rows; the key must be set through setPk
     * before persisting.
     */
    public Tpersonconsep() {
    }

    public TpersonconsepKey getPk() {
        return pk;
    }

    public void setPk(TpersonconsepKey pk) {
        this.pk = pk;
    }

    public String getNombres() {
        return nombres;
    }

    public void setNombres(String nombres) {
        this.nombres = nombres;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }
}
