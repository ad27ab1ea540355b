/*
 * Maps TCUENTAFIRMANTES rows. TsignatoryaccountKey pairs ccuenta and cpersona with fhasta, and
 * estatusfirma is the one non-key column.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Signatories of accounts: table TCUENTAFIRMANTES. */
@Entity
@Table(name = "TCUENTAFIRMANTES")
public class Tsignatoryaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsignatoryaccountKey pk;
    /**
     * A plain String column named by default from the field; this class checks none of its values.
     */
    private String estatusfirma;

    public Tsignatoryaccount() {
    }

    public TsignatoryaccountKey getPk() {
        return pk;
    }

    public void setPk(TsignatoryaccountKey pk) {
        this.pk = pk;
    }

    public String getEstatusfirma() {
        return estatusfirma;
    }

    public void setEstatusfirma(String estatusfirma) {
        this.estatusfirma = estatusfirma;
    }
}
