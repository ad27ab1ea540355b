/*
 * Maps TTIPOSBIENSITUACIONFINANCIERA rows whose only persistent field is the embedded key of
 * ctipobien and ctipoingresoegreso, so each row is just a pairing of those two codes.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Asset types per income/expense type: table TTIPOSBIENSITUACIONFINANCIERA. */
@Entity
@Table(name = "TTIPOSBIENSITUACIONFINANCIERA")
public class Tbenefittypefinancialsituation implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbenefittypefinancialsituationKey pk;

    public Tbenefittypefinancialsituation() {
    }

    public TbenefittypefinancialsituationKey getPk() {
        return pk;
    }

    public void setPk(TbenefittypefinancialsituationKey pk) {
        this.pk = pk;
    }
}
