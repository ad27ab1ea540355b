/*
 * JPA entity for TTIPOSINSTITUCION. Its only mapped state is the embedded key of ctipoinstitucion
 * and fhasta, so the same ctipoinstitucion can appear once per fhasta.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Institution types: table TTIPOSINSTITUCION. */
@Entity
@Table(name = "TTIPOSINSTITUCION")
public class Tinstitutiontype implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TinstitutiontypeKey pk;

    public Tinstitutiontype() {
    }

    public TinstitutiontypeKey getPk() {
        return pk;
    }

    public void setPk(TinstitutiontypeKey pk) {
        this.pk = pk;
    }
}
