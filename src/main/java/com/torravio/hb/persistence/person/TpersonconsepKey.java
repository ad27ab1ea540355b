/*
 * Composite primary key of Tpersonconsep, made of the java.sql.Date fcorte and the strings
 * identificacion and circular. equals and hashCode compare and hash all three, as JPA requires of
 * an embedded id. Keys are built empty and filled through setters, or all at once through the
 * three-argument constructor.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONACONSEP. */
@Embeddable
public class TpersonconsepKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date fcorte;
    private String identificacion;
    private String circular;

    public TpersonconsepKey() {
    }

    /**
     * Arguments are taken in field order: fcorte, identificacion, circular. The two String
     * parameters can be swapped without a compile error.
     */
    public TpersonconsepKey(Date fcorte, String identificacion, String circular) {
        this.fcorte = fcorte;
        this.identificacion = identificacion;
        this.circular = circular;
    }

    public Date getFcorte() {
        return fcorte;
    }

    public void setFcorte(Date fcorte) {
        this.fcorte = fcorte;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public String getCircular() {
        return circular;
    }

    public void setCircular(String circular) {
        this.circular = circular;
    }

    /**
     * String fields compare by exact content and case, so identificacion values that differ only
     * in case or surrounding spaces are different keys. fcorte compares by its full millisecond
     * value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TpersonconsepKey)) {
            return false;
        }
        TpersonconsepKey other = (TpersonconsepKey) o;
        return Objects.equals(fcorte, other.fcorte)
                && Objects.equals(identificacion, other.identificacion)
                && Objects.equals(circular, other.circular);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fcorte, identificacion, circular);
    }
}
