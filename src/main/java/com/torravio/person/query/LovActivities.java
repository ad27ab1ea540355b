/*
 * Lists economic activity codes and descriptions for a lookup table, filtered by person type and
 * by the criteria the caller puts on the TCODIGOSACTIVIDAD table. execute finds that table and
 * works out from the command parameter whether to filter by NOECONOMICA. getStructureField then
 * reads the criteria, builds the SQL through addCondition and binds person type and expiry as
 * named parameters. It also pages the result, and ScrollToPage copies the CODIGO and DESCRIPCION
 * columns into the table. Criteria values are put into the SQL text as quoted literals through
 * literal.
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
 * Query para cargar el lov de actividades econonimcas
 * 
 */
public class LovActivities extends QueryCommand {

    /**
     * Joins each full activity code to its activity group through the first three characters of
     * the code, so a code is kept only when that group exists for the person type. Both :fhasta
     * occurrences take the one bound expiry timestamp, which limits code and group to current
     * rows.
     */
    private String sqlActividades = "select tca.CODIGOACTIVIDAD, tca.DESCRIPCION "
            + "from tcodigosactividad tca, tactividadesid tai, TACTIVIDADES ta "
            + "where tai.CACTIVIDAD = SUBSTR(tca.CODIGOACTIVIDAD,1,3) "
            + " AND tai.CTIPOPERSONA=:tipoPersona and tca.fhasta=:fhasta and tai.CACTIVIDAD=ta.CACTIVIDAD and ta.fhasta=:fhasta and tai.CTIPOPERSONA=ta.CTIPOPERSONA";

    public Detail execute(Detail pDetail) throws Exception {
        Table structurefield = pDetail.findTableByName("TCODIGOSACTIVIDAD");
        Object activarNoEconomica = this.getParameter();
        // A null command parameter gives "Si", which later adds the NOECONOMICA filter; any
        // non-null parameter gives "No" and leaves that filter out.
        String activar = activarNoEconomica == null ? "Si" : "No";

        if (structurefield != null) {

            ScrollableResults rs = getStructureField(structurefield, activar);
            String[] pColumns = { "CODIGO", "DESCRIPCION" };
            new ScrollToPage(rs, structurefield, pColumns);

        }
        return pDetail;
    }

    private ScrollableResults getStructureField(Table structurefield, String activar) throws Exception {
        String codigo = null;
        String descripcion = null;
        String noEconomica = null;
        String tipoPersona = null;
        String filtro = null;

        Object codFiltro = null;
        // If reading any criterion throws, the error is only logged and the query is still built
        // with the values read up to that point; the rest stay null.
        try {
            codigo = (String) BeanManager.convertObject(structurefield.findCriterionByName("CODIGO").getValue(), String.class);
            Object des = structurefield.findCriterionByName("DESCRIPCION").getValue();
            // The description filter is uppercased, and a missing one becomes an empty string,
            // which addCondition treats as no description filter.
            descripcion = (des == null ? "" : ((String) BeanManager.convertObject(des, String.class)).toUpperCase());
            noEconomica = (String) structurefield.findCriterionByName("NOECONOMICA").getValue();

            tipoPersona = (String) structurefield.findCriterionByName("TIPOPERSONA").getValue();
            codFiltro = structurefield.findCriterionByName("ACTIVIDADPRINCIPAL").getValue();
            filtro = codFiltro == null ? "" : (String) BeanManager.convertObject(codFiltro, String.class);

        } catch (Exception e) {
            TorravioLogger.getLogger().error(e);
        }

        String sql_final = this.addCondition(codigo, descripcion);
        // The NOECONOMICA value goes in as a quoted literal; a null value becomes the bare SQL
        // word null.
        sql_final = (activar.compareTo("Si") == 0 ? sql_final + " and tai.NOECONOMICA=" + literal(noEconomica) + " " : sql_final);
        // Excludes the one code given as ACTIVIDADPRINCIPAL, for example "A011" adds "not
        // in('A011')".
        sql_final = (codFiltro == null ? sql_final : sql_final + " and tca.CODIGOACTIVIDAD not in(" + literal(filtro) + ") ");

        SQLQuery util = Helper.createSQLQuery(sql_final);
        util.setString("tipoPersona", tipoPersona);
        util.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        ScrollableResults rs = null;
        util.setReadOnly(true);

        // Skips the rows of earlier pages: page 3 with 10 requested records starts at row 20.
        if (structurefield.getPageNumber().intValue() > 1) {
            util.setFirstResult((structurefield.getPageNumber().intValue() - 1) * structurefield.getRequestedRecords().intValue());
        }

        // Fetches one row more than the page size, for example 11 rows when 10 are requested.
        util.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
        rs = util.scroll();

        return rs;
    }

    private String addCondition(String codigo, String des) throws Exception {
        String sql_final = this.sqlActividades;
        // A null code adds no condition; a non-null code is used as the LIKE pattern as given, so
        // any wildcards come from the caller.
        if (codigo != null) {
            codigo = literal(codigo);
            sql_final = sql_final + " and tca.CODIGOACTIVIDAD like " + codigo + " ";
        }

        if (des.compareTo("") != 0) {
            des = literal(des);

            sql_final = sql_final + " and tca.descripcion like " + des + " ";
        }

        return sql_final;
    }

    /**
     * Devuelve el valor como literal SQL entre comillas, escapando las comillas simples.
     */
    private String literal(String value) {
        // Doubles every single quote inside the value, so O'Neil becomes 'O''Neil'; null gives the
        // unquoted word null.
        return value == null ? "null" : "'" + value.replace("'", "''") + "'";
    }

}
