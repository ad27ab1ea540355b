/*
 * Embeddable three-part key of TPERSONATELEFONOS made of cpersona, stelefono and fhasta. It is
 * built either empty, for JPA, or with all three values, and it is compared field by field.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONATELEFONOS. */
@Embeddable
public class TtelephonepersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer stelefono;
    private Timestamp fhasta;

    public TtelephonepersonKey() {
    }

    /**
     * The constructor stores the given references as they are. A Timestamp passed in stays shared
     * with the caller, so changing that Timestamp later also changes this key.
     */
    public TtelephonepersonKey(Integer cpersona, Integer stelefono, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.stelefono = stelefono;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getStelefono() {
        return stelefono;
    }

    public void setStelefono(Integer stelefono) {
        this.stelefono = stelefono;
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
        if (!(o instanceof TtelephonepersonKey)) {
            return false;
        }
        TtelephonepersonKey other = (TtelephonepersonKey) o;
        // All three fields must match. Keys with the same cpersona and stelefono but with fhasta
        // one nanosecond apart are unequal.
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(stelefono, other.stelefono)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Nulls are allowed. Changing a field breaks lookups for a key already stored in a hashed
        // set.
        return Objects.hash(cpersona, stelefono, fhasta);
    }
}
