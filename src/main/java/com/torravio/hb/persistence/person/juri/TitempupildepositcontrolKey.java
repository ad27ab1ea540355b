/*
 * Embeddable four-part key of TJURIDICOCONTROLDEPOSITOSRUBROS. fproceso, cpersona, codigoalumno
 * and ctiporubro together identify one item row, and equals and hashCode use all four in
 * declaration order.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TJURIDICOCONTROLDEPOSITOSRUBROS. */
@Embeddable
public class TitempupildepositcontrolKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * java.sql.Date equality compares milliseconds, so two values for the same calendar day
     * created with different time parts make unequal keys.
     */
    private Date fproceso;
    private Integer cpersona;
    private Integer codigoalumno;
    private Integer ctiporubro;

    public TitempupildepositcontrolKey() {
    }

    /**
     * The arguments follow field order (fproceso, cpersona, codigoalumno, ctiporubro). Swapping
     * the three Integers still compiles but builds a different key.
     */
    public TitempupildepositcontrolKey(Date fproceso, Integer cpersona, Integer codigoalumno, Integer ctiporubro) {
        this.fproceso = fproceso;
        this.cpersona = cpersona;
        this.codigoalumno = codigoalumno;
        this.ctiporubro = ctiporubro;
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

    public Integer getCtiporubro() {
        return ctiporubro;
    }

    public void setCtiporubro(Integer ctiporubro) {
        this.ctiporubro = ctiporubro;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TitempupildepositcontrolKey)) {
            return false;
        }
        TitempupildepositcontrolKey other = (TitempupildepositcontrolKey) o;
        return Objects.equals(fproceso, other.fproceso)
                && Objects.equals(cpersona, other.cpersona)
                && Objects.equals(codigoalumno, other.codigoalumno)
                && Objects.equals(ctiporubro, other.ctiporubro);
    }

    @Override
    public int hashCode() {
        // Example with fproceso null and the Integers 1, 2 and 3: 31, then 31*31+1 = 962, then
        // 31*962+2 = 29824, then 31*29824+3 = 924547.
        return Objects.hash(fproceso, cpersona, codigoalumno, ctiporubro);
    }
}
