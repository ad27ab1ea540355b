/*
 * Validates identity numbers in the person table and in TNATURALINFORMACIONADICIONAL of a detail.
 * It walks every table of the detail and acts on each one whose name equals the command parameter,
 * or TPERSONA when the parameter is null. For each match it checks the main identifiers and then,
 * if that table exists, the additional ones. CED numbers go to validaCedula and RUC numbers to
 * validaRuc, while other or missing types are skipped without error. The reverse run returns the
 * detail untouched.
 */
package com.torravio.person.maintenance;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.person.helper.DocumentValidation;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class DocumentValidationNAT extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;

	public Detail executeNormal(Detail detail) throws Exception {
	
		Iterable<Table> Arraytbls = detail.getTables();
		
		for( Table table:Arraytbls ){
			Table tbla = null;
			String param=getParameter();
			if( param == null ){
				param = "TPERSONA";
			}
			if( table.getName().equals(param)){
				Table tbl = table;
				Object tablaD = getParameter();
				tablaD = (tablaD!=null)? tablaD : "";
				// parametro is true only when the parameter is TCUENTACHEQUERAS; in that case
				// records without CTIPOIDENTIFICACION are treated as CED instead of having
				// TIPOIDENTIFICACION read.
				Boolean parametro = tablaD.toString().compareTo("TCUENTACHEQUERAS")==0;

				// The additional-information table is looked up by a fixed name, so it is
				// validated once for each matching table, not once for each record.
				tbla = detail.findTableByName("TNATURALINFORMACIONADICIONAL");
				if( tbl != null ){
					idPrincipal(tbl , parametro);
				}
				if( tbla != null ){
					idAdicional(tbla);
				}
			}
		}
		
		return detail;
	}
	
	private void idPrincipal(Table tbl , Boolean parametro) throws Exception {
		for(Record r:tbl.getRecords()){
			String tipoidentificacion=r.findFieldByNameCreate("CTIPOIDENTIFICACION").getStringValue();
			String identificacion=r.findFieldByNameCreate("IDENTIFICACION").getStringValue();
			if(tipoidentificacion == null){
				tipoidentificacion = parametro ? "CED" : r.findFieldByNameCreate("TIPOIDENTIFICACION").getStringValue();
			}
			if(tipoidentificacion != null){
				if (tipoidentificacion.compareTo("CED")==0) {
					DocumentValidation dv=new DocumentValidation();
					dv.validaCedula(identificacion);
				}else if (tipoidentificacion.compareTo("RUC")==0) {
					DocumentValidation dv=new DocumentValidation();
					dv.validaRuc(identificacion);
				}
			}
		}
	}
	
	private void idAdicional(Table tbla) throws Exception {
		for(Record r:tbla.getRecords()){
			String tipoidentificaciona=r.findFieldByNameCreate("CTIPOIDENTIFICACION_ADICIONAL").getStringValue();
			String identificaciona=r.findFieldByNameCreate("IDENTIFICACIONADICIONAL").getStringValue();
			
			if(tipoidentificaciona != null){
				if (tipoidentificaciona.compareTo("CED")==0) {
					DocumentValidation dv=new DocumentValidation();
					dv.validaCedula(identificaciona);
				}else if (tipoidentificaciona.compareTo("RUC")==0) {
					DocumentValidation dv=new DocumentValidation();
					dv.validaRuc(identificaciona);
				}
			}
		}
	}

	
	/**
	 * Valida el pasaporte dado, a traves de un regexp
	 * @param identificacion
	 */
	public void validarPasaporte(String identificacion){
		// Accepts any run, including an empty one, of letters, digits, underscores, whitespace,
		// hyphens and dots; any other character raises PER0099 with the value in the message.
		if (!identificacion.matches("[\\w\\s\\-\\.]*")){
			throw new TorravioException("PER0099","EL {0} NO ES UN PASAPORTE VALIDO", identificacion);
		}
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
}
