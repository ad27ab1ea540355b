/*
 * Embeddable key of TJURIDICOSUCURSALES that pairs cpersona with sjuridicosucursal, so one
 * cpersona can own several branch rows told apart by sjuridicosucursal. equals and hashCode use
 * both fields.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TJURIDICOSUCURSALES. */
@Embeddable
public class TbranchjuridicalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer sjuridicosucursal;

    public TbranchjuridicalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSjuridicosucursal() {
        return sjuridicosucursal;
    }

    public void setSjuridicosucursal(Integer sjuridicosucursal) {
        this.sjuridicosucursal = sjuridicosucursal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TbranchjuridicalKey)) {
            return false;
        }
        TbranchjuridicalKey other = (TbranchjuridicalKey) o;
        // Null equals null here, so two new keys from the no-argument constructor compare equal.
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(sjuridicosucursal, other.sjuridicosucursal);
    }

    @Override
    public int hashCode() {
        // Example: cpersona 7 and sjuridicosucursal 1 hash to 31*(31+7)+1 = 1179. Do not change a
        // field while the key is in a hashed collection.
        return Objects.hash(cpersona, sjuridicosucursal);
    }
}
