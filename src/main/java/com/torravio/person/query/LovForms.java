/*
 * Lists form codes and descriptions for the TCODIGOSFORMULARIOSDEFINICION table. Forms are
 * filtered by person type, by the request language and by three definition attributes. execute
 * passes the table and the request language to getStructureField, which reads the criteria.
 * sentenciaFinal builds the SQL through addCondition and the fragments made by criterio, binds
 * person type, language and expiry, and pages the result. ScrollToPage then copies
 * CCODIGOFORMULARIO and DESCRIPCION into the table.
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
 * Query para cargar el lov de formularios
 * 
 * 
 */
public class LovForms extends QueryCommand {

    /**
     * Joins each form to its definitions. Both must be current, with FHASTA equal to the bound
     * expiry, and the definition must match the person type while the form must match the
     * language.
     */
    private String sqlFormularios = "select tcf.CCODIGOFORMULARIO, tcf.DESCRIPCION from TCODIGOSFORMULARIOS tcf, TCODIGOSFORMULARIODEFINICION tcfd "
            + "where tcf.CCODIGOFORMULARIO= tcfd.CCODIGOFORMULARIO and tcf.FHASTA=:fhasta and tcfd.FHASTA=:fhasta "
            + "and tcfd.CTIPOPERSONA = :tipoPersona and tcf.cidioma=:cidioma";

    /**
     * One form can have several matching definitions, so grouping by code and description returns
     * each form once.
     */
    private String condicionGroup = " group by tcf.CCODIGOFORMULARIO, tcf.DESCRIPCION";

    public Detail execute(Detail pDetail) throws Exception {
        Table structurefield = pDetail.findTableByName("TCODIGOSFORMULARIOSDEFINICION");

        if (structurefield != null) {

            ScrollableResults rs = getStructureField(structurefield, pDetail.getLanguage());
            String[] pColumns = { "CCODIGOFORMULARIO", "DESCRIPCION" };
            new ScrollToPage(rs, structurefield, pColumns);

        }
        return pDetail;
    }

    private ScrollableResults getStructureField(Table structurefield, String cidioma) throws Exception {
        String cod = null;
        String descripcion = null;
        String nP = null;
        String cT = null;
        String ctipoPersona = null;
        String actSecundaria = null;
        // If reading a criterion throws, the error is only logged and the remaining values stay
        // null when the query is built.
        try {
            Object codigo = structurefield.findCriterionByName("CCODIGOFORMULARIO").getValue();
            // A missing code becomes an empty string, which addCondition treats as no code filter.
            cod = (codigo == null ? "" : (String) BeanManager.convertObject(codigo, String.class));

            Object des = structurefield.findCriterionByName("DESCRIPCION").getValue();
            descripcion = (des == null ? "" : ((String) BeanManager.convertObject(des, String.class)).toUpperCase());

            ctipoPersona = (String) BeanManager.convertObject(structurefield.findCriterionByName("CTIPOPERSONA").getValue(),
                    String.class);

            // Each of these three becomes a ready SQL comparison fragment rather than a plain
            // value; see criterio.
            nP = criterio("NEGOCIOPROPIO", structurefield);
            cT = criterio("CODIGOTRIBUTACION", structurefield);
            actSecundaria = criterio("ACTIVIDADSECUNDARIA", structurefield);

        } catch (Exception e) {
            TorravioLogger.getLogger().error(e);
        }

        return sentenciaFinal(cod, descripcion, nP, cT, ctipoPersona, structurefield, cidioma, actSecundaria);
    }

    private String criterio(String name, Table structurefield) {
        Object value = structurefield.findCriterionByName(name).getValue();
        // A null value gives " is null", so a missing criterion matches only definitions whose
        // column is null, not all of them; a value of 1 gives "= '1'".
        return (value == null ? " is null" : "= " + literal((String) BeanManager.convertObject(value, String.class)));
    }

    private ScrollableResults sentenciaFinal(String cod, String descripcion, String nP, String cT, String ctipoPersona,
            Table structurefield, String cidioma, String actSecundaria) throws Exception {

        String sql_final = this.addCondition(cod, descripcion);
        // Produces, for example, " and tcfd.NEGOCIOPROPIO = '1'" or " and tcfd.NEGOCIOPROPIO  is
        // null".
        sql_final += " and tcfd.NEGOCIOPROPIO " + nP;
        sql_final += " and tcfd.CODIGOTRIBUTACION " + cT;
        sql_final += " and tcfd.ACTIVIDADSECUNDARIA " + actSecundaria;
        // The group by clause must follow every where condition, so it is appended last.
        sql_final += condicionGroup;

        SQLQuery util = Helper.createSQLQuery(sql_final);
        util.setString("tipoPersona", ctipoPersona);
        util.setString("cidioma", cidioma);
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        ScrollableResults rs = null;
        util.setReadOnly(true);

        // Page 2 with 10 requested records starts at row 10; one extra row beyond the page size is
        // fetched below.
        if (structurefield.getPageNumber().intValue() > 1) {
            util.setFirstResult((structurefield.getPageNumber().intValue() - 1) * structurefield.getRequestedRecords().intValue());
        }

        util.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
        rs = util.scroll();

        return rs;
    }

    private String addCondition(String codigo, String des) throws Exception {
        String sql_final = this.sqlFormularios;
        if (codigo.compareTo("") != 0) {
            // Doubled wildcards collapse before quoting, so "AB%%" becomes 'AB%'.
            codigo = codigo.replaceAll("%%", "%");
            codigo = literal(codigo);
            sql_final = sql_final + " and tcf.CCODIGOFORMULARIO like " + codigo + " ";
        }

        if (des.compareTo("") != 0) {
            // The description was uppercased when read, so the LIKE pattern is uppercase.
            des = des.replaceAll("%%", "%");
            des = literal(des);

            sql_final = sql_final + " and tcf.DESCRIPCION like " + des + " ";
        }

        return sql_final;
    }

    /**
     * Devuelve el valor como literal SQL entre comillas, escapando las comillas simples.
     */
    private String literal(String value) {
        // Doubles every single quote inside the value; null gives the unquoted word null.
        return value == null ? "null" : "'" + value.replace("'", "''") + "'";
    }

}
