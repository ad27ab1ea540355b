/*
 * JPA entity for table TPERSONASPADRONELECTORAL keyed by one String column, IDENTIFICACION, held
 * in the field pk. It uses a simple @Id rather than an embedded key, so the row key is that string
 * alone. The four other fields map by JPA default and are filled only through setters.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Entity of table TPERSONASPADRONELECTORAL. */
@Entity
@Table(name = "TPERSONASPADRONELECTORAL")
public class Telectoralregisterperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "IDENTIFICACION")
    private String pk;

    private String nombres;
    private String apellidos;
    private String sexo;
    private Date fnacimiento;

    public Telectoralregisterperson() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getNombres() {
        return nombres;
    }

    public void setNombres(String nombres) {
        this.nombres = nombres;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public Date getFnacimiento() {
        return fnacimiento;
    }

    public void setFnacimiento(Date fnacimiento) {
        this.fnacimiento = fnacimiento;
    }
}
