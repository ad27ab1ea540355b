/*
 * Looks up a fingerprint exception for one identification through the biometric service and copies
 * its reason, date, place and operator into every record of the THUELLA table. The identification
 * and its type come from the table's criteria, and the identification is zero-padded to 14
 * characters before the call. Without that table, the Detail is returned untouched.
 */
package com.torravio.person.austro.query;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.person.austro.WSBiometrica;
import com.torravio.processor.query.QueryCommand;

public class ConsultExceptionFingerprint extends QueryCommand {

	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		
		Table table = pDetail.findTableByName("THUELLA");
		
		if (table != null) {
			Object objId = table.findCriterionByName("IDENTIFICACION").getValue();
			Object objType = table.findCriterionByName("CTIPOIDENTIFICACION").getValue();
			
			String identificacion = (String) BeanManager.convertObject(objId, String.class);
			String cType = (String) BeanManager.convertObject(objType, String.class);
			
	        WSBiometrica wsBiometria = new WSBiometrica();
			identificacion = getIndentification(identificacion);
			
	        String resp=wsBiometria.consultException(cType, identificacion);
	        // The response text between the first '[' and the last ']' is split on '-' into four
	        // parts, each keeping the text after its first ':'. For x[A:m-B:f-C:l-D:o], the reason
	        // is m, the date f, the place l and the operator o.
	        String code = resp.substring((resp.indexOf('[') + 1), resp.lastIndexOf(']'));
	        String data[] = code.split("-");
	        String motivo = data[0].substring(data[0].indexOf(':') + 1);
	        String fecha = data[1].substring(data[1].indexOf(':') + 1);
	        String lugar = data[2].substring(data[2].indexOf(':') + 1);
	        String operador = data[3].substring(data[3].indexOf(':') + 1);
			
			for (Record r: table.getRecords()) {					
				r.findFieldByNameCreate("LUGAR").setValue(lugar);
				r.findFieldByNameCreate("OPERADOR").setValue(operador);
				r.findFieldByNameCreate("FECHA").setValue(fecha);
				r.findFieldByNameCreate("OBSERVACIONES").setValue(motivo);
			}
		}
		return pDetail;
	}
	



	// Left-pads the identification with zeros up to 14 characters
	public String getIndentification(String id){
		String newId = id;	    
	    // For example, 12345 becomes 00000000012345; values of 14 or more characters are returned
	    // as given.
	    while(newId.length()<14){
	    	newId = "0"+newId;
	    }
		 return newId;
	}

}
