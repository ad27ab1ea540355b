/*
 * Maps one row of TUSUARIOS as a JPA entity with an embedded TuserKey as identity and three plain
 * columns. Field access applies because @EmbeddedId is on a field.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Users: table TUSUARIOS. */
@Entity
@Table(name = "TUSUARIOS")
public class Tuser implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TuserKey pk;
    /**
     * cpersona sits outside the embedded key here. It is an ordinary column that an update may
     * change, and this mapping does not make it unique.
     */
    private Integer cpersona;
    private String ctipousuario;
    private String cestatususuario;

    public Tuser() {
    }

    public TuserKey getPk() {
        return pk;
    }

    public void setPk(TuserKey pk) {
        this.pk = pk;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public String getCtipousuario() {
        return ctipousuario;
    }

    public void setCtipousuario(String ctipousuario) {
        this.ctipousuario = ctipousuario;
    }

    public String getCestatususuario() {
        return cestatususuario;
    }

    public void setCestatususuario(String cestatususuario) {
        this.cestatususuario = cestatususuario;
    }
}
