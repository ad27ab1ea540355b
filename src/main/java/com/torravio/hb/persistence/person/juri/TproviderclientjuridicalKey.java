/*
 * Composite key for TJURIDICOCLIENTESPROVEEDORES made of cpersona, clienteproveedor and
 * sclienteproveedor. The entity stores it as its embedded id, so its equals and hashCode decide
 * which instances JPA treats as the same row.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Composite key of TJURIDICOCLIENTESPROVEEDORES. */
@Embeddable
public class TproviderclientjuridicalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    /**
     * String part of the key; it is compared with String.equals, so values that differ only in
     * case or in trailing spaces make different keys.
     */
    private String clienteproveedor;
    private Integer sclienteproveedor;

    public TproviderclientjuridicalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public String getClienteproveedor() {
        return clienteproveedor;
    }

    public void setClienteproveedor(String clienteproveedor) {
        this.clienteproveedor = clienteproveedor;
    }

    public Integer getSclienteproveedor() {
        return sclienteproveedor;
    }

    public void setSclienteproveedor(Integer sclienteproveedor) {
        this.sclienteproveedor = sclienteproveedor;
    }

    /**
     * All three fields must match; a field left null matches only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TproviderclientjuridicalKey)) {
            return false;
        }
        TproviderclientjuridicalKey other = (TproviderclientjuridicalKey) o;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(clienteproveedor, other.clienteproveedor)
                && Objects.equals(sclienteproveedor, other.sclienteproveedor);
    }

    /**
     * Uses the same fields as equals, so equal keys always land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, clienteproveedor, sclienteproveedor);
    }
}
