/*
 * Entity for table TCOMPANIAUSUARIOS, identified by the three fields of TusercompanyKey. Its only
 * non-key columns are two Integer codes. There are no @Column annotations, so JPA's default naming
 * maps each field to a column of the same name.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Users of a company with their branch and office: table TCOMPANIAUSUARIOS. */
@Entity
@Table(name = "TCOMPANIAUSUARIOS")
public class Tusercompany implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TusercompanyKey pk;
    /**
     * Being Integer rather than int, a row may carry null here.
     */
    private Integer csucursal;
    private Integer coficina;

    public Tusercompany() {
    }

    public TusercompanyKey getPk() {
        return pk;
    }

    public void setPk(TusercompanyKey pk) {
        this.pk = pk;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }
}
