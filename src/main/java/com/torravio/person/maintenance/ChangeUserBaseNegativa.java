/*
 * Writes the acting user of the detail into the CUSUARIO field of every record in the table
 * aliased tpersonasenbasenegativa1; reversal changes nothing.
 */
package com.torravio.person.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ChangeUserBaseNegativa extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// The lookup result is used without a null check, so the request is expected to carry this
		// table.
		Table tabla=pDetail.findTableByAlias("tpersonasenbasenegativa1");
		for (Record rec:tabla.getRecords()){
			rec.findFieldByName("CUSUARIO").setValue(pDetail.getUser());
		}
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
