/*
 * Fills the NUMEROANIOS table with a run of years ending in the current database year. The number
 * of years comes from the NUMERO_ANIOS parameter of the request's company, and the run can be
 * filtered by a LIKE-style pattern in the ANIOS criterion. When a pattern is given, execute keeps
 * only the years that listaFiltrada accepts, using contarCaracteres to count the wildcards.
 * Without a pattern it adds every year in the run. Each kept year becomes one record with field
 * ANIOS.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.processor.query.QueryCommand;

public class LovNumberOfYears extends QueryCommand {

    public static String campo = "ANIOS";

    public static String parametro = "NUMERO_ANIOS";

    public Detail execute(Detail pDetail) throws Exception {

        Boolean total = false;
        Table tabla = pDetail.findTableByName("NUMEROANIOS");
        // Existing records are cleared so that the table holds only the years from this run.
        tabla.clearRecords();
        Integer cia = pDetail.getCompany();
        Integer totalYears = ParameterHelper.getInstance().obtainParameterNumber(parametro, cia);

        // The current year is the first four characters of the database date converted to text.
        Integer anioActual = (Integer) BeanManager.convertObject(((String) BeanManager.convertObject(
                ApplicationDates.getDBDate(), String.class)).substring(0, 4), Integer.class);

        // With a parameter of 5 and a current year of 2015, the run covers 2011 through 2015.
        Integer primerAnio = anioActual - totalYears + 1;
        Object buscarAnioOb = tabla.findCriterionByName(campo).getValue();

        if (tabla != null) {

            if (buscarAnioOb != null) {
                String criterioAnio = (String) BeanManager.convertObject(buscarAnioOb, String.class);

                // "%%" becomes "%", and a pattern that contains any percent sign loses its last
                // character, which is taken as a trailing wildcard: "20%" becomes "20" and "%1%"
                // becomes "%1".
                criterioAnio = criterioAnio.replaceAll("%%", "%");

                if (criterioAnio.contains("%"))
                    criterioAnio = criterioAnio.substring(0, criterioAnio.length() - 1);

                Integer anios = primerAnio;
                Boolean bandC = false;
                Integer numComodines = contarCaracteres(criterioAnio);

                // Tests each year in the run in ascending order and adds a record only for the
                // matches.
                for (int j = 0; j < totalYears; j++) {
                    bandC = listaFiltrada(anios, criterioAnio, numComodines);
                    if (bandC) {
                        Record r = new Record();
                        r.findFieldByNameCreate(campo).setValue(anios);
                        tabla.addRecord(r);
                    }
                    anios++;
                }

            } else
                total = true;

        }

        if (total) {
            for (int j = 0; j < totalYears; j++) {

                Record r = new Record();

                r.findFieldByNameCreate(campo).setValue(primerAnio);

                tabla.addRecord(r);

                primerAnio++;

            }

        }

        return pDetail;

    }

    public Boolean listaFiltrada(Integer anios, String criterioAnio, Integer numComodines) {
        // An empty pattern, such as one entered as a lone "%", matches every year.
        if (criterioAnio.isEmpty())
            return true;
        String primerCaracter = criterioAnio.substring(0, 1);
        String anioAnadir = (String) BeanManager.convertObject(anios, String.class);
        // With no wildcard the pattern must be a prefix of the year, so "20" matches 2015.
        if (numComodines.compareTo(0) == 0) {
            if (anioAnadir.startsWith(criterioAnio))
                return true;

        }
        else if (numComodines.compareTo(1) == 0) {

            // A leading wildcard means the rest must appear anywhere in the year, so "%1" matches
            // 2015.
            if (primerCaracter.compareTo("%") == 0) {
                criterioAnio = criterioAnio.substring(1, criterioAnio.length());
                if (anioAnadir.contains(criterioAnio))
                    return true;
            }
            else {
                // A middle wildcard, as in "2%5" from the input "2%5%", needs a year starting with
                // "2" whose digits after the first contain "5".
                String primera = criterioAnio.substring(0, criterioAnio.indexOf('%'));
                String resto = criterioAnio.substring(criterioAnio.indexOf('%') + 1, criterioAnio.length());
                String anioResto = anioAnadir.substring(1, anioAnadir.length());
                if (anioAnadir.startsWith(primera) && anioResto.contains(resto))
                    return true;
            }

        }
        else {
            // With two or more wildcards, the leading character is dropped and the rest is split
            // at the next wildcard: "%0%5" gives "0" and "5". For 2015 the "0" is at index 1, the
            // remaining "15" contains "5", and so the year matches.
            criterioAnio = criterioAnio.substring(1, criterioAnio.length());
            String primera = criterioAnio.substring(0, criterioAnio.indexOf('%'));
            String resto = criterioAnio.substring(criterioAnio.indexOf('%') + 1, criterioAnio.length());
            if (anioAnadir.contains(primera)) {
                anioAnadir = anioAnadir.substring(anioAnadir.indexOf(primera) + 1, anioAnadir.length());
                return anioAnadir.contains(resto);
            }
        }
        return false;
    }

    /**
     * Returns how many percent signs the pattern holds; an empty pattern gives 0.
     */
    public Integer contarCaracteres(String cadena) {
        Integer cont = 0;
        for (int i = 0; i < cadena.length(); i++) {
            String c = cadena.substring(i, i + 1);
            if (c.compareTo("%") == 0)
                cont++;
        }
        return cont;
    }
}
