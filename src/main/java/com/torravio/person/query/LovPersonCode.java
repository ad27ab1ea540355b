/*
 * Finds the person code (CPERSONA) of the current TPERSONA row with a given identification type
 * and number, and fills the TPERSONA table of the request with it. getStructureField reads both
 * criteria and binds them with the expiry timestamp as named parameters. It then pages the result,
 * and execute hands it to ScrollToPage to fill the CPERSONA column.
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
 * Query para obtener el codigo de la persona a partir de su identificacion
 * 
 * 
 */
public class LovPersonCode extends QueryCommand {

    /**
     * Only rows whose FHASTA equals the bound default expiry count, so older versions of a person
     * are left out.
     */
    private String sqlPerson = "SELECT PER.CPERSONA FROM TPERSONA PER " + "WHERE PER.FHASTA = :fhasta "
            + " AND PER.CTIPOIDENTIFICACION = :tipoIdentificacion " + " AND PER.IDENTIFICACION = :identificacion ";

    public Detail execute(Detail pDetail) throws Exception {
        Table structurefield = pDetail.findTableByName("TPERSONA");

        if (structurefield != null) {

            ScrollableResults rs = getStructureField(structurefield);
            String[] pColumns = { "CPERSONA" };
            new ScrollToPage(rs, structurefield, pColumns);

        }
        return pDetail;
    }

    private ScrollableResults getStructureField(Table structurefield) throws Exception {
        String tipo = null;
        String identificacion = null;
        // If reading either criterion throws, the error is only logged and any value not yet read
        // is bound as null.
        try {
            tipo = (String) BeanManager.convertObject(structurefield.findCriterionByName("CTIPOIDENTIFICACION").getValue(),
                    String.class);
            identificacion = (String) BeanManager.convertObject(structurefield.findCriterionByName("IDENTIFICACION").getValue(),
                    String.class);
        } catch (Exception e) {
            TorravioLogger.getLogger().error(e);
        }
        SQLQuery util = Helper.createSQLQuery(sqlPerson);
        util.setString("tipoIdentificacion", tipo);
        util.setString("identificacion", identificacion);
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        ScrollableResults rs = null;
        util.setReadOnly(true);

        // Skips the rows of earlier pages, so page 2 with 10 requested records starts at row 10.
        if (structurefield.getPageNumber().intValue() > 1) {
            util.setFirstResult((structurefield.getPageNumber().intValue() - 1) * structurefield.getRequestedRecords().intValue());
        }

        // Fetches one row more than the page size, for example 11 rows when 10 are requested.
        util.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
        rs = util.scroll();

        return rs;
    }
}
