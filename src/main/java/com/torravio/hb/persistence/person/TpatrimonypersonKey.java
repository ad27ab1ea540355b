/*
 * Holds the composite key that Tpatrimonyperson embeds: cpersona plus fhasta, so one person can
 * have several rows that differ by fhasta. equals and hashCode use exactly these two fields.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONAPATRIMONIO. */
@Embeddable
public class TpatrimonypersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Timestamp fhasta;

    public TpatrimonypersonKey() {
    }

    /**
     * Stores the arguments as given, accepting a null cpersona or fhasta.
     */
    public TpatrimonypersonKey(Integer cpersona, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.fhasta = fhasta;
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
        if (!(o instanceof TpatrimonypersonKey)) {
            return false;
        }
        TpatrimonypersonKey other = (TpatrimonypersonKey) o;
        // Timestamp.equals includes nanoseconds, so two fhasta values with the same millisecond
        // but different nanos make unequal keys.
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, fhasta);
    }
}
