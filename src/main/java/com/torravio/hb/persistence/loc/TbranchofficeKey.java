/*
 * Embeddable identifier for TSUCURSALOFICINA made of three Integer parts (csucursal, coficina and
 * cpersona_compania) with no timestamp part.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tbranchoffice (table TSUCURSALOFICINA). */
@Embeddable
public class TbranchofficeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer csucursal;
    private Integer coficina;
    private Integer cpersona_compania;

    /**
     * This is the only constructor; the three parts start null and are set through the setters, as
     * JPA does when it loads a row.
     */
    public TbranchofficeKey() {
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TbranchofficeKey)) {
            return false;
        }
        TbranchofficeKey k = (TbranchofficeKey) o;
        // All three parts must match, with null matching null. Integer values compare by value,
        // not by reference.
        return Objects.equals(csucursal, k.csucursal)
                && Objects.equals(coficina, k.coficina)
                && Objects.equals(cpersona_compania, k.cpersona_compania);
    }

    @Override
    public int hashCode() {
        // Objects.hash folds the parts as h = 31 * h + part, starting from 1. For csucursal 1,
        // coficina 2 and cpersona_compania 3: ((31 + 1) * 31 + 2) * 31 + 3 = 30817.
        return Objects.hash(csucursal, coficina, cpersona_compania);
    }
}
