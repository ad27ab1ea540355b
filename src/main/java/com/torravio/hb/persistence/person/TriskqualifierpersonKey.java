/*
 * Composite primary key of table TPERSONACALIFICACIONRIESGO, embedded by JPA in an owning entity.
 * The three fields together identify one row, and equals and hashCode compare all three, so the
 * persistence context matches instances by value.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONACALIFICACIONRIESGO. */
@Embeddable
public class TriskqualifierpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String calificacionriesgo;
    private Integer cpersona;
    private Timestamp fhasta;

    /**
     * JPA needs this no-argument constructor to create the key before it fills the fields.
     */
    public TriskqualifierpersonKey() {
    }

    public TriskqualifierpersonKey(String calificacionriesgo, Integer cpersona, Timestamp fhasta) {
        this.calificacionriesgo = calificacionriesgo;
        this.cpersona = cpersona;
        this.fhasta = fhasta;
    }

    public String getCalificacionriesgo() {
        return calificacionriesgo;
    }

    public void setCalificacionriesgo(String calificacionriesgo) {
        this.calificacionriesgo = calificacionriesgo;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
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
        if (!(o instanceof TriskqualifierpersonKey)) {
            return false;
        }
        TriskqualifierpersonKey other = (TriskqualifierpersonKey) o;
        // Timestamp equality also compares nanoseconds, so two keys whose fhasta values differ
        // only below the millisecond are unequal.
        return Objects.equals(calificacionriesgo, other.calificacionriesgo)
                && Objects.equals(cpersona, other.cpersona)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // A null field hashes as 0. Do not change a field through the setters while the key is
        // held in a hashed set or map, or lookups will miss it.
        return Objects.hash(calificacionriesgo, cpersona, fhasta);
    }
}
