/*
 * Embeddable two-field key for Tactivityid, which the persistence layer compares through the
 * value-based equals and hashCode defined here.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TACTIVIDADESID. */
@Embeddable
public class TactivityidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ctipopersona;
    private String cactividad;

    public TactivityidKey() {
    }

    /**
     * Builds a lookup key in one step; the no-arg constructor above stays because JPA instantiates
     * embeddables reflectively.
     */
    public TactivityidKey(String ctipopersona, String cactividad) {
        this.ctipopersona = ctipopersona;
        this.cactividad = cactividad;
    }

    public String getCtipopersona() {
        return ctipopersona;
    }

    public void setCtipopersona(String ctipopersona) {
        this.ctipopersona = ctipopersona;
    }

    public String getCactividad() {
        return cactividad;
    }

    public void setCactividad(String cactividad) {
        this.cactividad = cactividad;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if (!(o instanceof TactivityidKey)) {
            return false;
        }
        TactivityidKey other = (TactivityidKey) o;
        return Objects.equals(ctipopersona, other.ctipopersona)
                && Objects.equals(cactividad, other.cactividad);
    }

    @Override
    public int hashCode() {
        // Hashes both fields in declaration order; with both null the result is 31*31 = 961.
        return Objects.hash(ctipopersona, cactividad);
    }
}
