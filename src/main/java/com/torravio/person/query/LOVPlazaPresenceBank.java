/*
 * Lists, for a paged lookup, each city that has at least one branch office, reusing the
 * TPERSONAOPERACIONESPERADA table's column names. execute runs getStructureField, which binds only
 * the default expiry date and reads no filter criteria from the table. ScrollToPage then copies
 * the four columns into that table. executeReverse changes nothing.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class LOVPlazaPresenceBank extends QueryCommand {

    /**
     * Offices are joined to cities on country, province and city. DISTINCT then collapses several
     * offices in one city into a single row. CMONEDA receives the first three characters of the
     * city name (substr is 1-based, so "ABCDEF" yields "ABC"), and COMENTARIOS receives the full
     * name.
     */
    public static final String SQL_PLAZA = "select distinct substr(ciu.nombre,1,3) CMONEDA, " + 
                                              "ciu.nombre COMENTARIOS, " + 
                                              "ciu.cciudad CCIUDAD_OPERACION, " + 
                                              "ciu.cprovincia CPROVINCIA_OPERACION " + 
                                              "from TSUCURSALOFICINA ofi, " + "TCIUDADES ciu " + 
                                              "where ofi.cpais = ciu.cpais " + 
                                              "and ofi.cprovincia = ciu.cprovincia " + 
                                              "and ofi.cciudad = ciu.cciudad " + 
                                              "and ciu.fhasta = :expiredate";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
        Table structurefield = pDetail.findTableByName("TPERSONAOPERACIONESPERADA");
        if (structurefield != null) {
            ScrollableResults rs = getStructureField(structurefield);
            // Matched by position to the SELECT list, so the order must stay aligned with
            // SQL_PLAZA.
            String[] pColumns = { "CMONEDA", "COMENTARIOS", "CCIUDAD_OPERACION", "CPROVINCIA_OPERACION" };
            new ScrollToPage(rs, structurefield, pColumns);
        }
        return pDetail;
	}

	/**
	 * Obtiene la version del scrollable result
	 * 
	 * @param structurefield
	 *            Tabla con el criterio del query para aplicar el filtro
	 * @return ScrollableResults
	 * @throws Exception
	 */
	private ScrollableResults getStructureField(Table structurefield)
			throws Exception {

		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_PLAZA);
        sql.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());

		ScrollableResults rs = null;
		sql.setReadOnly(true);
		// For page 2 with 15 requested records, reading starts at row 15, and at most 16 rows are
		// fetched.
		if (structurefield.getPageNumber() > 1) {
			sql.setFirstResult((structurefield.getPageNumber() - 1)
					* structurefield.getRequestedRecords());
		}
		sql.setMaxResults(structurefield.getRequestedRecords() + 1);
		rs = sql.scroll();
		return rs;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Reverse execution returns the detail as received.
		return pDetail;
	}
}
