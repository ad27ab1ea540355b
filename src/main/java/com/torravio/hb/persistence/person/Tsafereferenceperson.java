/*
 * JPA entity for table TPERSONAREFERENCIASSEGUROS. Its only mapped state is the embedded
 * TsafereferencepersonKey, so every mapped column belongs to that key.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONAREFERENCIASSEGUROS. */
@Entity
@Table(name = "TPERSONAREFERENCIASSEGUROS")
public class Tsafereferenceperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsafereferencepersonKey pk;

    public Tsafereferenceperson() {
    }

    public TsafereferencepersonKey getPk() {
        return pk;
    }

    public void setPk(TsafereferencepersonKey pk) {
        this.pk = pk;
    }
}
