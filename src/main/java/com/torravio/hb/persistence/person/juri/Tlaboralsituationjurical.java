/*
 * JPA entity for TJURIDICOSITUACIONLABORAL that records, for each TlaboralsituationjuricalKey, a
 * cantidadempleados count and an fdesde timestamp.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Legal person's staff by position: table TJURIDICOSITUACIONLABORAL. */
@Entity
@Table(name = "TJURIDICOSITUACIONLABORAL")
public class Tlaboralsituationjurical implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TlaboralsituationjuricalKey pk;

    /**
     * fdesde is a Timestamp with time of day and is kept outside the embedded key.
     */
    private Timestamp fdesde;
    /**
     * cantidadempleados is an Integer, so null means unset rather than zero, and nothing here
     * rejects negative counts.
     */
    private Integer cantidadempleados;

    /**
     * The only constructor; the key, fdesde and cantidadempleados are all set through setters
     * afterwards.
     */
    public Tlaboralsituationjurical() {
    }

    public TlaboralsituationjuricalKey getPk() {
        return pk;
    }

    public void setPk(TlaboralsituationjuricalKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Integer getCantidadempleados() {
        return cantidadempleados;
    }

    public void setCantidadempleados(Integer cantidadempleados) {
        this.cantidadempleados = cantidadempleados;
    }
}
