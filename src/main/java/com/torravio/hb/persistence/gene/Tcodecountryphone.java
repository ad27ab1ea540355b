/*
 * Maps TPAISCODIGOSTELEFONO rows that hold nothing beyond their embedded TcodecountryphoneKey, so
 * adding or removing a row is all this entity can express.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Phone codes per city: table TPAISCODIGOSTELEFONO. */
@Entity
@Table(name = "TPAISCODIGOSTELEFONO")
public class Tcodecountryphone implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcodecountryphoneKey pk;

    public Tcodecountryphone() {
    }

    public TcodecountryphoneKey getPk() {
        return pk;
    }

    public void setPk(TcodecountryphoneKey pk) {
        this.pk = pk;
    }
}
