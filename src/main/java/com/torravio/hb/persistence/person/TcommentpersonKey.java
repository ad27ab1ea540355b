/*
 * Composite key for TPERSONACOMENTARIOS made of an Integer cpersona, an Integer scomentario and a
 * Timestamp fhasta. equals and hashCode use all three, so the same cpersona and scomentario with a
 * different fhasta form a separate row key.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONACOMENTARIOS. */
@Embeddable
public class TcommentpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer scomentario;
    /**
     * Held as a reference, and getFhasta returns this same object. Changing it in place changes
     * this key's hash and can strand the key in a hash-based collection.
     */
    private Timestamp fhasta;

    public TcommentpersonKey() {
    }

    public TcommentpersonKey(Integer cpersona, Integer scomentario, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.scomentario = scomentario;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getScomentario() {
        return scomentario;
    }

    public void setScomentario(Integer scomentario) {
        this.scomentario = scomentario;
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
        if (!(o instanceof TcommentpersonKey)) {
            return false;
        }
        TcommentpersonKey other = (TcommentpersonKey) o;
        // Objects.equals makes a null field equal only to another null, and Timestamp.equals
        // counts nanoseconds.
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(scomentario, other.scomentario)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, scomentario, fhasta);
    }
}
