/*
 * Composite key for TPERSONACONTINGENTES made of two Integers, cpersona and scontingentepersona.
 * It has no all-arguments constructor, so it is filled through its setters. equals and hashCode
 * both compare the two fields, nulls included.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONACONTINGENTES. */
@Embeddable
public class TcontingentpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer scontingentepersona;

    public TcontingentpersonKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getScontingentepersona() {
        return scontingentepersona;
    }

    public void setScontingentepersona(Integer scontingentepersona) {
        this.scontingentepersona = scontingentepersona;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TcontingentpersonKey)) {
            return false;
        }
        TcontingentpersonKey other = (TcontingentpersonKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(scontingentepersona, other.scontingentepersona);
    }

    @Override
    public int hashCode() {
        // With both fields null the hash is 31*31 = 961; with cpersona 1 and scontingentepersona 2
        // it is 31*(31+1)+2 = 994.
        return Objects.hash(cpersona, scontingentepersona);
    }
}
