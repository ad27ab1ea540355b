/*
 * Copies the detail-level CPERSONA value into CPERSONA_VINCULADA of every TPERSONAVINCULACIONES
 * record, creating the field where a record lacks it.
 */
package com.torravio.person;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

/**
 * Establece el cpersona para el campo cpersona_vinculada al editar
 */
public class LinkagesPersonSecuence extends MaintenanceCommand {

	/*
	 * (non-Javadoc)
	 * @see
	 * com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com
	 * .torravio.dto.management.Detail)
	 */
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tabla = pDetail.findTableByName("TPERSONAVINCULACIONES");
		// Without a linkage table there is nothing to fill.
		if (tabla == null) {
			return pDetail;
		}

		for (Iterator ait = tabla.getRecords().iterator(); ait.hasNext();) {
			Record rec = (Record) ait.next();
			// Looked up for each record, but it is always the same detail field, which must exist.
			Field cpersona = pDetail.findFieldByName("CPERSONA");
			rec.findFieldByNameCreate("CPERSONA_VINCULADA").setValue(cpersona.getValue());
		}

		return pDetail;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com
	 * .torravio.dto.management.Detail)
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Nothing to undo; the detail is returned unchanged.
		return pDetail;
	}
}
