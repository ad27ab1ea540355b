/*
 * Maps table TFUENTESINGRESOID as a JPA entity keyed by one String column, with origeningreso as
 * its only other value.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Entity of table TFUENTESINGRESOID. */
@Entity
@Table(name = "TFUENTESINGRESOID")
public class Tincomesourceid implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CFUENTEINGRESO")
    private String pk;

    private String origeningreso;

    public Tincomesourceid() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getOrigeningreso() {
        return origeningreso;
    }

    public void setOrigeningreso(String origeningreso) {
        this.origeningreso = origeningreso;
    }
}
