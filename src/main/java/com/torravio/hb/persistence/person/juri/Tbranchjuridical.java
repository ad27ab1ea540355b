/*
 * JPA entity for TJURIDICOSUCURSALES, a legal person's branches. Its only mapped state is the
 * embedded TbranchjuridicalKey, so a row is defined entirely by cpersona and sjuridicosucursal.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Legal person's branches: table TJURIDICOSUCURSALES. */
@Entity
@Table(name = "TJURIDICOSUCURSALES")
public class Tbranchjuridical implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbranchjuridicalKey pk;

    public Tbranchjuridical() {
    }

    public TbranchjuridicalKey getPk() {
        return pk;
    }

    public void setPk(TbranchjuridicalKey pk) {
        this.pk = pk;
    }
}
