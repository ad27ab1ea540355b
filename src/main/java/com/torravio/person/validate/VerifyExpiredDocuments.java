/*
 * Counts a person's documents whose expiry date falls before the database date and writes that
 * count to CADUCADOS in the first record of the E-DATOSPERSONACAJA table. execute reads the person
 * code from CCPERS, getDocuments runs one HQL query joining each document to its document type,
 * and the size of the returned list becomes the count.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.List;

public class VerifyExpiredDocuments extends QueryCommand {

	/**
	 * Document and type are both matched on the same fhasta value, so only current rows count; the
	 * strict less-than leaves out a document that expires on the database date itself.
	 */
	private String HQL_DOCUMENTS = "SELECT a.numerodocumento, a.fcaducidad, b.descripcion "
			+ "FROM   com.torravio.hb.persistence.person.Tdocumentperson a, "
			+ "com.torravio.hb.persistence.person.Tpersondocumentype b "
			+ "WHERE  a.pk.cpersona = :cpersona AND "
			+ "   a.pk.fhasta = :fhasta AND "
			+ "   a.fcaducidad < :fcaducidad AND "
			+ "   a.ctipodocumentopersona = b.pk.ctipodocumentopersona AND " 
			+ "   a.ctipopersona = b.pk.ctipopersona AND "
			+ "   b.pk.fhasta = :fhasta ";
	
	public Detail execute(Detail detail) throws Exception {
		List documents = this.getDocuments(detail);
		// Stays 0 when no rows come back, so CADUCADOS is written in every case.
		int caducados = 0;
		if (documents.size() > 0) {
			caducados = documents.size(); 
		}
		Table table = detail.findTableByAlias("E-DATOSPERSONACAJA");
		Record record = table.findRecordByNumber(0);
		record.findFieldByNameCreate("CADUCADOS").setValue(caducados);
		return detail;
	}

	private List getDocuments(Detail detail) throws Exception {
		List documents = new ArrayList();
		Integer cpersona = detail.findFieldByNameCreate("CCPERS").getIntegerValue();
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(this.HQL_DOCUMENTS);
		utilHB.setInteger("CPERSONA", cpersona);
		utilHB.setDate("FCADUCIDAD", ApplicationDates.getInstance().getDataBaseDate());
		utilHB.setTimestamp("FHASTA", ApplicationDates.getDefaultExpiryTimestamp());
		try {
			documents = utilHB.getList();
		} 
		catch (Exception ex) {
			throw ex;
		}
		return documents;
	}
}
