/*
 * JPA entity whose primary key is the two-field TactivityidKey embedded through pk, with one
 * codigosector value per key.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TACTIVIDADESID. */
@Entity
@Table(name = "TACTIVIDADESID")
public class Tactivityid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TactivityidKey pk;

    private String codigosector;

    public Tactivityid() {
    }

    public TactivityidKey getPk() {
        return pk;
    }

    public void setPk(TactivityidKey pk) {
        this.pk = pk;
    }

    public String getCodigosector() {
        return codigosector;
    }

    public void setCodigosector(String codigosector) {
        this.codigosector = codigosector;
    }
}
