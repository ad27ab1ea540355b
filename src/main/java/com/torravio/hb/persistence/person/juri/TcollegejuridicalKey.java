/*
 * Embeddable key of TJURIDICOCOLEGIOS made of the Integers codigocolegio and cpersona. Equality
 * and hashing use both, in declaration order.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TJURIDICOCOLEGIOS. */
@Embeddable
public class TcollegejuridicalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer codigocolegio;
    private Integer cpersona;

    public TcollegejuridicalKey() {
    }

    public Integer getCodigocolegio() {
        return codigocolegio;
    }

    public void setCodigocolegio(Integer codigocolegio) {
        this.codigocolegio = codigocolegio;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TcollegejuridicalKey)) {
            return false;
        }
        TcollegejuridicalKey other = (TcollegejuridicalKey) o;
        // Integer.equals compares values, so keys built from separately boxed numbers such as 1000
        // still match, which an == comparison would not guarantee.
        return Objects.equals(codigocolegio, other.codigocolegio)
                && Objects.equals(cpersona, other.cpersona);
    }

    @Override
    public int hashCode() {
        // Field order matters: (1, 2) hashes to 31*(31+1)+2 = 994, while (2, 1) gives 31*(31+2)+1
        // = 1024.
        return Objects.hash(codigocolegio, cpersona);
    }
}
