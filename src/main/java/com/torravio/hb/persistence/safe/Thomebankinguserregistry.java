/*
 * Maps one row of TREGISTROUSUARIOSHOMEBANKING as a JPA entity with an embedded
 * ThomebankinguserregistryKey and two String columns, cusuario_ibanking and
 * cestatusregistrohomebank. Neither String is part of the key, so changing one updates the same
 * row.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Home banking user registrations: table TREGISTROUSUARIOSHOMEBANKING. */
@Entity
@Table(name = "TREGISTROUSUARIOSHOMEBANKING")
public class Thomebankinguserregistry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key holds only cpersona and fhasta, so a person can have one row for each fhasta value.
     */
    @EmbeddedId
    private ThomebankinguserregistryKey pk;
    private String cusuario_ibanking;
    private String cestatusregistrohomebank;

    public Thomebankinguserregistry() {
    }

    public ThomebankinguserregistryKey getPk() {
        return pk;
    }

    public void setPk(ThomebankinguserregistryKey pk) {
        this.pk = pk;
    }

    public String getCusuario_ibanking() {
        return cusuario_ibanking;
    }

    public void setCusuario_ibanking(String cusuario_ibanking) {
        this.cusuario_ibanking = cusuario_ibanking;
    }

    public String getCestatusregistrohomebank() {
        return cestatusregistrohomebank;
    }

    public void setCestatusregistrohomebank(String cestatusregistrohomebank) {
        this.cestatusregistrohomebank = cestatusregistrohomebank;
    }
}
