/*
 * Maps a TCASILLEROSFORMULARIOS row as a JPA entity whose only mapped state is its five-part
 * TlockersformsKey, so the row exists purely as an identity.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Boxes of the SRI forms per language: table TCASILLEROSFORMULARIOS. */
@Entity
@Table(name = "TCASILLEROSFORMULARIOS")
public class Tlockersforms implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TlockersformsKey pk;

    public Tlockersforms() {
    }

    public TlockersformsKey getPk() {
        return pk;
    }

    public void setPk(TlockersformsKey pk) {
        this.pk = pk;
    }
}
