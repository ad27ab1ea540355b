/*
 * Maps one TCODIGOSFORMULARIOS row as a JPA entity. The row is identified by the three-part
 * TformscodesKey embedded as pk, and descripcion is its only other mapped column.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** SRI form codes per language: table TCODIGOSFORMULARIOS. */
@Entity
@Table(name = "TCODIGOSFORMULARIOS")
public class Tformscodes implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set, and no id generation is declared, so the caller must fill pk before the
     * entity is persisted.
     */
    @EmbeddedId
    private TformscodesKey pk;
    private String descripcion;

    public Tformscodes() {
    }

    public TformscodesKey getPk() {
        return pk;
    }

    public void setPk(TformscodesKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
