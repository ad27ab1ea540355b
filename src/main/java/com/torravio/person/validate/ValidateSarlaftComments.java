/*
 * Requires OBSERVACIONES on every TPROSPECTONATURALES record whose RESULTADOCALIFICACION value
 * changed, and stops with PER100 at the first record that lacks it.
 */
package com.torravio.person.validate;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ValidateSarlaftComments extends MaintenanceCommand{

	private static final long serialVersionUID = 1L;
	

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		PersonVerifyControlField control = new PersonVerifyControlField();
		control.existTable(pDetail, "TPROSPECTONATURALES");
		Table natural = pDetail.findTableByName("TPROSPECTONATURALES");
		
		// The rule applies only when the field exists with a non-null value that differs from its
		// old value. A value of "A" over an old null counts as changed. "A" over an old "A" does
		// not, so no observation is needed.
		for(Record rec: natural.getRecords())
		{
			if(rec.findFieldByName("RESULTADOCALIFICACION")!=null && rec.findFieldByName("RESULTADOCALIFICACION").getValue()!=null)
				if(!rec.findFieldByName("RESULTADOCALIFICACION").getValue().equals(rec.findFieldByName("RESULTADOCALIFICACION").getOldValue()))
					if(rec.findFieldByName("OBSERVACIONES").getValue()==null)
						throw new TorravioException("PER100","INGRESE OBLIGATORIAMENTE DATOS EN OBSERVACION.");
		}
			
		
		return pDetail;
	}
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
