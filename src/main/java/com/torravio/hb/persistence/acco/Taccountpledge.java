/*
 * Maps TCUENTASPIGNORADAS rows. The entity declares no field besides its embedded
 * TaccountpledgeKey, so reading or writing a row touches only the key's values.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Pledges of an account: table TCUENTASPIGNORADAS. */
@Entity
@Table(name = "TCUENTASPIGNORADAS")
public class Taccountpledge implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountpledgeKey pk;

    public Taccountpledge() {
    }

    public TaccountpledgeKey getPk() {
        return pk;
    }

    public void setPk(TaccountpledgeKey pk) {
        this.pk = pk;
    }
}
