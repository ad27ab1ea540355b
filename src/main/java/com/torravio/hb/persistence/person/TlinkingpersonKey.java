/*
 * Embedded composite key made of cpersona, cpersona_vinculada, ctipovinculacion and fhasta. It can
 * be built in one step with the four-argument constructor or filled field by field through the
 * setters. Equality and hashing use all four fields, so keys that share both person codes but
 * differ in ctipovinculacion or fhasta are different keys. Because the setters change hashed
 * fields, a key must not be altered while it is held in a hash-based collection.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

/** Composite key of table TPERSONAVINCULACIONES. */
@Embeddable
public class TlinkingpersonKey implements Serializable {

    /**
     * A fixed serial version lets serialized keys round-trip while the field layout stays the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer cpersona_vinculada;
    private String ctipovinculacion;
    private Timestamp fhasta;

    /**
     * Needed by JPA to build the key on load; the fields stay null until set.
     */
    public TlinkingpersonKey() {
    }

    /**
     * Assigns the arguments directly; nulls are accepted without any check.
     */
    public TlinkingpersonKey(Integer cpersona, Integer cpersona_vinculada, String ctipovinculacion, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.cpersona_vinculada = cpersona_vinculada;
        this.ctipovinculacion = ctipovinculacion;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getCpersona_vinculada() {
        return cpersona_vinculada;
    }

    public void setCpersona_vinculada(Integer cpersona_vinculada) {
        this.cpersona_vinculada = cpersona_vinculada;
    }

    public String getCtipovinculacion() {
        return ctipovinculacion;
    }

    public void setCtipovinculacion(String ctipovinculacion) {
        this.ctipovinculacion = ctipovinculacion;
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
        if (!(o instanceof TlinkingpersonKey)) {
            return false;
        }
        TlinkingpersonKey other = (TlinkingpersonKey) o;
        // Each field is compared with Objects.equals, so null equals null. fhasta must also match
        // in its nanoseconds.
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(cpersona_vinculada, other.cpersona_vinculada)
                && Objects.equals(ctipovinculacion, other.ctipovinculacion)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // The same four fields as equals, so equal keys always share a hash.
        return Objects.hash(cpersona, cpersona_vinculada, ctipovinculacion, fhasta);
    }
}
