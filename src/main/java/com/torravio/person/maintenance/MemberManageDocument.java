/*
 * Hands document management for the person in the request's TPERSONA table to
 * PersonManageDocument, passing person code, person type, company, user and language, and returns
 * the request unchanged; reversal does nothing.
 */
package com.torravio.person.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class MemberManageDocument extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		Table table = detail.findTableByName("TPERSONA");
		table.setReadonly(true);
		// Only record 0 is read; any other records in TPERSONA are not processed.
		Record record = table.findRecordByNumber(0);
		Integer cpersona = record.findFieldByNameCreate("CPERSONA").getIntegerValue();
		String ctipopersona = record.findFieldByNameCreate("CTIPOPERSONA").getStringValue();
		Integer compania = detail.getCompany();
		String usuario = detail.getUser();
		
		PersonManageDocument personManageDocument = new PersonManageDocument();
		personManageDocument.manageDocuments(cpersona, ctipopersona, compania, usuario, detail.getLanguage());
		
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
}
