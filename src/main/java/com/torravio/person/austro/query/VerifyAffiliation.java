/*
 * Sends a fingerprint affiliation verification to the biometric service and reports its outcome as
 * an exception. The ID and TYPEID fields, the zero-padded identification, the origin branch and
 * office as place, and the user are passed to the service. Before the call, every record of the
 * thuella1 table gets RESULT set to 1.
 */
package com.torravio.person.austro.query;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.person.austro.WSBiometrica;
import com.torravio.processor.query.QueryCommand;

public class VerifyAffiliation extends QueryCommand {

	
	@Override
	public Detail execute(Detail pDetail) throws Exception {			
		
		
	      Object objId = pDetail.findFieldByNameCreate("ID").getValue();
	   	  Object objType = pDetail.findFieldByNameCreate("TYPEID").getValue();
			
		
			if (objId!=null && objType!=null) {
				String id = (String) BeanManager.convertObject(objId, String.class);
				String idType = (String) BeanManager.convertObject(objType, String.class);						
				// Branch and office are joined as text, so values 10 and 5 give 105.
				String place = pDetail.getOriginBranch()+""+pDetail.getOriginOffice();
				
				idType=idType.trim();
				place=place.trim();
								
		        WSBiometrica wsBiometria = new WSBiometrica();
		        id = getIndentification(id);
		        setDetail(pDetail,"1");
		        String resp = wsBiometria.verifyAfiliation(idType, id, place, pDetail.getUser(), "VERIFY");	
				
			
		        // The text before the first ':' becomes the code BIO-code, and the rest, colon
		        // included, becomes the message; 05:text gives BIO-05 and :text. A response
		        // without ':' makes substring throw. As a result, execute returns normally only
		        // when ID or TYPEID is null.
		        String code = resp.substring(0, resp.indexOf(':'));
		        String formatResponse=resp.substring(resp.indexOf(':') );
		        throw new TorravioException("BIO-"+code,formatResponse, new Object[]{});	       		        
	        
	        
		}
		
		return pDetail;
	}
	
	public void setDetail(Detail pDetail, String response){		

		// "thuella"+1 concatenates to the alias thuella1.
		Table table = pDetail.findTableByAlias("thuella"+1);
		if (table!= null) {			
				for (Record r: table.getRecords()) {
				   r.findFieldByNameCreate("RESULT").setValue(response);
				}			
			}		  
		
    }

	// Left-pads the identification with zeros up to 14 characters
	public String getIndentification(String id){
		String newId = id;	    
	    // For example, 987 becomes eleven zeros followed by 987; a null id makes length() throw.
	    while(newId.length()<14){
	    	newId = "0"+newId;
	    }
		 return newId;
	}
	
}
