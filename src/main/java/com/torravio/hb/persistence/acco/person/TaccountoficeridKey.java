/*
 * Composite key of five String fields: csubsistema, cgrupoproducto, cproducto, ctipobanca and
 * cusuario. Equals and hashCode both use all five in the same order, which keeps equal keys
 * hashing alike, as JPA requires of embedded ids. The first four fields share their names with
 * non-key columns of Taccount.
 */
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Taccountoficerid (table TOFICIALESCUENTAID). */
@Embeddable
public class TaccountoficeridKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key has no Timestamp, so equality rests only on String.equals. That comparison is
     * case-sensitive and counts trailing spaces, so values must match character for character.
     */
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String ctipobanca;
    private String cusuario;

    public TaccountoficeridKey() {
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCgrupoproducto() {
        return cgrupoproducto;
    }

    public void setCgrupoproducto(String cgrupoproducto) {
        this.cgrupoproducto = cgrupoproducto;
    }

    public String getCproducto() {
        return cproducto;
    }

    public void setCproducto(String cproducto) {
        this.cproducto = cproducto;
    }

    public String getCtipobanca() {
        return ctipobanca;
    }

    public void setCtipobanca(String ctipobanca) {
        this.ctipobanca = ctipobanca;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaccountoficeridKey)) {
            return false;
        }
        TaccountoficeridKey k = (TaccountoficeridKey) o;
        // Every one of the five must match; two nulls in the same position count as equal.
        return Objects.equals(csubsistema, k.csubsistema)
                && Objects.equals(cgrupoproducto, k.cgrupoproducto)
                && Objects.equals(cproducto, k.cproducto)
                && Objects.equals(ctipobanca, k.ctipobanca)
                && Objects.equals(cusuario, k.cusuario);
    }

    @Override
    public int hashCode() {
        // With all five fields null the hash is 31 to the fifth, 28629151. Each non-null value
        // adds its own hash at its position.
        return Objects.hash(csubsistema, cgrupoproducto, cproducto, ctipobanca, cusuario);
    }
}
