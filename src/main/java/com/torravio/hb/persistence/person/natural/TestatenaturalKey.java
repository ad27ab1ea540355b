/*
 * Composite identifier embedded in Testatenatural, formed by cpersona, sinmueble and fhasta. JPA
 * needs it to be Serializable, constructible without arguments and to have equals and hashCode
 * over the same fields, which this class provides.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TNATURALINMUEBLES. */
@Embeddable
public class TestatenaturalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer sinmueble;
    private Timestamp fhasta;

    public TestatenaturalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSinmueble() {
        return sinmueble;
    }

    public void setSinmueble(Integer sinmueble) {
        this.sinmueble = sinmueble;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Two keys built with cpersona 7, sinmueble 2 and equal Timestamps compare equal. Change any
     * one field, or leave one null on only one side, and the result is false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TestatenaturalKey)) {
            return false;
        }
        TestatenaturalKey other = (TestatenaturalKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(sinmueble, other.sinmueble)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Consistent with equals, since it hashes exactly the compared fields. Mutating a field after
     * the key is used in a HashSet or as entity identity loses the entry.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, sinmueble, fhasta);
    }
}
