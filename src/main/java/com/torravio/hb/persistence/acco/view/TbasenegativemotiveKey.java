/*
 * Two-field composite key of cmotivibasenegativa and fhasta, with equals and hashCode over the
 * same fields. The same cmotivibasenegativa can therefore appear in several rows that differ only
 * in fhasta.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tbasenegativemotive (table TMOTIVOSBASENEGATIVA). */
@Embeddable
public class TbasenegativemotiveKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cmotivibasenegativa;
    private Timestamp fhasta;

    public TbasenegativemotiveKey() {
    }

    public String getCmotivibasenegativa() {
        return cmotivibasenegativa;
    }

    public void setCmotivibasenegativa(String cmotivibasenegativa) {
        this.cmotivibasenegativa = cmotivibasenegativa;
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
        if (!(o instanceof TbasenegativemotiveKey)) {
            return false;
        }
        TbasenegativemotiveKey k = (TbasenegativemotiveKey) o;
        // Timestamp equality includes nanoseconds, so fhasta must match exactly, not just to the
        // second.
        return Objects.equals(cmotivibasenegativa, k.cmotivibasenegativa)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // For example, code "A" with a null fhasta hashes to (31 + 65) * 31 = 2976.
        return Objects.hash(cmotivibasenegativa, fhasta);
    }
}
