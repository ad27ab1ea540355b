/*
 * Maps TJURIDICOCLIENTESPROVEEDORES rows to an entity that holds nothing but its three-field
 * embedded key, so persisting or removing one adds or deletes a key combination and nothing more.
 */
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Legal person's clients and providers: table TJURIDICOCLIENTESPROVEEDORES. */
@Entity
@Table(name = "TJURIDICOCLIENTESPROVEEDORES")
public class Tproviderclientjuridical implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TproviderclientjuridicalKey pk;

    public Tproviderclientjuridical() {
    }

    public TproviderclientjuridicalKey getPk() {
        return pk;
    }

    public void setPk(TproviderclientjuridicalKey pk) {
        this.pk = pk;
    }
}
