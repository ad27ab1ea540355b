/*
 * Rejects the operation with PER022 as soon as PersonHelper.consultaIdBloqueado finds any
 * IDENTIFICACION in the table named by the command parameter. Records are checked in order and the
 * first hit ends the loop. When the table is absent or no record is blocked, the detail passes
 * unchanged, and executeReverse does nothing.
 */
package com.torravio.person.validate;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tblockedids;
import com.torravio.person.helper.PersonHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

/** * 
* Esta clase realiza verificación de cedulas bloqueadas
*/
public class VerifyLockedID extends MaintenanceCommand {
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Rechaza la operación si alguna identificación de la tabla está bloqueada
	 */
	  public Detail executeNormal(Detail pDetail) throws Exception {
		  // A table that is absent means there is nothing to check, so this is not treated as an
		  // error.
		  Table t = pDetail.findTableByName(this.getParameter());
		  Tblockedids blockedID = null;
		  if(t != null){
			  for(Record r : t.getRecords()){
				  blockedID = new PersonHelper().consultaIdBloqueado(r.findFieldByNameCreate("IDENTIFICACION").getStringValue());
				  if(blockedID != null){
					  throw new TorravioException("PER022","CLIENTE TIENE LA CEDULA BLOQUEADA",new Object[] {});
				  }
			  } 
		  }
		  return pDetail;
	  }

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	  }
}
