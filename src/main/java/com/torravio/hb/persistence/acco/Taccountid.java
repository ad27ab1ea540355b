/*
 * Maps TCUENTAID with a single-column identifier: the field pk holds the CCUENTA value. The entity
 * has no other persistent state, so it needs no separate key class.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Account ids: table TCUENTAID. */
@Entity
@Table(name = "TCUENTAID")
public class Taccountid implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CCUENTA")
    private String pk;

    public Taccountid() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }
}
