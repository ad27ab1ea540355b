/*
 * Delegates to Detail.deleteUnusedTables on the normal path and returns the same detail; reversal
 * is a no-op.
 */
package com.torravio.person.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class DeleteUnusedTables extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		detail.deleteUnusedTables();		
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
