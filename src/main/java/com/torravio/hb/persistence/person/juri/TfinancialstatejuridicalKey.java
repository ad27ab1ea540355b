/*
 * Embeddable key of TJURIDICOESTADOSFINANCIEROS that pairs cpersona with sestadofinanciero, so
 * several statements for one cpersona are told apart by sestadofinanciero.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TJURIDICOESTADOSFINANCIEROS. */
@Embeddable
public class TfinancialstatejuridicalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer sestadofinanciero;

    /**
     * Required by JPA. The fields stay null until the setters run, and no constructor takes both
     * values.
     */
    public TfinancialstatejuridicalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSestadofinanciero() {
        return sestadofinanciero;
    }

    public void setSestadofinanciero(Integer sestadofinanciero) {
        this.sestadofinanciero = sestadofinanciero;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TfinancialstatejuridicalKey)) {
            return false;
        }
        TfinancialstatejuridicalKey other = (TfinancialstatejuridicalKey) o;
        // Both fields must match, so a key with sestadofinanciero set but cpersona still null
        // never equals a fully filled key.
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(sestadofinanciero, other.sestadofinanciero);
    }

    @Override
    public int hashCode() {
        // Example: (3, 4) gives 31*(31+3)+4 = 1058.
        return Objects.hash(cpersona, sestadofinanciero);
    }
}
