/*
 * Lists the current definitions of one form, with dates and flags turned into display text, for
 * the TCODIGOSFORMULARIODEFINICION table. getStructureField reads the form code and the optional
 * filters. It turns the two flag filters from display letters back into stored codes through
 * permiteCero and dependencia. sentenciaFinal builds the SQL through addCondition, binds the form
 * code and expiry as named parameters and pages the result. ScrollToPage copies the seven columns
 * into the table.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Query para cargar el lov de las formularios definidos por cada formulario
 * 
 * 
 */
public class LovFormsCharacteristics extends QueryCommand {

    /**
     * Dates come out as dd-mm-yyyy text and flags are decoded for display: PERMITEDECLARACIONCERO
     * '1' becomes 'S' and '0' becomes 'N', while NEGOCIOPROPIO '1' becomes 'D' and '0' becomes
     * 'I'. Filters on the flags compare against the stored codes, which is why the reverse mapping
     * is needed.
     */
    private String sqlFormularios = "SELECT SCODIGOFORMULARIO, CTIPOPERSONA, ANIOFISCAL, to_char(FVIGENCIADESDE,'dd-mm-yyyy') FVIGENCIADESDE, to_char(FVIGENCIAHASTA,'dd-mm-yyyy') FVIGENCIAHASTA, "
            + "decode(PERMITEDECLARACIONCERO, '0','N','1','S') PERMITEDECLARACIONCERO, decode(NEGOCIOPROPIO,'1','D','0','I') NEGOCIOPROPIO "
            + "FROM TCODIGOSFORMULARIODEFINICION " + "WHERE FHASTA= :fhasta " + "AND CCODIGOFORMULARIO = :formulario";

    public Detail execute(Detail pDetail) throws Exception {
        Table structurefield = pDetail.findTableByName("TCODIGOSFORMULARIODEFINICION");

        if (structurefield != null) {

            ScrollableResults rs = getStructureField(structurefield);
            // The names match the select aliases, in select order.
            String[] pColumns = { "SCODIGOFORMULARIO", "CTIPOPERSONA", "ANIOFISCAL", "FVIGENCIADESDE", "FVIGENCIAHASTA",
                    "PERMITEDECLARACIONCERO", "NEGOCIOPROPIO" };
            new ScrollToPage(rs, structurefield, pColumns);

        }
        return pDetail;
    }

    private ScrollableResults getStructureField(Table structurefield) throws Exception {
        String sec = null;
        String anio = null;
        String tipoPersona = null;
        String vdesde = null;
        String vhasta = null;
        String dC = null;
        String nP = null;
        String form = null;
        // If reading a criterion throws, the error is only logged and the query is built with the
        // values read so far.
        try {
            form = (String) BeanManager.convertObject(structurefield.findCriterionByName("CCODIGOFORMULARIO").getValue(),
                    String.class);
            sec = criterio("SCODIGOFORMULARIO", structurefield);
            anio = criterio("ANIOFISCAL", structurefield);
            tipoPersona = criterio("CTIPOPERSONA", structurefield);
            vdesde = criterio("FVIGENCIADESDE", structurefield);
            vhasta = criterio("FVIGENCIAHASTA", structurefield);
            Object dCero = structurefield.findCriterionByName("PERMITEDECLARACIONCERO").getValue();
            // The flag filter is uppercased and then mapped back, so "s%" becomes "S%" and then
            // "1"; a missing filter becomes an empty string, meaning no filter.
            dC = (dCero == null ? "" : permiteCero(((String) BeanManager.convertObject(dCero, String.class)).toUpperCase()));
            Object negocioPropio = structurefield.findCriterionByName("NEGOCIOPROPIO").getValue();
            nP = (negocioPropio == null ? "" : dependencia(((String) BeanManager.convertObject(negocioPropio, String.class))
                    .toUpperCase()));

        } catch (Exception e) {
            TorravioLogger.getLogger().error(e);
        }
        return sentenciaFinal(form, sec, anio, tipoPersona, dC, nP, vdesde, vhasta, structurefield);
    }

    private String criterio(String name, Table structurefield) {
        Object value = structurefield.findCriterionByName(name).getValue();
        // A missing criterion gives an empty string, meaning no filter; any other value is
        // uppercased, so "n" filters as "N".
        return (value == null ? "" : ((String) BeanManager.convertObject(value, String.class)).toUpperCase());
    }

