/*
 * Checks that the RUC numbers in a detail table fit the expected kind of taxpayer, judged by the
 * third digit of the RUC. The table comes from the command parameter, or TPERSONA when no table by
 * that name exists. The LISTACONTROL field of the detail selects which rule applies. Records of
 * any other identification type are ignored after their type is read.
 */
package com.torravio.person.maintenance;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.person.helper.DocumentValidation;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class DocumentValidationJUR extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;

	public Detail executeNormal(Detail detail) throws Exception {
	
	Table tbl =detail.findTableByName(getParameter());
	String listaControl=detail.findFieldByNameCreate("LISTACONTROL").getStringValue();
				if (tbl == null){
					tbl=detail.findTableByName("TPERSONA");
				}
				// A missing LISTACONTROL becomes an empty string, so the compareTo below takes the
				// non-LC branch.
				if (listaControl == null){
					listaControl = "";
				}
				if (tbl != null){
					for(Record r:tbl.getRecords()){
						String tipoidentificacion=r.findFieldByNameCreate("CTIPOIDENTIFICACION").getStringValue();
						String identificacion=r.findFieldByNameCreate("IDENTIFICACION").getStringValue();
						if (tipoidentificacion == null){
							tipoidentificacion=r.findFieldByNameCreate("TIPOIDENTIFICACION").getStringValue();
						}
						
						if (tipoidentificacion.compareTo("RUC")==0) {
							DocumentValidation dv=new DocumentValidation();
							dv.validaRuc(identificacion);
							
							// Under LC a third digit of 6 or more is rejected; otherwise a third
							// digit below 6 is rejected. For example, 1790012345001 has third
							// digit 9, so it passes the default rule and fails under LC. A
							// non-digit third character makes parseInt throw
							// NumberFormatException.
							if (listaControl.compareTo("LC")==0){
								if (Integer.parseInt(""+identificacion.charAt(2))>=6){
									
									throw new TorravioException("PER099", "NO SE PUEDE INGRESAR YA QUE ES UN RUC ASOCIADO A UNA PERSONA JURIDICA");
								}
								
							}else{
								if (Integer.parseInt(""+identificacion.charAt(2))<6){
									
									throw new TorravioException("PER099", "RUC ASOCIADO A PERSONAS NATURALES");
								}
							}
						}
					}
				}
		
		return detail;
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
}
