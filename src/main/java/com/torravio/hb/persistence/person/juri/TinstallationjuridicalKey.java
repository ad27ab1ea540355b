/*
 * Embeddable key of TJURIDICOINSTALACIONES that combines cpersona and sjuridicoinstalacion. JPA
 * needs value-based equals and hashCode on such keys to find entities in its persistence context,
 * and both methods here use the two fields.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TJURIDICOINSTALACIONES. */
@Embeddable
public class TinstallationjuridicalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer sjuridicoinstalacion;

    public TinstallationjuridicalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSjuridicoinstalacion() {
        return sjuridicoinstalacion;
    }

    public void setSjuridicoinstalacion(Integer sjuridicoinstalacion) {
        this.sjuridicoinstalacion = sjuridicoinstalacion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses and returns false for null, so equals(null) returns
        // false without a separate check.
        if (!(o instanceof TinstallationjuridicalKey)) {
            return false;
        }
        TinstallationjuridicalKey other = (TinstallationjuridicalKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(sjuridicoinstalacion, other.sjuridicoinstalacion);
    }

    @Override
    public int hashCode() {
        // Keep the fields unchanged once the key is in a hashed collection.
        return Objects.hash(cpersona, sjuridicoinstalacion);
    }
}
