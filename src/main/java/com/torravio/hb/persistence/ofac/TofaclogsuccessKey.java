/*
 * Embeddable value object whose three fields, cusuario, fingreso and socurrencia, together
 * identify one row, and equals and hashCode both compare every one of them so the persistence
 * layer can match keys by value rather than by reference.
 */
package com.torravio.hb.persistence.ofac;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of Tofaclogsuccess (table TOFACLOGACIERTOS). */
@Embeddable
public class TofaclogsuccessKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private Timestamp fingreso;
    private Integer socurrencia;

    public TofaclogsuccessKey() {
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public Timestamp getFingreso() {
        return fingreso;
    }

    public void setFingreso(Timestamp fingreso) {
        this.fingreso = fingreso;
    }

    public Integer getSocurrencia() {
        return socurrencia;
    }

    public void setSocurrencia(Integer socurrencia) {
        this.socurrencia = socurrencia;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TofaclogsuccessKey)) {
            return false;
        }
        TofaclogsuccessKey k = (TofaclogsuccessKey) o;
        // Objects.equals treats two null fields as equal, and fingreso is compared with
        // Timestamp.equals, which includes nanoseconds, so two keys whose timestamps differ by a
        // single nanosecond are different keys.
        return Objects.equals(cusuario, k.cusuario)
                && Objects.equals(fingreso, k.fingreso)
                && Objects.equals(socurrencia, k.socurrencia);
    }

    @Override
    public int hashCode() {
        // The same three fields feed equals and hashCode, so equal keys always hash alike; with
        // all three null the result is 31*31*31 = 29791.
        return Objects.hash(cusuario, fingreso, socurrencia);
    }
}
