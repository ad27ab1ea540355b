/*
 * Pairs each record of a person table with a person code from the caller and writes two current
 * rows for that person, the general person row and the natural basic-information row, both keyed
 * by the code and the default expiry timestamp. Each row is looked up first, so a rerun updates
 * the existing rows instead of inserting new ones. A blank legal name is built from the name parts
 * with unir.
 */
package com.torravio.person.lote;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.hb.persistence.person.natural.TbasicinformationnaturalKey;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Registra personas naturales: el registro i de la tabla TPERSONA va a TPERSONA y TNATURALINFORMACIONBASICA
 * con el codigo cpersonas[i].
 */
public class LoadNaturalPerson {

    public LoadNaturalPerson() {
    }

    /**
     * Records and codes are matched by position; records past the last code are ignored and codes
     * past the last record go unused, so 3 codes and 5 records store only the first 3 records.
     * Both timestamps are read once, so every row of the batch shares the same validity start and
     * end.
     */
    public void savePerson(Integer[] cpersonas, Table table, String language) throws Exception {
        Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
        Timestamp fdesde = ApplicationDates.getInstance().getDataBaseTimestamp();
        int i = 0;
        for (Record r : table.getRecords()) {
            if (i >= cpersonas.length) {
                break;
            }
            Integer cpersona = cpersonas[i++];
            // Writes the assigned code into the record itself, so the table passed in carries it
            // after the call.
            r.findFieldByNameCreate("CPERSONA").setValue(cpersona);

            String apellidoPaterno = r.findFieldByNameCreate("APELLIDOPATERNO").getStringValue();
            String apellidoMaterno = r.findFieldByNameCreate("APELLIDOMATERNO").getStringValue();
            String primerNombre = r.findFieldByNameCreate("PRIMERNOMBRE").getStringValue();
            String segundoNombre = r.findFieldByNameCreate("SEGUNDONOMBRE").getStringValue();
            String nombreLegal = r.findFieldByNameCreate("NOMBRELEGAL").getStringValue();
            if (nombreLegal == null || nombreLegal.trim().length() == 0) {
                nombreLegal = unir(apellidoPaterno, apellidoMaterno, primerNombre, segundoNombre);
            }
            // A null CIDIOMA falls back to the language argument when a person is created; an
            // existing person keeps the language it already has.
            String idioma = r.findFieldByNameCreate("CIDIOMA").getStringValue();

            Tperson person = (Tperson) Helper.getBean(Tperson.class, new TpersonKey(cpersona, fhasta));
            if (person == null) {
                person = new Tperson(new TpersonKey(cpersona, fhasta), fdesde, "NAT", nombreLegal,
                        idioma != null ? idioma : language,
                        r.findFieldByNameCreate("CTIPOIDENTIFICACION").getStringValue(),
                        r.findFieldByNameCreate("IDENTIFICACION").getStringValue());
            } else {
                person.setNombrelegal(nombreLegal);
                person.setCtipoidentificacion(r.findFieldByNameCreate("CTIPOIDENTIFICACION").getStringValue());
                person.setIdentificacion(r.findFieldByNameCreate("IDENTIFICACION").getStringValue());
            }
            Helper.saveOrUpdate(person);

            TbasicinformationnaturalKey key = new TbasicinformationnaturalKey(cpersona, fhasta);
            Tbasicinformationnatural natural = (Tbasicinformationnatural) Helper.getBean(Tbasicinformationnatural.class, key);
            String genero = r.findFieldByNameCreate("GENERO").getStringValue();
            Integer estadoCivil = r.findFieldByNameCreate("CESTADOCIVIL").getIntegerValue();
            // Converted with BeanManager so that the value's type in the record becomes the
            // java.sql.Date the entity expects.
            Date fnacimiento = BeanManager.convertObject(r.findFieldByNameCreate("FNACIMIENTO").getValue(), Date.class);
            if (natural == null) {
                natural = new Tbasicinformationnatural(key, fdesde, apellidoPaterno, primerNombre, genero, estadoCivil, fnacimiento);
            } else {
                natural.setApellidopaterno(apellidoPaterno);
                natural.setPrimernombre(primerNombre);
                natural.setGenero(genero);
                natural.setCestadocivil(estadoCivil);
                natural.setFnacimiento(fnacimiento);
            }
            // These two are set after both branches because the constructor takes neither, so new
            // and existing rows get them the same way.
            natural.setApellidomaterno(apellidoMaterno);
            natural.setSegundonombre(segundoNombre);
            Helper.saveOrUpdate(natural);
        }
    }

    // Nombre legal como lo escribe el banco: apellidos y luego nombres
    private String unir(String... partes) {
        // Trims each non-blank part and joins the parts with single spaces, skipping null or blank
        // parts: PEREZ, null, " JOSE ", "" gives "PEREZ JOSE", and all-blank parts give an empty
        // string.
        StringBuilder nombre = new StringBuilder();
        for (String parte : partes) {
            if (parte != null && parte.trim().length() > 0) {
                nombre.append(nombre.length() > 0 ? " " : "").append(parte.trim());
            }
        }
        return nombre.toString();
    }
}
