/*
 * Maps one TCODIGOSPLANTILLAREPORTESID row as a JPA entity whose only mapped state is the
 * TreportstempletecodesidKey of cpersona_compania and cplantillareporte, without the fhasta that
 * Treportstempletecodes has in its key.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Report template ids per company: table TCODIGOSPLANTILLAREPORTESID. */
@Entity
@Table(name = "TCODIGOSPLANTILLAREPORTESID")
public class Treportstempletecodesid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TreportstempletecodesidKey pk;

    public Treportstempletecodesid() {
    }

    /**
     * Stores the given key as is, so passing null leaves the entity without an id.
     */
    public Treportstempletecodesid(TreportstempletecodesidKey pk) {
        this.pk = pk;
    }

    public TreportstempletecodesidKey getPk() {
        return pk;
    }

    public void setPk(TreportstempletecodesidKey pk) {
        this.pk = pk;
    }
}
