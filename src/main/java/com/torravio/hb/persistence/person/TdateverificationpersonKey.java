/*
 * Composite key for TPERSONAVERIFICACIONDATOS built from five fields: three Integers, a String and
 * a Timestamp. Row identity needs all five to match, so the same person with another ctipopersona,
 * cnivelinformacion, spersonaverificadatos or fverificacion is a different row. equals and
 * hashCode cover the same fields in the same order, which keeps equal keys hashing alike.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONAVERIFICACIONDATOS. */
@Embeddable
public class TdateverificationpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private String ctipopersona;
    private Integer cnivelinformacion;
    private Integer spersonaverificadatos;
    /**
     * A Timestamp, so nanoseconds take part in equality; two keys whose instants share the same
     * millisecond can still differ.
     */
    private Timestamp fverificacion;

    public TdateverificationpersonKey() {
    }

    /**
     * The third and fourth arguments are both Integer, so swapping cnivelinformacion and
     * spersonaverificadatos compiles but yields a different key.
     */
    public TdateverificationpersonKey(Integer cpersona, String ctipopersona, Integer cnivelinformacion, Integer spersonaverificadatos, Timestamp fverificacion) {
        this.cpersona = cpersona;
        this.ctipopersona = ctipopersona;
        this.cnivelinformacion = cnivelinformacion;
        this.spersonaverificadatos = spersonaverificadatos;
        this.fverificacion = fverificacion;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public String getCtipopersona() {
        return ctipopersona;
    }

    public void setCtipopersona(String ctipopersona) {
        this.ctipopersona = ctipopersona;
    }

    public Integer getCnivelinformacion() {
        return cnivelinformacion;
    }

    public void setCnivelinformacion(Integer cnivelinformacion) {
        this.cnivelinformacion = cnivelinformacion;
    }

    public Integer getSpersonaverificadatos() {
        return spersonaverificadatos;
    }

    public void setSpersonaverificadatos(Integer spersonaverificadatos) {
        this.spersonaverificadatos = spersonaverificadatos;
    }

    public Timestamp getFverificacion() {
        return fverificacion;
    }

    public void setFverificacion(Timestamp fverificacion) {
        this.fverificacion = fverificacion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TdateverificationpersonKey)) {
            return false;
        }
        TdateverificationpersonKey other = (TdateverificationpersonKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(ctipopersona, other.ctipopersona)
                && Objects.equals(cnivelinformacion, other.cnivelinformacion)
                && Objects.equals(spersonaverificadatos, other.spersonaverificadatos)
                && Objects.equals(fverificacion, other.fverificacion);
    }

    @Override
    public int hashCode() {
        // For example, all five fields null hash to 31^5 = 28629151, since each null contributes
        // 0.
        return Objects.hash(cpersona, ctipopersona, cnivelinformacion, spersonaverificadatos, fverificacion);
    }
}
