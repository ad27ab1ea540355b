/*
 * Embeddable key of TPERSONAFIRMAS that pairs cpersona with spersonafirma. Equality and hashing
 * use both fields, so JPA and hashed collections treat equal pairs as the same row.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONAFIRMAS. */
@Embeddable
public class TsignaturepersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer spersonafirma;

    /**
     * Required by JPA. Both fields stay null until they are set.
     */
    public TsignaturepersonKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSpersonafirma() {
        return spersonafirma;
    }

    public void setSpersonafirma(Integer spersonafirma) {
        this.spersonafirma = spersonafirma;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TsignaturepersonKey)) {
            return false;
        }
        TsignaturepersonKey other = (TsignaturepersonKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(spersonafirma, other.spersonafirma);
    }

    @Override
    public int hashCode() {
        // Null fields add 0, so an empty key hashes to 31*31 = 961. Change fields only before the
        // key goes into a hashed collection.
        return Objects.hash(cpersona, spersonafirma);
    }
}
