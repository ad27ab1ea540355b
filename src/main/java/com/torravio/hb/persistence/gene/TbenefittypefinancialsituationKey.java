/*
 * Composite key of a String ctipobien and an Integer ctipoingresoegreso, with no timestamp, so
 * each pair can occur only once. Equals and hashCode use both fields in the same order.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tbenefittypefinancialsituation (table TTIPOSBIENSITUACIONFINANCIERA). */
@Embeddable
public class TbenefittypefinancialsituationKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ctipobien;
    private Integer ctipoingresoegreso;

    public TbenefittypefinancialsituationKey() {
    }

    public String getCtipobien() {
        return ctipobien;
    }

    public void setCtipobien(String ctipobien) {
        this.ctipobien = ctipobien;
    }

    public Integer getCtipoingresoegreso() {
        return ctipoingresoegreso;
    }

    public void setCtipoingresoegreso(Integer ctipoingresoegreso) {
        this.ctipoingresoegreso = ctipoingresoegreso;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TbenefittypefinancialsituationKey)) {
            return false;
        }
        TbenefittypefinancialsituationKey k = (TbenefittypefinancialsituationKey) o;
        // Objects.equals delegates to Integer.equals for ctipoingresoegreso, so it compares
        // values, not references.
        return Objects.equals(ctipobien, k.ctipobien)
                && Objects.equals(ctipoingresoegreso, k.ctipoingresoegreso);
    }

    @Override
    public int hashCode() {
        // For ctipobien "A" and ctipoingresoegreso 1 the hash is (31 + 65) * 31 + 1 = 2977.
        return Objects.hash(ctipobien, ctipoingresoegreso);
    }
}
