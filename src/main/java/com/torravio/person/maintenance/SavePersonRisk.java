/*
 * Creates or updates the natural prospect record for the person named in CPERSONA_RIESGO, using
 * the risk fields in the request. executeNormal converts the person code and passes it to
 * findPerson, which loads the current person and looks up the prospect by that person's
 * identification. When no prospect exists, findPerson builds one from the person's basic
 * information. updateDate then copies the request's activity, location, flag and risk values onto
 * the prospect and saves it. If no current person is found, nothing is written.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.loc.Tnaturalprospect;
import com.torravio.hb.persistence.loc.TnaturalprospectKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.hb.persistence.person.natural.TbasicinformationnaturalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class SavePersonRisk extends MaintenanceCommand {

	/**
	 * This currency code is passed only to prospects created in findPerson; existing prospects
	 * keep their own currency.
	 */
	private String moneda="USD";
	
	@Override
    public Detail executeNormal(Detail detail) throws Exception {
		detail.findFieldByNameCreate("_GENERAR_RIESGO").getValue();
		Object cpersona = detail.findFieldByNameCreate("CPERSONA_RIESGO").getValue();
		findPerson((Integer)BeanManager.convertObject(cpersona, Integer.class), detail);
		return detail;
    }
	
	public void findPerson(Integer cpersona, Detail pDetail) throws Exception {
		// Only the row with the default expiry timestamp is read, as in the prospect and basic
		// information lookups below.
		TpersonKey personKey = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tperson personBean = (Tperson) Helper.getBean(Tperson.class, personKey);
		if(personBean != null) {
			TnaturalprospectKey prospectKey = new TnaturalprospectKey(personBean.getIdentificacion(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tnaturalprospect prospectBean = (Tnaturalprospect) Helper.getBean(Tnaturalprospect.class, prospectKey);
			
			if(prospectBean != null) {
				updateDate(personBean,prospectBean,pDetail, cpersona);
            } else {
            	TbasicinformationnaturalKey basicKey = new TbasicinformationnaturalKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            	Tbasicinformationnatural basicBean = (Tbasicinformationnatural)Helper.getBean(Tbasicinformationnatural.class, basicKey);
            	 // When basic information is missing, the name, birth date and gender are left
            	 // null, but the prospect is still created and saved.
            	 prospectBean = new Tnaturalprospect(prospectKey, 
							    						ApplicationDates.getDBTimestamp(),
							    						"1", 
							    						basicBean != null ? basicBean.getPrimernombre() : null,
							    						basicBean != null ? basicBean.getApellidopaterno() : null, 
							    						basicBean != null ? basicBean.getFnacimiento() : null, 
							    						basicBean != null ? basicBean.getGenero() : null, 
							    						moneda);
				updateDate(personBean, prospectBean, pDetail, cpersona);
            }
		} 
	}
	
	public void updateDate(Tperson personBean,Tnaturalprospect prospectBean,Detail pDetail, Integer cpersona) throws Exception {
			prospectBean.setCactividad(pDetail.findFieldByNameCreate("_ECONOMIC_ACTIVITY").getStringValue());
			prospectBean.setCpais(pDetail.findFieldByNameCreate("_NATIONALITY").getStringValue());
			prospectBean.setCprovincia(pDetail.findFieldByNameCreate("_PROVINCE_BORN").getStringValue());
			prospectBean.setCrazonapertura(pDetail.findFieldByNameCreate("_COMERCIAL_RELATION").getStringValue());	
			
			// Each of the three flags maps "0" to "N" and any other value to "S"; for example, "2"
			// gives "S".
			String pep=pDetail.findFieldByNameCreate("_VALUE_PEP").getStringValue().compareTo("0") != 0 ? "S":"N";
			prospectBean.setExposicionpublica(pep);
			String consep=pDetail.findFieldByNameCreate("_VALUE_CONSEP").getStringValue().compareTo("0") != 0 ? "S":"N";
			prospectBean.setBoletinada(consep);
			String ofac=pDetail.findFieldByNameCreate("_VALUE_OFAC").getStringValue().compareTo("0") != 0 ? "S":"N";
			prospectBean.setVinculacion(ofac);		
			prospectBean.setResultadocalificacion(pDetail.findFieldByNameCreate("_RISK").getStringValue());
			
			Object valorRiesgo = pDetail.findFieldByNameCreate("_VALUE_RISK").getValue();
			prospectBean.setPerfil((String)BeanManager.convertObject(valorRiesgo, String.class));
			// The person code, not free text, is stored in observaciones.
			prospectBean.setObservaciones((String)BeanManager.convertObject(cpersona, String.class));
			prospectBean.setCtipopersona(pDetail.findFieldByNameCreate("_TYPE_PERSON").getStringValue());
			
			// saveOrUpdate handles both a newly built prospect and one loaded from the database.
			Helper.saveOrUpdate(prospectBean);
}

	@Override
    public Detail executeReverse(Detail detail) throws Exception {
    	return detail;
    }

}
