/*
 * Embeddable three-part identifier for TSUCURSALES; csucursal, cpersona_compania and fhasta are
 * compared and hashed together.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tbranch (table TSUCURSALES). */
@Embeddable
public class TbranchKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer csucursal;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    /**
     * Required by JPA, which fills the fields after it constructs the key.
     */
    public TbranchKey() {
    }

    /**
     * Takes the parts in the same order as the fields and stores them unchecked, nulls included.
     */
    public TbranchKey(Integer csucursal, Integer cpersona_compania, Timestamp fhasta) {
        this.csucursal = csucursal;
        this.cpersona_compania = cpersona_compania;
        this.fhasta = fhasta;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TbranchKey)) {
            return false;
        }
        TbranchKey k = (TbranchKey) o;
        // Each part compares through Objects.equals, so null equals null. The instanceof test
        // rejects a null argument and also accepts subclasses.
        return Objects.equals(csucursal, k.csucursal)
                && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields of equals. A key must not be changed while it sits in a HashMap
        // or HashSet, or lookups will no longer find its entry.
        return Objects.hash(csucursal, cpersona_compania, fhasta);
    }
}
