/*
 * Rejects the operation with PER020 when any identification in the table named by the command
 * parameter has a bulletin entry on the IMPLCD control list. Each record's IDENTIFICACION is
 * looked up through PersonHelper. A missing table, or records with no bulletin entry or a
 * different list, let the operation pass. executeReverse does nothing.
 */
package com.torravio.person.validate;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tbulletinperson;
import com.torravio.person.helper.PersonHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

/** * 
* Esta clase realiza verificación de clientes implicados
*/
public class VerifyInvolvedPerson extends MaintenanceCommand {
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Rechaza la operación si alguna identificación de la tabla consta en la lista de implicados
	 */
	  public Detail executeNormal(Detail pDetail) throws Exception {
		  Table t = pDetail.findTableByName(this.getParameter());
		  Tbulletinperson involvedPerson = null;
		  if(t != null){
			  for(Record r : t.getRecords()){
				  involvedPerson = new PersonHelper().consultaPerBoletinadas(r.findFieldByNameCreate("IDENTIFICACION").getStringValue());
				  // The first matching record ends the loop with the exception, and the control
				  // list must equal IMPLCD exactly.
				  if(involvedPerson != null && involvedPerson.getPk().getClistacontrol().compareTo("IMPLCD") == 0){
					  throw new TorravioException("PER020","CLIENTE SE ENCUENTRA IMPLICADO",new Object[] {});
				  }
			  } 
		  }
	    return pDetail;
	  }

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	  }
}
