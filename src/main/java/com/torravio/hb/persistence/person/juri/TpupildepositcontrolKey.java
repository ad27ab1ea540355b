/*
 * Composite key for TJURIDICOCONTROLDEPOSITOS made of a java.sql.Date fproceso, cpersona and
 * codigoalumno; the entity embeds it and also maps two of its columns read-only. Equality and
 * hashing cover all three fields, which JPA relies on to match loaded rows to instances.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TJURIDICOCONTROLDEPOSITOS. */
@Embeddable
public class TpupildepositcontrolKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date fproceso;
    private Integer cpersona;
    private Integer codigoalumno;

    public TpupildepositcontrolKey() {
    }

    /**
     * Sets all three parts in one call, in the order fproceso, cpersona, codigoalumno.
     */
    public TpupildepositcontrolKey(Date fproceso, Integer cpersona, Integer codigoalumno) {
        this.fproceso = fproceso;
        this.cpersona = cpersona;
        this.codigoalumno = codigoalumno;
    }

    public Date getFproceso() {
        return fproceso;
    }

    public void setFproceso(Date fproceso) {
        this.fproceso = fproceso;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getCodigoalumno() {
        return codigoalumno;
    }

    public void setCodigoalumno(Integer codigoalumno) {
        this.codigoalumno = codigoalumno;
    }

    /**
     * fproceso is compared through Date.equals, which compares millisecond values, so two dates on
     * the same day with different times do not match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TpupildepositcontrolKey)) {
            return false;
        }
        TpupildepositcontrolKey other = (TpupildepositcontrolKey) o;
        return Objects.equals(fproceso, other.fproceso)
                && Objects.equals(cpersona, other.cpersona)
                && Objects.equals(codigoalumno, other.codigoalumno);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fproceso, cpersona, codigoalumno);
    }
}
