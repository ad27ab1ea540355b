/*
 * Two-field composite key for TJURIDICOPRODUCTOS, pairing cpersona with sjuridicoproducto; JPA
 * relies on its equals and hashCode to tell entity instances apart, so both cover exactly these
 * fields.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TJURIDICOPRODUCTOS. */
@Embeddable
public class TproductjuridicalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer sjuridicoproducto;

    public TproductjuridicalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSjuridicoproducto() {
        return sjuridicoproducto;
    }

    public void setSjuridicoproducto(Integer sjuridicoproducto) {
        this.sjuridicoproducto = sjuridicoproducto;
    }

    /**
     * Equal only when both fields match, with null matching null; the instanceof test also accepts
     * subclass instances with the same values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TproductjuridicalKey)) {
            return false;
        }
        TproductjuridicalKey other = (TproductjuridicalKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(sjuridicoproducto, other.sjuridicoproducto);
    }

    /**
     * Built from the same two fields as equals; for example, cpersona 5 with sjuridicoproducto
     * null still hashes consistently, because Objects.hash accepts nulls.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, sjuridicoproducto);
    }
}
