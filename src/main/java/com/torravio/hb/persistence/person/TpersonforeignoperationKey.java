/*
 * Composite primary key of Tpersonforeignoperation, built from cpersona, soperacionexterior and
 * fhasta. It is created either empty and filled through setters, or through the three-argument
 * constructor. equals and hashCode use exactly these three fields, which keeps equal keys hashing
 * alike.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONAOPERACIONESEXTERIOR. */
@Embeddable
public class TpersonforeignoperationKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer soperacionexterior;
    private Timestamp fhasta;

    public TpersonforeignoperationKey() {
    }

    /**
     * Argument order is cpersona, soperacionexterior, fhasta; the two Integers accept each other's
     * values without a compile error.
     */
    public TpersonforeignoperationKey(Integer cpersona, Integer soperacionexterior, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.soperacionexterior = soperacionexterior;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSoperacionexterior() {
        return soperacionexterior;
    }

    public void setSoperacionexterior(Integer soperacionexterior) {
        this.soperacionexterior = soperacionexterior;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Two keys are equal only if each of the three fields matches through Objects.equals, with
     * nulls equal to nulls.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TpersonforeignoperationKey)) {
            return false;
        }
        TpersonforeignoperationKey other = (TpersonforeignoperationKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(soperacionexterior, other.soperacionexterior)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Example: cpersona 5, soperacionexterior 1 and fhasta null give ((31+5)*31+1)*31 = 34627.
     * Changing any field afterwards changes the hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, soperacionexterior, fhasta);
    }
}
