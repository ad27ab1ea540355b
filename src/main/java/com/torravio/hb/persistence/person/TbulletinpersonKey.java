/*
 * Composite primary key embedded in the entity for table TPERSONASBOLETINADAS, made of two
 * Strings, a Timestamp and a java.sql.Date. JPA compares row identities through equals and
 * hashCode, and both use all four fields. Two keys therefore denote the same row only when every
 * field matches, and two nulls count as equal.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONASBOLETINADAS. */
@Embeddable
public class TbulletinpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String identificacion;
    private String clistacontrol;
    /**
     * Timestamp equality includes nanoseconds, so two values with the same milliseconds but
     * different nanoseconds make different keys.
     */
    private Timestamp fhasta;
    /**
     * fproceso is a java.sql.Date compared by its millisecond value, so two dates on the same day
     * with different time parts are not equal.
     */
    private Date fproceso;

    public TbulletinpersonKey() {
    }

    public TbulletinpersonKey(String identificacion, String clistacontrol, Timestamp fhasta, Date fproceso) {
        this.identificacion = identificacion;
        this.clistacontrol = clistacontrol;
        this.fhasta = fhasta;
        this.fproceso = fproceso;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public String getClistacontrol() {
        return clistacontrol;
    }

    public void setClistacontrol(String clistacontrol) {
        this.clistacontrol = clistacontrol;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    public Date getFproceso() {
        return fproceso;
    }

    public void setFproceso(Date fproceso) {
        this.fproceso = fproceso;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also returns false for null, and it accepts subclasses of this key.
        if (!(o instanceof TbulletinpersonKey)) {
            return false;
        }
        TbulletinpersonKey other = (TbulletinpersonKey) o;
        return Objects.equals(identificacion, other.identificacion)
                && Objects.equals(clistacontrol, other.clistacontrol)
                && Objects.equals(fhasta, other.fhasta)
                && Objects.equals(fproceso, other.fproceso);
    }

    @Override
    public int hashCode() {
        // Objects.hash runs over the same four fields as equals, so equal keys hash alike; a null
        // field contributes 0, so all four null give 31^4 = 923521.
        return Objects.hash(identificacion, clistacontrol, fhasta, fproceso);
    }
}
