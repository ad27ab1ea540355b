/*
 * Composite primary key of Tpersonstatus, made of the strings cidioma and cestatuspersona and the
 * Timestamp fhasta, and constructible empty or with all three values. equals and hashCode both use
 * these three fields in the same order, meeting the JPA rule that embedded ids define value
 * equality.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TESTATUSPERSONA. */
@Embeddable
public class TpersonstatusKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String cestatuspersona;
    private Timestamp fhasta;

    public TpersonstatusKey() {
    }

    /**
     * The two String parameters, cidioma and cestatuspersona, accept each other's values without a
     * compile error, so argument order matters.
     */
    public TpersonstatusKey(String cidioma, String cestatuspersona, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.cestatuspersona = cestatuspersona;
        this.fhasta = fhasta;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public String getCestatuspersona() {
        return cestatuspersona;
    }

    public void setCestatuspersona(String cestatuspersona) {
        this.cestatuspersona = cestatuspersona;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * A null field only matches another null in the same position, through Objects.equals; all
     * three fields must match for equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TpersonstatusKey)) {
            return false;
        }
        TpersonstatusKey other = (TpersonstatusKey) o;
        return Objects.equals(cidioma, other.cidioma)
                && Objects.equals(cestatuspersona, other.cestatuspersona)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cidioma, cestatuspersona, fhasta);
    }
}
