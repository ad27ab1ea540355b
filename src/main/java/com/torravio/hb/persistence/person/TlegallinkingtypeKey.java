/*
 * Holds the composite key that Tlegallinkingtype embeds: a ctipovinculacionlegal code plus fhasta,
 * so one code may appear in several rows with different fhasta values. equals and hashCode use
 * exactly these two fields.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TTIPOSVINCULACIONLEGAL. */
@Embeddable
public class TlegallinkingtypeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ctipovinculacionlegal;
    private Timestamp fhasta;

    public TlegallinkingtypeKey() {
    }

    public String getCtipovinculacionlegal() {
        return ctipovinculacionlegal;
    }

    public void setCtipovinculacionlegal(String ctipovinculacionlegal) {
        this.ctipovinculacionlegal = ctipovinculacionlegal;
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
        if (!(o instanceof TlegallinkingtypeKey)) {
            return false;
        }
        TlegallinkingtypeKey other = (TlegallinkingtypeKey) o;
        // Both comparisons go through Objects.equals and do not throw on null. Two keys with both
        // fields null are equal.
        return Objects.equals(ctipovinculacionlegal, other.ctipovinculacionlegal)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Agrees with equals. For a key whose fields are both null it returns 961.
        return Objects.hash(ctipovinculacionlegal, fhasta);
    }
}
