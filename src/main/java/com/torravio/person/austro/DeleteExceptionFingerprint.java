/*
 * Removes a biometric exception for each person listed in THUELLA and then records whether that
 * person is enrolled. For every record it pads the identification to 14 characters and calls
 * deleteException with the reason from MOTIVO. setValidaBiometria then asks the service to verify
 * the affiliation and stores the result as "1" or "0", with the birth country, in the person's
 * additional natural-person information. Verification runs after the delete for the same record.
 */
package com.torravio.person.austro;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural;
import com.torravio.hb.persistence.person.natural.TadditionalinformationnaturalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class DeleteExceptionFingerprint extends MaintenanceCommand {

	/**
	 * Marker text searched for in the verification response.
	 */
	private static String RESPUESTA="POSICIONES";
    
	public Detail executeNormal(Detail pDetail) throws Exception {
		 Table table = pDetail.findTableByName("THUELLA");
	     if (table != null) {
	    	for(Record r:table.getRecords()) {
		       String cType = r.findFieldByNameCreate("CTIPOIDENTIFICACION").getStringValue();
		       String identification = r.findFieldByNameCreate("IDENTIFICACION").getStringValue();
		       String motivo = r.findFieldByNameCreate("MOTIVO").getStringValue();
		       String place = pDetail.getOriginBranch()+""+pDetail.getOriginOffice();
		       cType=cType.trim();
		       place=place.trim();
		       identification = getIndentification(identification);
		       WSBiometrica wsBiometria = new WSBiometrica();
			   wsBiometria.deleteException(cType, identification, motivo, place, pDetail.getUser());
			   setValidaBiometria(pDetail, cType, identification, place);
	    	}
	     }
		return pDetail;
	}
	
	public void setValidaBiometria(Detail pDetail, String idType, String id, String place) throws Exception {
		WSBiometrica wsBiometria = new WSBiometrica();
		String resp = wsBiometria.verifyAfiliation(idType, id, place, pDetail.getUser(), "VERIFY");
		String validaBiometria = "0";
		// The flag becomes "1" only when the marker is found after the first character, for
		// example "OK POSICIONES" gives index 3.
		if(resp.indexOf(RESPUESTA)>0) {
			validaBiometria = "1";
		}
		// These fields come from the Detail itself, not from the THUELLA record, so every record
		// in the loop writes to the same person's row.
		Integer cperson = pDetail.findFieldByNameCreate("CPERSONAHUELLA").getIntegerValue();
		String cpais = pDetail.findFieldByNameCreate("CPAISNACIMIETO").getStringValue();
		// The key pairs the person code with the default expiry timestamp, so only the row stored
		// under that timestamp is read or created.
		TadditionalinformationnaturalKey tnatinfoid = new TadditionalinformationnaturalKey(cperson, ApplicationDates.getDefaultExpiryTimestamp());
		Tadditionalinformationnatural tt = (Tadditionalinformationnatural)Helper.getBean(Tadditionalinformationnatural.class, tnatinfoid);
		if(tt!=null) {
			tt.setCpais_nacimiento(cpais);
			tt.setValidabiometria(validaBiometria);
			Helper.saveOrUpdate(tt);
		} else {
		    // When no row exists, a new one is built with the database timestamp and birth country
		    // before the flag is set. Both branches end in saveOrUpdate.
		    tt = new Tadditionalinformationnatural(tnatinfoid,
					                                    ApplicationDates.getInstance().getDataBaseTimestamp(),
					                                    cpais);
		    tt.setValidabiometria(validaBiometria);
		    Helper.saveOrUpdate(tt);
		}
	}

	// Completa con ceros a la izquierda hasta 14 caracteres
	public String getIndentification(String id) {
		String newId = id;
	    while (newId.length()<14) {
	    	newId = "0" + newId;
	    }
	    return newId;
	}
	

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
