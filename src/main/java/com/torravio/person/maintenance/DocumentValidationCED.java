/*
 * Checks every CEDULA value in the TCEDULASBLOQUEADAS table of a maintenance detail with
 * DocumentValidation.validaCedula during the normal run, and returns the detail unchanged in both
 * the normal and the reverse run.
 */
package com.torravio.person.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.person.helper.DocumentValidation;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class DocumentValidationCED extends MaintenanceCommand {
	
	public Detail executeNormal(Detail detail) throws Exception {
		Table tbl = detail.findTableByName("TCEDULASBLOQUEADAS");
		for(Record r:tbl.getRecords()){
			String identificacion=r.findFieldByNameCreate("CEDULA").getStringValue();
			DocumentValidation dv=new DocumentValidation();
			// Any exception from validaCedula leaves the loop and propagates out of executeNormal,
			// so the records after it are not checked.
			dv.validaCedula(identificacion);
		}
		
		return detail;
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
}
