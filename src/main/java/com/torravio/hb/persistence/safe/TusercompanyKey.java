/*
 * Composite key of three fields: an Integer, a user code and an end timestamp. Key equality and
 * hashing cover all three, null-safely, so rows that differ only in the timestamp stay distinct.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tusercompany (table TCOMPANIAUSUARIOS). */
@Embeddable
public class TusercompanyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cusuario;
    private Timestamp fhasta;

    /**
     * JPA needs this no-argument constructor. Keys are then filled through the setters, since no
     * other constructor is offered.
     */
    public TusercompanyKey() {
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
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
        if (!(o instanceof TusercompanyKey)) {
            return false;
        }
        TusercompanyKey k = (TusercompanyKey) o;
        // The fields are compared in declaration order and the first mismatch stops the check. Two
        // null values count as equal.
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(cusuario, k.cusuario)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // This hashes the same three fields equals compares, keeping equal keys consistent inside
        // hash-based collections.
        return Objects.hash(cpersona_compania, cusuario, fhasta);
    }
}
