/*
 * Lists, for one authorizing user, the distinct transactions that have pending authorization flows
 * (null status), each with its description in the request language, and pages the rows into the
 * tautorizacionflujo1 table. execute gets the rows through getStructureField, which reads the user
 * from the table's CUSUARIO_AUTORIZA criterion, and then hands the scrolled rows to ScrollToPage.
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

public class AuthTransactionsQuery extends QueryCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Native SQL; the description subquery matches subsystem, transaction and version in the given
	 * language at the default expiry date.
	 */
	private static final String FLOWS = "SELECT DISTINCT a.CSUBSISTEMA,a.CTRANSACCION,"
			+ "(select b.DESCRIPCION from TSUBSISTEMATRANSACCIONES b  where b.CIDIOMA=:cidioma AND a.CSUBSISTEMA=b.CSUBSISTEMA AND a.CTRANSACCION=b.CTRANSACCION AND a.VERSIONTRANSACCION=b.VERSIONTRANSACCION AND b.FHASTA=:fhasta), "
			+ "a.VERSIONTRANSACCION FROM TAUTORIZACIONFLUJO a WHERE a.CUSUARIO_AUTORIZA "
			+ "= :cusuario AND a.ESTATUS IS NULL";

	public Detail execute(Detail pDetail) throws Exception {

		Table tbl = pDetail.findTableByAlias("tautorizacionflujo1");

		String cidioma = pDetail.getLanguage();

		ScrollableResults rs = getStructureField(tbl, cidioma);

		// These names are matched in order to the four selected columns.
		String[] pColumns = { "CSUBSISTEMA", "CTRANSACCION", "DESCRIPCION", "VERSIONTRASACCION" };

		// Constructed only for its effect on tbl; the instance is not kept.
		new ScrollToPage(rs, tbl, pColumns);

		return pDetail;
	}

	private ScrollableResults getStructureField(Table structurefield, String cidioma) throws Exception {
		String cusuario = null;
		cusuario = (String) structurefield.findCriterionByName("CUSUARIO_AUTORIZA").getValue();

		SQLQuery util = Helper.createSQLQuery(FLOWS);
		util.setString("cusuario", cusuario);
		util.setString("cidioma", cidioma);
		util.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		ScrollableResults rs = null;
		util.setReadOnly(true);
		// Example: page 3 with 20 requested records skips 40 rows and reads at most 21, one more
		// than requested; page 1 or lower starts at the first row.
		if (structurefield.getPageNumber() > 1) {
			util.setFirstResult((structurefield.getPageNumber() - 1) * structurefield.getRequestedRecords());
		}
		util.setMaxResults(structurefield.getRequestedRecords() + 1);
		rs = util.scroll();
		return rs;
	}
}
