/*
 * Maps a TPLANTILLAINDICES row whose every mapped column belongs to the embedded
 * TindextemplateKey, so the entity carries no data besides its identity.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Lines of a report template: table TPLANTILLAINDICES. */
@Entity
@Table(name = "TPLANTILLAINDICES")
public class Tindextemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TindextemplateKey pk;

    public Tindextemplate() {
    }

    public TindextemplateKey getPk() {
        return pk;
    }

    public void setPk(TindextemplateKey pk) {
        this.pk = pk;
    }
}
