/*
 * JPA entity whose only state is its embedded TblockedidsKey, so each row is just a cedula and
 * fproceso pair and the row's existence is the whole record.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TCEDULASBLOQUEADAS. */
@Entity
@Table(name = "TCEDULASBLOQUEADAS")
public class Tblockedids implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TblockedidsKey pk;

    public Tblockedids() {
    }

    public TblockedidsKey getPk() {
        return pk;
    }

    public void setPk(TblockedidsKey pk) {
        this.pk = pk;
    }
}
