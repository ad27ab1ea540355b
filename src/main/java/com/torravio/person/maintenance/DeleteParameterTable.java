/*
 * Removes the table aliased tconsultareporteparametros1 from the request detail when it is
 * present; reversal changes nothing.
 */
package com.torravio.person.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class DeleteParameterTable extends MaintenanceCommand {



	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table table= pDetail.findTableByAlias("tconsultareporteparametros1");
		// removeTable runs only after the lookup finds the table, so a request without it passes
		// through unchanged.
		if(table!=null){
			pDetail.removeTable("tconsultareporteparametros1");
		}
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
