/*
 * JPA entity with one row per CINDIVIDUO value, held in pk, plus a single nombreindividuo column.
 */
package com.torravio.hb.persistence.ofac;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** OFAC SDN list: table TOFACSDN. */
@Entity
@Table(name = "TOFACSDN")
public class Tofacsdn implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CINDIVIDUO")
    private Long pk;
    private String nombreindividuo;

    public Tofacsdn() {
    }

    public Long getPk() {
        return pk;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public String getNombreindividuo() {
        return nombreindividuo;
    }

    public void setNombreindividuo(String nombreindividuo) {
        this.nombreindividuo = nombreindividuo;
    }
}
