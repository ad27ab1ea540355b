/*
 * Composite key for TPERSONADOCUMENTOS combining cpersona, sdocumentopersona and fhasta. With only
 * the no-arg constructor, callers set all three fields through setters. equals and hashCode both
 * use these three fields, so a field left unset still takes part and matches only another null.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONADOCUMENTOS. */
@Embeddable
public class TdocumentpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer sdocumentopersona;
    private Timestamp fhasta;

    public TdocumentpersonKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSdocumentopersona() {
        return sdocumentopersona;
    }

    public void setSdocumentopersona(Integer sdocumentopersona) {
        this.sdocumentopersona = sdocumentopersona;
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
        if (!(o instanceof TdocumentpersonKey)) {
            return false;
        }
        TdocumentpersonKey other = (TdocumentpersonKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(sdocumentopersona, other.sdocumentopersona)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // For cpersona 7 and the other fields null: 31+7 = 38, then 38*31 = 1178, then 1178*31 =
        // 36518.
        return Objects.hash(cpersona, sdocumentopersona, fhasta);
    }
}
