/*
 * JPA entity for table TPERSONACOMENTARIOS, identified by an embedded TcommentpersonKey and
 * carrying nine further columns as plain fields with getters and setters. By JPA default each
 * unannotated field maps to a column of the same name. The six-argument constructor fills the key
 * and five fields. comentario, contadoralerta, estadocomentario and fcaducidad stay null until
 * their setters are called.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TPERSONACOMENTARIOS. */
@Entity
@Table(name = "TPERSONACOMENTARIOS")
public class Tcommentperson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing in this class generates the key, so pk must be set through the constructor or setPk
     * before the entity is persisted; the no-arg constructor leaves it null.
     */
    @EmbeddedId
    private TcommentpersonKey pk;

    private Timestamp fdesde;
    private String ctipocomentario;
    private String ccodigocomentario;
    private String cusuario;
    private Date fingreso;
    private String comentario;
    /**
     * Integer rather than int, so a missing value is kept as null; unboxing it without a check
     * throws NullPointerException.
     */
    private Integer contadoralerta;
    private String estadocomentario;
    private Date fcaducidad;

    /**
     * Public no-arg constructor, which JPA needs to create instances when loading rows.
     */
    public Tcommentperson() {
    }

    public Tcommentperson(TcommentpersonKey pk, Timestamp fdesde, String ctipocomentario, String ccodigocomentario, String cusuario, Date fingreso) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.ctipocomentario = ctipocomentario;
        this.ccodigocomentario = ccodigocomentario;
        this.cusuario = cusuario;
        this.fingreso = fingreso;
    }

    public TcommentpersonKey getPk() {
        return pk;
    }

    public void setPk(TcommentpersonKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCtipocomentario() {
        return ctipocomentario;
    }

    public void setCtipocomentario(String ctipocomentario) {
        this.ctipocomentario = ctipocomentario;
    }

    public String getCcodigocomentario() {
        return ccodigocomentario;
    }

    public void setCcodigocomentario(String ccodigocomentario) {
        this.ccodigocomentario = ccodigocomentario;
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

    public Integer getContadoralerta() {
        return contadoralerta;
    }

    public void setContadoralerta(Integer contadoralerta) {
        this.contadoralerta = contadoralerta;
    }

    public String getEstadocomentario() {
        return estadocomentario;
    }

    public void setEstadocomentario(String estadocomentario) {
        this.estadocomentario = estadocomentario;
    }

    public Date getFcaducidad() {
        return fcaducidad;
    }

    public void setFcaducidad(Date fcaducidad) {
        this.fcaducidad = fcaducidad;
    }
}
