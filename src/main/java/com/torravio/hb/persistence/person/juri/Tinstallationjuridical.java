/*
 * JPA entity for TJURIDICOINSTALACIONES, a legal person's installations. It maps no column beyond
 * the embedded key of cpersona and sjuridicoinstalacion, so a row carries only its identity.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Legal person's installations: table TJURIDICOINSTALACIONES. */
@Entity
@Table(name = "TJURIDICOINSTALACIONES")
public class Tinstallationjuridical implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TinstallationjuridicalKey pk;

    public Tinstallationjuridical() {
    }

    public TinstallationjuridicalKey getPk() {
        return pk;
    }

    public void setPk(TinstallationjuridicalKey pk) {
        this.pk = pk;
    }
}