    private ScrollableResults sentenciaFinal(String form, String sec, String anio, String tipoPersona, String dC, String nP,
            String vdesde, String vhasta, Table structurefield) throws Exception {

        String sql_final = this.addCondition(sec, anio, tipoPersona, dC, nP, vdesde, vhasta);

        SQLQuery util = Helper.createSQLQuery(sql_final);
        util.setString("formulario", form);
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        ScrollableResults rs = null;
        util.setReadOnly(true);

        if (structurefield.getPageNumber().intValue() > 1) {
            util.setFirstResult((structurefield.getPageNumber().intValue() - 1) * structurefield.getRequestedRecords().intValue());
        }

        util.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
        rs = util.scroll();

        return rs;
    }

    private String addCondition(String sec, String anio, String tipoPersona, String dC, String nP, String vdesde, String vhasta)
            throws Exception {
        String sql_final = this.sqlFormularios;

        // The code, year and person type filters use LIKE with wildcards supplied by the caller,
        // while the two flag filters use exact equality.
        if (sec.compareTo("") != 0) {
            sec = literal(sec);
            sql_final = sql_final + " and SCODIGOFORMULARIO like " + sec + " ";
        }

        if (anio.compareTo("") != 0) {
            anio = literal(anio);

            sql_final = sql_final + " and ANIOFISCAL like " + anio + " ";
        }

        if (tipoPersona.compareTo("") != 0) {
            tipoPersona = literal(tipoPersona);
            sql_final = sql_final + " and CTIPOPERSONA like " + tipoPersona + " ";
        }

        if (dC.compareTo("") != 0) {
            dC = literal(dC);

            sql_final = sql_final + " AND PERMITEDECLARACIONCERO = " + dC + " ";
        }

        if (nP.compareTo("") != 0) {
            nP = literal(nP);

            sql_final = sql_final + " and NEGOCIOPROPIO = " + nP + " ";
        }

        if (vdesde.compareTo("") != 0) {
            // Every percent sign is removed, so a pattern with a trailing wildcard is compared as
            // the bare dd-mm-yyyy text.
            vdesde = vdesde.replaceAll("%", "");
            vdesde = vdesde.replaceAll("%%", "");
            vdesde = literal(vdesde);

            // The stored date is formatted the same way as in the select, so the filter must be
            // given as dd-mm-yyyy to match.
            sql_final = sql_final + " and to_char(FVIGENCIADESDE,'dd-mm-yyyy') = " + vdesde + " ";
        }

        if (vhasta.compareTo("") != 0) {
            vhasta = vhasta.replaceAll("%", "");
            vhasta = vhasta.replaceAll("%%", "");
            vhasta = literal(vhasta);

            sql_final = sql_final + " and to_char(FVIGENCIAHASTA,'dd-mm-yyyy') = " + vhasta + " ";
        }

        return sql_final;
    }

    /**
     * Devuelve el valor como literal SQL entre comillas, escapando las comillas simples.
     */
    private String literal(String value) {
        return value == null ? "null" : "'" + value.replace("'", "''") + "'";
    }

    /**
     * Compares the value without its last character, expecting a trailing wildcard: "S%" gives "1"
     * and "N%" gives "0". Any other value is returned unchanged, including a lone "S", whose
     * shortened form is empty.
     */
    public String permiteCero(String valor) {
        String dC = null;
        if (valor != null)
            if ("S".equals(valor.substring(0, valor.length() - 1)))
                dC = "1";
            else if ("N".equals(valor.substring(0, valor.length() - 1)))
                dC = "0";
            else
                dC = valor;
        return dC;
    }

    /**
     * Compares the value without its last character, as permiteCero does: "I%" gives "0" and "D%"
     * gives "1", and any other value is returned unchanged.
     */
    public String dependencia(String valor) {
        String nP = null;
        if (valor != null)
            if ("I".equals(valor.substring(0, valor.length() - 1)))
                nP = "0";
            else if ("D".equals(valor.substring(0, valor.length() - 1)))
                nP = "1";
            else
                nP = valor;
        return nP;
    }

}
