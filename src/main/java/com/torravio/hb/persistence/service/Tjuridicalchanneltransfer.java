/*
 * Entity for table TJURIDICOCANALESTRANSFERENCIA. Its four-part key is held in
 * TjuridicalchanneltransferKey, and a single start timestamp, fdesde, sits beside it. Because the
 * key carries an end timestamp and the row a start one, each row records a bounded period for the
 * key's other three values.
 */
package com.torravio.hb.persistence.service;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Transfer channels of a bank: table TJURIDICOCANALESTRANSFERENCIA. */
@Entity
@Table(name = "TJURIDICOCANALESTRANSFERENCIA")
public class Tjuridicalchanneltransfer implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TjuridicalchanneltransferKey pk;
    private Timestamp fdesde;

    public Tjuridicalchanneltransfer() {
    }

    /**
     * Convenience constructor that sets both fields at once. The key object is stored as given,
     * not copied.
     */
    public Tjuridicalchanneltransfer(TjuridicalchanneltransferKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TjuridicalchanneltransferKey getPk() {
        return pk;
    }

    public void setPk(TjuridicalchanneltransferKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }
}
