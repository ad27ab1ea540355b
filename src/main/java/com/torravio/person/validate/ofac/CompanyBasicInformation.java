/*
 * Reads the first TPERSONA record. If that record has no FHASTA value, it copies the record's
 * identification type, identification, legal name and person type into the detail fields the OFAC
 * clients read, and sets NUEVO to "1". Otherwise it only sets NUEVO to "0", which makes those
 * clients skip the direct lookup.
 */
package com.torravio.person.validate.ofac;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Prepara los datos de la persona (TPERSONA) para la consulta de listas negras.
 */
public class CompanyBasicInformation extends MaintenanceCommand{

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tperson = pDetail.findTableByName("TPERSONA");
		Record recperson = null;
		String fhasta = null;
		String tipoIdentificacion	= "";
		String identificacion 		= "";
		String nombres				= "";
		
		// A missing or empty table leaves recperson null, and with several records only the first
		// is used.
		if (tperson != null && tperson.getRecords().iterator().hasNext()){
			recperson = tperson.getRecords().iterator().next();
			fhasta = recperson.findFieldByName("FHASTA")!=null?recperson.findFieldByName("FHASTA").getStringValue():null;
		}
		
		// Any non-null FHASTA, even an empty string, marks the person as not new.
		if (fhasta != null || recperson == null){
			pDetail.findFieldByNameCreate("NUEVO").setValue("0");
		} else {
			tipoIdentificacion = recperson.findFieldByName("CTIPOIDENTIFICACION").getStringValue();
			identificacion = recperson.findFieldByName("IDENTIFICACION").getStringValue();
			nombres = recperson.findFieldByName("NOMBRELEGAL").getStringValue();
			
			pDetail.findFieldByNameCreate("TIPO_IDENTIFICACION").setValue(tipoIdentificacion);
			pDetail.findFieldByNameCreate("IDENTIFICACION").setValue(identificacion);
			pDetail.findFieldByNameCreate("NOMBRES").setValue(nombres);
			pDetail.findFieldByNameCreate("NUEVO").setValue("1");
			pDetail.findFieldByNameCreate("TIPO_PERSONA").setValue(recperson.findFieldByName("CTIPOPERSONA").getStringValue());
		}
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
