/*
 * Collects the person codes tied to the request and reads each person's identification from the
 * current Tperson row. It then sets the additional natural info flag to "1" when public exposure
 * data holds that identification and to "0" otherwise. Unlike the per-table variant, this command
 * can both set and clear the flag.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.Tpublicexpositionperson;
import com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural;
import com.torravio.hb.persistence.person.natural.TadditionalinformationnaturalKey;
import com.torravio.person.helper.PersonHelper;
import com.torravio.person.maintenance.ObtainCpersona;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Set;

public class VerifyPubliclyExposedPersonAustro extends MaintenanceCommand {
    private static final long serialVersionUID = 1L;

	public String cpersonacadena = null;
	
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
    // Flushes pending changes first, so persons written earlier in the same transaction reach the
    // database before the lookups below.
    Helper.flushTransaction();
	Set<Integer> per=null;
    per=ObtainCpersona.getInstance().findPerson(pDetail);
    String id=null;
    for(Integer cper:per){
    	id= obtenerIdentificacion(cper);
    	// Codes with no current Tperson row give a null identification and are skipped without
    	// touching their flag.
    	if (id!=null){
    		Tpublicexpositionperson publicexposition=null;
    		publicexposition=new PersonHelper().consultaExpPublica(id);
    		if(publicexposition!=null){
    			TadditionalinformationnaturalKey additionalKey = new TadditionalinformationnaturalKey(cper,ApplicationDates.getDefaultExpiryTimestamp());
    			Tadditionalinformationnatural additional = (Tadditionalinformationnatural) Helper.getBean(Tadditionalinformationnatural.class, additionalKey);
    			if(additional!=null){
    				additional.setOcupacargopublico("1");//Expuesta
    				Helper.update(additional);
    			}       			
    		}else{
				TadditionalinformationnaturalKey additionalKey = new TadditionalinformationnaturalKey(cper,ApplicationDates.getDefaultExpiryTimestamp());
				Tadditionalinformationnatural additional = (Tadditionalinformationnatural) Helper.getBean(Tadditionalinformationnatural.class, additionalKey);
                if(additional!=null){
                    additional.setOcupacargopublico("0");//Otros
                    Helper.update(additional);
                }
    		}
    	}
    }	
		return pDetail;
    }

    /**
     * Returns the identification of the person row keyed by code and default expiry timestamp, or
     * null when no such row exists.
     */
    public String obtenerIdentificacion(Integer cpersona) throws Exception {
    	String identificacion = null;
       	TpersonKey k=new TpersonKey(cpersona,ApplicationDates.getDefaultExpiryTimestamp());
    	Tperson person = (Tperson)Helper.getBean(Tperson.class, k);
    	if(person!=null)
    		identificacion = person.getIdentificacion();    		
    	return identificacion;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
	return pDetail;
    }
}
