/*
 * Embeddable key of TTIPOSINSTITUCION made of the String ctipoinstitucion and the Timestamp
 * fhasta. equals and hashCode use both, so rows are identified by the pair, not by
 * ctipoinstitucion alone.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TTIPOSINSTITUCION. */
@Embeddable
public class TinstitutiontypeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ctipoinstitucion;
    private Timestamp fhasta;

    public TinstitutiontypeKey() {
    }

    public String getCtipoinstitucion() {
        return ctipoinstitucion;
    }

    public void setCtipoinstitucion(String ctipoinstitucion) {
        this.ctipoinstitucion = ctipoinstitucion;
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
        if (!(o instanceof TinstitutiontypeKey)) {
            return false;
        }
        TinstitutiontypeKey other = (TinstitutiontypeKey) o;
        // This key cannot match on ctipoinstitucion alone; fhasta must also be exactly equal, down
        // to the nanosecond.
        return Objects.equals(ctipoinstitucion, other.ctipoinstitucion)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Null parts hash as 0.
        return Objects.hash(ctipoinstitucion, fhasta);
    }
}
