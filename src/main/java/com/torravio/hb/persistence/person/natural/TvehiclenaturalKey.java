/*
 * Composite identifier embedded in Tvehiclenatural, combining cpersona, svehiculo and fhasta, with
 * matching equals and hashCode as JPA requires for embedded ids.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TNATURALVEHICULOS. */
@Embeddable
public class TvehiclenaturalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer svehiculo;
    private Timestamp fhasta;

    public TvehiclenaturalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSvehiculo() {
        return svehiculo;
    }

    public void setSvehiculo(Integer svehiculo) {
        this.svehiculo = svehiculo;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Equal only when all three fields match under Objects.equals. A null field equals only
     * another null field, and a non-key object or null gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TvehiclenaturalKey)) {
            return false;
        }
        TvehiclenaturalKey other = (TvehiclenaturalKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(svehiculo, other.svehiculo)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * With all three fields null, the hash is 29791. Changing any field through a setter changes
     * the hash, so the key must not be mutated while stored in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, svehiculo, fhasta);
    }
}
