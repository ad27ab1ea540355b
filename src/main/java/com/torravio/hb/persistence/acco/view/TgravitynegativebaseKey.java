/*
 * Composite key of cgravedadbasenegativa and fhasta. Equals and hashCode read the same two fields,
 * so equal keys always get equal hashes, as embedded ids need.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tgravitynegativebase (table TGRAVEDADBASENEGATIVA). */
@Embeddable
public class TgravitynegativebaseKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cgravedadbasenegativa;
    private Timestamp fhasta;

    public TgravitynegativebaseKey() {
    }

    public String getCgravedadbasenegativa() {
        return cgravedadbasenegativa;
    }

    public void setCgravedadbasenegativa(String cgravedadbasenegativa) {
        this.cgravedadbasenegativa = cgravedadbasenegativa;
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
        if (!(o instanceof TgravitynegativebaseKey)) {
            return false;
        }
        TgravitynegativebaseKey k = (TgravitynegativebaseKey) o;
        // Both fields must match. Objects.equals treats null as equal only to null, and fhasta is
        // compared down to the nanosecond.
        return Objects.equals(cgravedadbasenegativa, k.cgravedadbasenegativa)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // With cgravedadbasenegativa "1" and a null fhasta the hash is (31 + 49) * 31 = 2480.
        return Objects.hash(cgravedadbasenegativa, fhasta);
    }
}
