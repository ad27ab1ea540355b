/*
 * JPA entity for TJURIDICOESTADOSFINANCIEROS, a legal person's financial statements. Its only
 * mapped state is the embedded key of cpersona and sestadofinanciero; this class maps no other
 * column.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Legal person's financial statements: table TJURIDICOESTADOSFINANCIEROS. */
@Entity
@Table(name = "TJURIDICOESTADOSFINANCIEROS")
public class Tfinancialstatejuridical implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TfinancialstatejuridicalKey pk;

    public Tfinancialstatejuridical() {
    }

    public TfinancialstatejuridicalKey getPk() {
        return pk;
    }

    public void setPk(TfinancialstatejuridicalKey pk) {
        this.pk = pk;
    }
}
