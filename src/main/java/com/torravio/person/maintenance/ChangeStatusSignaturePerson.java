/*
 * When the request flag CADUCAR is "1", sets signature status "I" on every signatory-account row
 * of the person in CPERSONA whose pk.fhasta is the default expiry timestamp. consultaFirmantes
 * builds the HQL through UtilHB and returns the rows. executeNormal updates and saves them one by
 * one. Reversal returns the detail unchanged.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Tsignatoryaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

public class ChangeStatusSignaturePerson extends MaintenanceCommand  {

	private String HQL_FIRMANTES = "from com.torravio.hb.persistence.acco.view.Tsignatoryaccount tsa where tsa.pk.cpersona=:cpersona and tsa.pk.fhasta=:fhasta ";
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		String caducar = (String)pDetail.findFieldByName("CADUCAR").getValue(); 
		Integer cpersona = (Integer) BeanManager.convertObject(pDetail.findFieldByName("CPERSONA").getValue(),Integer.class);
				
		// Any value other than "1" skips the update entirely and the detail is returned as
		// received.
		if (caducar.compareTo("1") == 0){
			List<Tsignatoryaccount> listcuentafirmante = this.consultaFirmantes(cpersona);
			// An empty list simply runs no iterations; the null check covers a list that was not
			// produced.
			if (listcuentafirmante != null){
				for (Tsignatoryaccount tsignatoryaccount: listcuentafirmante){
					 tsignatoryaccount.setEstatusfirma("I");
					 Helper.saveOrUpdate(tsignatoryaccount);
				}
			}
		}
		return pDetail;
	}
	
	private List<Tsignatoryaccount> consultaFirmantes(Integer cpersona) throws Exception {
		UtilHB utilHB = new  UtilHB();
		utilHB.setSentence(HQL_FIRMANTES);
		utilHB.setInteger("cpersona", cpersona);
		// Filtering on the default expiry timestamp limits the update to rows valid until that
		// date.
		utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		List<Tsignatoryaccount> tcuentafirmantes =    utilHB.getList(false);
		
		return tcuentafirmantes;
	}	
	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
