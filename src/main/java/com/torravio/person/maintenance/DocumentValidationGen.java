/*
 * Validates the identity numbers in the records of one table of a maintenance detail, choosing the
 * check from each record's identification type. The table name comes from the command parameter
 * and falls back to TPERSONA; if the detail has no table by that name, nothing is checked. CED
 * values go to validaCedula, RUC values to validaRuc and PAS values to the local pattern check,
 * and other types pass unchecked. The reverse run returns the detail untouched.
 */
package com.torravio.person.maintenance;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.person.helper.DocumentValidation;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class DocumentValidationGen extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;

	public Detail executeNormal(Detail detail) throws Exception {
		Table tbl = null;
		String param=getParameter();
				if (param == null){
					param = "TPERSONA";
				}
				tbl = detail.findTableByName(param);
		if (tbl != null){
			idPrincipal(tbl);
		}
		
		return detail;
	}

	private void idPrincipal(Table tbl) throws Exception {
		for(Record r:tbl.getRecords()){
			String tipoidentificacion=r.findFieldByNameCreate("CTIPOIDENTIFICACION").getStringValue();
			String identificacion=r.findFieldByNameCreate("IDENTIFICACION").getStringValue();
			// A record that lacks either the type or the number fails the whole command with
			// BIO002, even when the other field is set.
			if(tipoidentificacion != null && identificacion != null){
				if (tipoidentificacion.compareTo("CED")==0) {
					DocumentValidation dv=new DocumentValidation();
					dv.validaCedula(identificacion);
				}else if (tipoidentificacion.compareTo("RUC")==0) {
					DocumentValidation dv=new DocumentValidation();
					dv.validaRuc(identificacion);
				}else if (tipoidentificacion.compareTo("PAS")==0) {
					validarPasaporte(identificacion);
				}
			}else throw new TorravioException("BIO002", "NO SE HA PODIDO ENCONTRAR EL TIPO DE IDENTIFICACIÓN");
		}
	}

	/**
	 * Valida el pasaporte dado, a traves de un regexp
	 * @param identificacion
	 */
	public void validarPasaporte(String identificacion){
		// The pattern accepts any run of letters, digits, underscores, whitespace, hyphens and
		// dots, including an empty one; for example AB-123.4 matches and AB#12 fails with PER0099.
		if (!identificacion.matches("[\\w\\s\\-\\.]*")){
			throw new TorravioException("PER0099","EL {0} NO ES UN PASAPORTE VALIDO", identificacion);
		}
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
}
