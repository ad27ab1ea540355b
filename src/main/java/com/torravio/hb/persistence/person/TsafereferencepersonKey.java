/*
 * Embeddable two-part key of TPERSONAREFERENCIASSEGUROS, created empty and filled through setters.
 * equals and hashCode compare cpersona and sreferenciaseguro together, so two instances with the
 * same pair count as one row.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONAREFERENCIASSEGUROS. */
@Embeddable
public class TsafereferencepersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer sreferenciaseguro;

    public TsafereferencepersonKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSreferenciaseguro() {
        return sreferenciaseguro;
    }

    public void setSreferenciaseguro(Integer sreferenciaseguro) {
        this.sreferenciaseguro = sreferenciaseguro;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TsafereferencepersonKey)) {
            return false;
        }
        TsafereferencepersonKey other = (TsafereferencepersonKey) o;
        // The instanceof check rejects null and other types before the cast. Both fields must
        // match, and two nulls count as equal.
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(sreferenciaseguro, other.sreferenciaseguro);
    }

    @Override
    public int hashCode() {
        // Example: cpersona 5 and sreferenciaseguro 2 give 31*(31+5)+2 = 1118.
        return Objects.hash(cpersona, sreferenciaseguro);
    }
}
