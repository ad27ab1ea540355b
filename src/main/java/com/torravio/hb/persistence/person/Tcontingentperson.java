/*
 * JPA entity for table TPERSONACONTINGENTES whose only state is its embedded composite key; with
 * no all-arguments constructor, a row is built with the no-arg constructor and setPk.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONACONTINGENTES. */
@Entity
@Table(name = "TPERSONACONTINGENTES")
public class Tcontingentperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcontingentpersonKey pk;

    public Tcontingentperson() {
    }

    public TcontingentpersonKey getPk() {
        return pk;
    }

    public void setPk(TcontingentpersonKey pk) {
        this.pk = pk;
    }
}
