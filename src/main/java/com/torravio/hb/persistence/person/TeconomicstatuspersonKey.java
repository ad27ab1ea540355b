/*
 * Composite key for TPERSONAESTATUSECONOMICO pairing an Integer cpersona with a Timestamp fhasta;
 * equals and hashCode compare both, with nulls handled by Objects.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONAESTATUSECONOMICO. */
@Embeddable
public class TeconomicstatuspersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    /**
     * Nanoseconds take part in Timestamp equality, so a value that loses its nanoseconds on the
     * way produces a different key.
     */
    private Timestamp fhasta;

    public TeconomicstatuspersonKey() {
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
        if (!(o instanceof TeconomicstatuspersonKey)) {
            return false;
        }
        TeconomicstatuspersonKey other = (TeconomicstatuspersonKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Both fields null give 31*31 = 961, the value two default-constructed keys return.
        return Objects.hash(cpersona, fhasta);
    }
}
