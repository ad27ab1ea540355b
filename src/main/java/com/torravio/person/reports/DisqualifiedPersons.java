/*
 * Fills the work table GTCLIENTESINHABILITADOS before the report runs. It empties the table, then
 * loads each current person whose status is '11'. For each person it inserts one row with the
 * legal name, the person's accounts for the request's company in the status given by
 * ESTATUSCUENTA, and the legal name of the person's assigned officer. The lookups run as HQL
 * through UtilHB, while the delete and the inserts are native SQL on the Hibernate session.
 */
package com.torravio.person.reports;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.processor.report.ReportCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class DisqualifiedPersons extends ReportCommand {

	private static final String HQL_PERSON = "FROM com.torravio.hb.persistence.person.Tperson t WHERE t.cestatuspersona = '11' AND t.pk.fhasta = :fhasta";

	/**
	 * Resolves in three nested steps, each at the current expiry date: the person's officer user
	 * code, then that user's person code, then that person's legal name.
	 */
	private static final String HQL_OFFICIAL = "SELECT TP.nombrelegal "
			+ "FROM com.torravio.hb.persistence.person.Tperson TP "
			+ "WHERE TP.pk.cpersona = ("
			+ "SELECT TU.cpersona "
			+ "FROM com.torravio.hb.persistence.safe.Tuser TU "
			+ "WHERE TU.pk.cusuario = ("
			+ "SELECT TP.cusuario_oficialpersona "
			+ "FROM com.torravio.hb.persistence.person.Tperson TP "
			+ "WHERE TP.pk.cpersona = :person AND TP.pk.fhasta = :fhasta"
			+ ") "
			+ "AND TU.pk.fhasta  = :fhasta"
			+ ") "
			+ "AND TP.pk.fhasta  = :fhasta";

	private static final String HQL_ACCOUNT = "SELECT t.pk.ccuenta "
			+ "FROM com.torravio.hb.persistence.acco.Taccount t "
			+ "WHERE t.cpersona_cliente = :costumer "
			+ "AND t.cestatuscuenta = :status "
			+ "AND t.pk.cpersona_compania = :company "
			+ "AND t.pk.fhasta = :fhasta";

	/**
	 * Se prepara la tabla de personas inhabilitados Y SU CUENTA ASOCIADA PARA
	 * EL REPORTE de los clientes deshabilitados
	 */
	@Override
	public Detail preReport(Detail pDetail) throws Exception {
		Integer company = pDetail.getCompany();
		String status = (String) pDetail.findFieldByNameCreate("ESTATUSCUENTA")
				.getValue();

		// The table is cleared on every run so rows from an earlier report do not carry over.
		String sql = "DELETE FROM GTCLIENTESINHABILITADOS";
		SQLQuery qry = Helper.getSession().createSQLQuery(sql);
		qry.executeUpdate();

		sql = "INSERT INTO GTCLIENTESINHABILITADOS VALUES (?,?,?)";
		qry = Helper.getSession().createSQLQuery(sql);

		List<Tperson> tperson = getPersonList();

		if (tperson == null) {
			return pDetail;
		}

		for (Tperson person : tperson) {
			String totalAccount = "";
			String official = getOfficial(person.getPk().getCpersona());
			List<String> accountList = getAccountList(person.getPk()
					.getCpersona(), company, status);

			// Each account is prepended with a ", \n" separator, so the list comes out in reverse
			// order; for example, accounts A then B give "B, \nA, \n".
			for (String account : accountList) {
				totalAccount = account + ", \n" + totalAccount;
			}

			qry.setString(0, person.getNombrelegal());
			// Cutting the last three characters removes the trailing separator, so "B, \nA, \n"
			// becomes "B, \nA"; an empty account list leaves "".
			qry.setString(1, totalAccount.length() >= 2
					? totalAccount.substring(0, (totalAccount.length() - 3))
					: totalAccount);
			qry.setString(2, official);
			qry.executeUpdate();
			// Flushing and clearing after each insert keeps the session cache from growing with
			// the entities loaded for every person.
			Helper.getSession().flush();
			Helper.getSession().clear();
		}

		return pDetail;
	}

	private List<Tperson> getPersonList() throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_PERSON);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		return (List<Tperson>) utilHB.getList();
	}

	private String getOfficial(Integer person) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_OFFICIAL);
		utilHB.setInteger("person", person);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		return (String) utilHB.getObject();
	}

	private List<String> getAccountList(int costumer, int company, String status)
			throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ACCOUNT);
		utilHB.setInteger("costumer", costumer);
		utilHB.setInteger("company", company);
		utilHB.setString("status", status);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		return (List<String>) utilHB.getList();
	}

	@Override
	public Detail postReport(Detail pDetail) throws Exception {
		return pDetail;
	}
}
