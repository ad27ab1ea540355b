/*
 * JPA entity for table TPERSONAESTATUSECONOMICO with a two-field composite key and two columns,
 * fdesde and cestatuseconomico. Rows are told apart only by cpersona and the key's fhasta, so one
 * person can have several rows only when their fhasta values differ.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONAESTATUSECONOMICO. */
@Entity
@Table(name = "TPERSONAESTATUSECONOMICO")
public class Teconomicstatusperson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The no-arg constructor leaves this null; set it with setPk before persisting.
     */
    @EmbeddedId
    private TeconomicstatuspersonKey pk;

    private Timestamp fdesde;
    private String cestatuseconomico;

    public Teconomicstatusperson() {
    }

    public TeconomicstatuspersonKey getPk() {
        return pk;
    }

    public void setPk(TeconomicstatuspersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCestatuseconomico() {
        return cestatuseconomico;
    }

    public void setCestatuseconomico(String cestatuseconomico) {
        this.cestatuseconomico = cestatuseconomico;
    }
}
