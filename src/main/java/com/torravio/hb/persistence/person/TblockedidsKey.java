/*
 * Embeddable key made of a String cedula and a java.sql.Date fproceso, compared field by field.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TCEDULASBLOQUEADAS. */
@Embeddable
public class TblockedidsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cedula;
    /**
     * java.sql.Date equality compares the full millisecond value, so the same cedula on the same
     * day but with a different time part is a separate key.
     */
    private Date fproceso;

    public TblockedidsKey() {
    }

    public String getCedula() {
        return cedula;
    }

    public void setCedula(String cedula) {
        this.cedula = cedula;
    }

    public Date getFproceso() {
        return fproceso;
    }

    public void setFproceso(Date fproceso) {
        this.fproceso = fproceso;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TblockedidsKey)) {
            return false;
        }
        TblockedidsKey other = (TblockedidsKey) o;
        // A null field matches only another null, and instanceof already rejected null arguments
        // above.
        return Objects.equals(cedula, other.cedula)
                && Objects.equals(fproceso, other.fproceso);
    }

    @Override
    public int hashCode() {
        // Two null fields hash to 961 (31*31).
        return Objects.hash(cedula, fproceso);
    }
}
