/*
 * Maps table TTIPOSVINCULACIONLEGAL as a JPA entity identified by TlegallinkingtypeKey, which
 * holds ctipovinculacionlegal and fhasta, and carries a descripcion.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Entity of table TTIPOSVINCULACIONLEGAL. */
@Entity
@Table(name = "TTIPOSVINCULACIONLEGAL")
public class Tlegallinkingtype implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Tlegallinkingperson stores the same ctipovinculacionlegal name as a plain String. Neither
     * class declares an association to the other.
     */
    @EmbeddedId
    private TlegallinkingtypeKey pk;

    private String descripcion;

    public Tlegallinkingtype() {
    }

    public TlegallinkingtypeKey getPk() {
        return pk;
    }

    public void setPk(TlegallinkingtypeKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
