/*
 * JPA entity keyed by a String code in column CODIGOACTIVIDAD, pairing each code with one
 * codigoindustria value.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Entity of table TCODIGOSACTIVIDADID. */
@Entity
@Table(name = "TCODIGOSACTIVIDADID")
public class Tactivitycodeid implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGOACTIVIDAD")
    private String pk;

    private String codigoindustria;

    public Tactivitycodeid() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getCodigoindustria() {
        return codigoindustria;
    }

    public void setCodigoindustria(String codigoindustria) {
        this.codigoindustria = codigoindustria;
    }
}
