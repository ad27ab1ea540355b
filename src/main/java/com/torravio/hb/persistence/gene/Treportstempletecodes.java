/*
 * Maps one TCODIGOSPLANTILLAREPORTES row as a JPA entity keyed by TreportstempletecodesKey
 * (cpersona_compania, cplantillareporte, fhasta), with fdesde and descripcion as data columns. The
 * three-argument constructor fills every mapped field. The no-argument one leaves them all null
 * for JPA or the setters to fill.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Report templates per company: table TCODIGOSPLANTILLAREPORTES. */
@Entity
@Table(name = "TCODIGOSPLANTILLAREPORTES")
public class Treportstempletecodes implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TreportstempletecodesKey pk;
    /**
     * A plain column, not part of the key, so two rows that differ only in fdesde would share the
     * same key.
     */
    private Timestamp fdesde;
    private String descripcion;

    public Treportstempletecodes() {
    }

    public Treportstempletecodes(TreportstempletecodesKey pk, Timestamp fdesde, String descripcion) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.descripcion = descripcion;
    }

    public TreportstempletecodesKey getPk() {
        return pk;
    }

    public void setPk(TreportstempletecodesKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
