/*
 * JPA entity for table TPERSONAFIRMAS. Its only mapped state is the embedded TsignaturepersonKey,
 * so creating a row means building a key and passing it to setPk.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONAFIRMAS. */
@Entity
@Table(name = "TPERSONAFIRMAS")
public class Tsignatureperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsignaturepersonKey pk;

    public Tsignatureperson() {
    }

    public TsignaturepersonKey getPk() {
        return pk;
    }

    public void setPk(TsignaturepersonKey pk) {
        this.pk = pk;
    }
}
