/*
 * Three-field composite key of ccuenta, cpersona and fhasta, with equals and hashCode over all
 * three. One ccuenta can hold several cpersona entries, and each pair can repeat with different
 * fhasta values.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tsignatoryaccount (table TCUENTAFIRMANTES). */
@Embeddable
public class TsignatoryaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona;
    private Timestamp fhasta;

    public TsignatoryaccountKey() {
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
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
        if (!(o instanceof TsignatoryaccountKey)) {
            return false;
        }
        TsignatoryaccountKey k = (TsignatoryaccountKey) o;
        // All three must be equal: nulls match only nulls, and fhasta must agree to the
        // nanosecond.
        return Objects.equals(ccuenta, k.ccuenta)
                && Objects.equals(cpersona, k.cpersona)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // For example, ccuenta "A", cpersona 7 and a null fhasta give ((31 + 65) * 31 + 7) * 31 =
        // 92473.
        return Objects.hash(ccuenta, cpersona, fhasta);
    }
}
