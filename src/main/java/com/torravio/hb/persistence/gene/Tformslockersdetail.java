/*
 * Maps one TCASILLEROSFORMULARIOSDETALLE row as a JPA entity keyed by the embedded
 * TformslockersdetailKey. Every other mapped column is a String named after its field. As a
 * result, formula, condicion and resultado are stored and returned as text, with no parsing or
 * evaluation here. permitevalorcero and requerido are also Strings rather than booleans, so
 * whatever text is stored round-trips unchanged.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Validation rules of the SRI form boxes: table TCASILLEROSFORMULARIOSDETALLE. */
@Entity
@Table(name = "TCASILLEROSFORMULARIOSDETALLE")
public class Tformslockersdetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key type alone decides row identity; this entity adds no equals or hashCode of its own.
     */
    @EmbeddedId
    private TformslockersdetailKey pk;
    private String formula;
    private String condicion;
    private String resultado;
    private String permitevalorcero;
    private String requerido;

    public Tformslockersdetail() {
    }

    public TformslockersdetailKey getPk() {
        return pk;
    }

    public void setPk(TformslockersdetailKey pk) {
        this.pk = pk;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getCondicion() {
        return condicion;
    }

    public void setCondicion(String condicion) {
        this.condicion = condicion;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public String getPermitevalorcero() {
        return permitevalorcero;
    }

    public void setPermitevalorcero(String permitevalorcero) {
        this.permitevalorcero = permitevalorcero;
    }

    public String getRequerido() {
        return requerido;
    }

    public void setRequerido(String requerido) {
        this.requerido = requerido;
    }
}
