/*
 * JPA entity for table TPERSONACALIFICACIONRIESGO whose only column outside the embedded
 * TriskqualifierpersonKey is the Timestamp fdesde. It can be built empty for JPA or with both
 * values at once.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONACALIFICACIONRIESGO. */
@Entity
@Table(name = "TPERSONACALIFICACIONRIESGO")
public class Triskqualifierperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TriskqualifierpersonKey pk;

    /**
     * This is the sole non-key column, so the rest of a row's data lives in its key.
     */
    private Timestamp fdesde;

    public Triskqualifierperson() {
    }

    public Triskqualifierperson(TriskqualifierpersonKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TriskqualifierpersonKey getPk() {
        return pk;
    }

    public void setPk(TriskqualifierpersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }
}
