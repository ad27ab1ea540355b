/*
 * Composite identifier embedded in Texpendituresrevenuesnatural, built from four columns:
 * cpersona, ingresoegreso, singresoegreso and fhasta. It can be filled through setters or all at
 * once through the four-argument constructor. equals and hashCode cover all four fields, as JPA
 * requires of composite keys.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TNATURALINGRESOSEGRESOS. */
@Embeddable
public class TexpendituresrevenuesnaturalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    /**
     * Because this String column is part of the key, the same singresoegreso may recur for one
     * cpersona and fhasta as long as ingresoegreso differs.
     */
    private String ingresoegreso;
    private Integer singresoegreso;
    private Timestamp fhasta;

    public TexpendituresrevenuesnaturalKey() {
    }

    /**
     * Stores the arguments as given, nulls included, with no validation.
     */
    public TexpendituresrevenuesnaturalKey(Integer cpersona, String ingresoegreso, Integer singresoegreso, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.ingresoegreso = ingresoegreso;
        this.singresoegreso = singresoegreso;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public String getIngresoegreso() {
        return ingresoegreso;
    }

    public void setIngresoegreso(String ingresoegreso) {
        this.ingresoegreso = ingresoegreso;
    }

    public Integer getSingresoegreso() {
        return singresoegreso;
    }

    public void setSingresoegreso(Integer singresoegreso) {
        this.singresoegreso = singresoegreso;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Keys with the same cpersona, singresoegreso and fhasta but two different ingresoegreso
     * strings are not equal. The String comparison is case-sensitive, so values differing only in
     * letter case also differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TexpendituresrevenuesnaturalKey)) {
            return false;
        }
        TexpendituresrevenuesnaturalKey other = (TexpendituresrevenuesnaturalKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(ingresoegreso, other.ingresoegreso)
                && Objects.equals(singresoegreso, other.singresoegreso)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Hashes exactly the four fields equals compares. With all four null, Objects.hash gives
     * 923521.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, ingresoegreso, singresoegreso, fhasta);
    }
}
