/*
 * Five-part composite primary key embedded in Tpersonbalancesstatement: cpersona,
 * ccodigoformulario, scodigoformulario, fdeclaracion and fhasta. It can be built empty and filled
 * through setters, or all at once by the full constructor, whose parameter order matches the field
 * order. equals and hashCode both cover all five fields, as JPA requires for key classes.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONADECLARACIONBALANCES. */
@Embeddable
public class TpersonbalancesstatementKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private String ccodigoformulario;
    private Integer scodigoformulario;
    /**
     * A java.sql.Date compares by its full millisecond value, so two dates on the same day but
     * with different times are different keys.
     */
    private Date fdeclaracion;
    private Timestamp fhasta;

    public TpersonbalancesstatementKey() {
    }

    /**
     * The two Integer parameters, cpersona and scodigoformulario, accept each other's values
     * without a compile error, so argument order matters.
     */
    public TpersonbalancesstatementKey(Integer cpersona, String ccodigoformulario, Integer scodigoformulario, Date fdeclaracion, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.ccodigoformulario = ccodigoformulario;
        this.scodigoformulario = scodigoformulario;
        this.fdeclaracion = fdeclaracion;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public String getCcodigoformulario() {
        return ccodigoformulario;
    }

    public void setCcodigoformulario(String ccodigoformulario) {
        this.ccodigoformulario = ccodigoformulario;
    }

    public Integer getScodigoformulario() {
        return scodigoformulario;
    }

    public void setScodigoformulario(Integer scodigoformulario) {
        this.scodigoformulario = scodigoformulario;
    }

    public Date getFdeclaracion() {
        return fdeclaracion;
    }

    public void setFdeclaracion(Date fdeclaracion) {
        this.fdeclaracion = fdeclaracion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * All five fields must match through Objects.equals, with a null matching only another null in
     * the same position. A key missing some parts still compares by the parts it has.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TpersonbalancesstatementKey)) {
            return false;
        }
        TpersonbalancesstatementKey other = (TpersonbalancesstatementKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(ccodigoformulario, other.ccodigoformulario)
                && Objects.equals(scodigoformulario, other.scodigoformulario)
                && Objects.equals(fdeclaracion, other.fdeclaracion)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Uses the same five fields as equals, so equal keys always share a hash code; with every
     * field null the result is 31^5 = 28629151.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, ccodigoformulario, scodigoformulario, fdeclaracion, fhasta);
    }
}
