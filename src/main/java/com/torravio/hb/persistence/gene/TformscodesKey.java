/*
 * Holds the three columns that together identify a TCODIGOSFORMULARIOS row, embedded into
 * Tformscodes as its id. JPA matches entities by this value, so equals and hashCode compare
 * exactly the same three fields and must change together.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tformscodes (table TCODIGOSFORMULARIOS). */
@Embeddable
public class TformscodesKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String ccodigoformulario;
    private Timestamp fhasta;

    public TformscodesKey() {
    }

    /**
     * Stores the three arguments as given. Nothing here checks them, so null parts are accepted.
     */
    public TformscodesKey(String cidioma, String ccodigoformulario, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.ccodigoformulario = ccodigoformulario;
        this.fhasta = fhasta;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public String getCcodigoformulario() {
        return ccodigoformulario;
    }

    public void setCcodigoformulario(String ccodigoformulario) {
        this.ccodigoformulario = ccodigoformulario;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Each field is compared null-safely, so two keys whose fhasta are both null count as equal.
     * Timestamp.equals also compares nanoseconds.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TformscodesKey)) {
            return false;
        }
        TformscodesKey k = (TformscodesKey) o;
        return Objects.equals(cidioma, k.cidioma)
                && Objects.equals(ccodigoformulario, k.ccodigoformulario)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Uses the same fields as equals. Changing a field through a setter after the key sits in a
     * HashSet or in a managed entity leaves it under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cidioma, ccodigoformulario, fhasta);
    }
}
