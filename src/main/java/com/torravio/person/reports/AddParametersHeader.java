/*
 * Copies the command parameter as the report title, along with the request's user, transaction and
 * subsystem codes, into R_ fields of the detail; reversing does nothing.
 */
package com.torravio.person.reports;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class AddParametersHeader extends MaintenanceCommand{

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		String cusuario     = detail.getUser();
		// The parameter is cast directly, so it must be a String or null.
		String title     = (String)getParameter();
		String csubsistema = detail.getSubsystem();
		String ctransaccion = detail.getTransaction();
		detail.findFieldByNameCreate("R_TITLE").setValue(title);
		detail.findFieldByNameCreate("R_CUSUARIO").setValue(cusuario);
		detail.findFieldByNameCreate("R_CTRANSACCION").setValue(ctransaccion);
		detail.findFieldByNameCreate("R_CSUBSISTEMA").setValue(csubsistema);
		
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
