/*
 * Maps TCUENTACOMENTARIOS rows. Identity lives in TcommentaccountKey, which adds scomentario to
 * ccuenta, cpersona_compania and fhasta. The fields fdesde, estadocomentario, cusuario, fingreso
 * and comentario are ordinary columns.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Comments of an account: table TCUENTACOMENTARIOS. */
@Entity
@Table(name = "TCUENTACOMENTARIOS")
public class Tcommentaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcommentaccountKey pk;
    private Timestamp fdesde;
    private String estadocomentario;
    private String cusuario;
    /**
     * fingreso is a java.sql.Date, which maps to a date without time of day, unlike the Timestamp
     * fdesde.
     */
    private Date fingreso;
    private String comentario;

    /**
     * JPA builds instances through this constructor before filling the fields.
     */
    public Tcommentaccount() {
    }

    /**
     * Sets every column except comentario, which stays null until setComentario is called.
     */
    public Tcommentaccount(TcommentaccountKey pk, Timestamp fdesde, String estadocomentario, String cusuario,
            Date fingreso) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.estadocomentario = estadocomentario;
        this.cusuario = cusuario;
        this.fingreso = fingreso;
    }

    public TcommentaccountKey getPk() {
        return pk;
    }

    public void setPk(TcommentaccountKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getEstadocomentario() {
        return estadocomentario;
    }

    public void setEstadocomentario(String estadocomentario) {
        this.estadocomentario = estadocomentario;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public Date getFingreso() {
        return fingreso;
    }

    public void setFingreso(Date fingreso) {
        this.fingreso = fingreso;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }
}
