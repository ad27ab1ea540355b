/*
 * An entity for table TOFICIALESCUENTAID whose only mapped state is the embedded key pk, so each
 * row is identified and described entirely by that key's columns.
 */
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Account officers per product: table TOFICIALESCUENTAID. */
@Entity
@Table(name = "TOFICIALESCUENTAID")
public class Taccountoficerid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountoficeridKey pk;

    /**
     * Hibernate instantiates the entity through this constructor; pk stays null until setPk is
     * called.
     */
    public Taccountoficerid() {
    }

    public TaccountoficeridKey getPk() {
        return pk;
    }

    public void setPk(TaccountoficeridKey pk) {
        this.pk = pk;
    }
}
