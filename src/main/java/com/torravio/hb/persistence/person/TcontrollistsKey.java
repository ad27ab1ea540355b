/*
 * Composite key for TLISTASCONTROL combining clistacontrol, cidioma and fhasta. The all-arguments
 * constructor builds a lookup key in one call. equals and hashCode agree on all three fields.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TLISTASCONTROL. */
@Embeddable
public class TcontrollistsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String clistacontrol;
    private String cidioma;
    private Timestamp fhasta;

    public TcontrollistsKey() {
    }

    /**
     * Stores the arguments as given, without null checks and without copying the Timestamp, so
     * later changes to that Timestamp object also change this key.
     */
    public TcontrollistsKey(String clistacontrol, String cidioma, Timestamp fhasta) {
        this.clistacontrol = clistacontrol;
        this.cidioma = cidioma;
        this.fhasta = fhasta;
    }

    public String getClistacontrol() {
        return clistacontrol;
    }

    public void setClistacontrol(String clistacontrol) {
        this.clistacontrol = clistacontrol;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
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
        if (!(o instanceof TcontrollistsKey)) {
            return false;
        }
        TcontrollistsKey other = (TcontrollistsKey) o;
        // Strings compare by content and case, so keys that differ only in the letter case of
        // cidioma are distinct.
        return Objects.equals(clistacontrol, other.clistacontrol)
                && Objects.equals(cidioma, other.cidioma)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(clistacontrol, cidioma, fhasta);
    }
}
