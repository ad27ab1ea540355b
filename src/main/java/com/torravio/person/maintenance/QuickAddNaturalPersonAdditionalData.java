/*
 * Copies the person id from the first TPERSONA record into the first records of
 * TNATURALINFORMACIONADICIONAL and TPERSONADOCUMENTOS, and sets the document type from the command
 * parameter. Each table is checked first, so a missing or empty table stops the command with
 * PER124 or PER125 before any value is written. The reverse step returns the detail unchanged.
 */
package com.torravio.person.maintenance;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.apache.commons.lang.StringUtils;

/**
 * Parametro 1 debe tener el tipo de documento del cliente
 *
 */
public class QuickAddNaturalPersonAdditionalData extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		Table tperson = this.checkTableIsPresent(detail, "TPERSONA");
		
		// Only the first record is used; checkTableIsPresent guarantees there is at least one.
		Record persona = tperson.getRecords().iterator().next();
		Field cpersonaField = persona.findFieldByName("CPERSONA");
		Integer cpersona = cpersonaField.getIntegerValue();

		this.completeTables(detail, cpersona);

		return detail;
	}

	private void completeTables(Detail detail, Integer cpersona) {
		Table naturalAdditionalDataTable = this.checkTableIsPresent(detail, "TNATURALINFORMACIONADICIONAL");
		Record record = naturalAdditionalDataTable.getRecords().iterator().next();
		record.findFieldByNameCreate("CPERSONA").setValue(cpersona);

		// The variable is reused, so from here on record is the documents row that also receives
		// the document type.
		naturalAdditionalDataTable = this.checkTableIsPresent(detail, "TPERSONADOCUMENTOS");
		record = naturalAdditionalDataTable.getRecords().iterator().next();
		record.findFieldByNameCreate("CPERSONA").setValue(cpersona);
		
		// A null or empty parameter gives 1; a parameter such as "3" gives 3, and non-numeric text
		// makes Integer.valueOf throw NumberFormatException.
		Integer cdato = Integer.valueOf(StringUtils.defaultIfEmpty(this.getParameter(), "1"));
		record.findFieldByNameCreate("CTIPODOCUMENTOPERSONA").setValue(cdato);
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

	/**
	 * Returns the named table only when it exists and has at least one record; the table name is
	 * passed into the error message.
	 */
	private Table checkTableIsPresent(Detail detail, String tableName) {
		Table table = detail.findTableByName(tableName);
		if (table == null) {
			throw new TorravioException("PER124", "NO SE ENCONTRÓ TABLA {0} EN EL DETAIL.", tableName);
		}
		if (table.getRecordCount() == 0) {
			throw new TorravioException("PER125", "TABLA {0} NO TIENE REGISTROS.", tableName);
		}
		return table;
	}

}
