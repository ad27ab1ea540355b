/*
 * Maps TJURIDICOPRODUCTOS rows to an entity whose only mapped state is its composite key, so the
 * embedded pk is both the identity and the whole content of each instance.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Legal person's products: table TJURIDICOPRODUCTOS. */
@Entity
@Table(name = "TJURIDICOPRODUCTOS")
public class Tproductjuridical implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TproductjuridicalKey pk;

    public Tproductjuridical() {
    }

    public TproductjuridicalKey getPk() {
        return pk;
    }

    public void setPk(TproductjuridicalKey pk) {
        this.pk = pk;
    }
}
