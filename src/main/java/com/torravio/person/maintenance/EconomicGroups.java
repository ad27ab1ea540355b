/*
 * Updates existing person, juridical basic-information and patrimony rows from the TPERSONA,
 * TJURIDICOINFORMACIONBASICA and TPERSONAPATRIMONIO tables of a detail. The person code is taken
 * from the CPERSONA criterion of TPERSONA and passed to each update step. Each step loads the
 * current version of its entity by that code and the default expiry timestamp, writes only when a
 * value needs it, and marks its table read-only once a stored row is found. No rows are created
 * here, and the reverse run does nothing.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tpatrimonyperson;
import com.torravio.hb.persistence.person.TpatrimonypersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical;
import com.torravio.hb.persistence.person.juri.TbasicinformationjuridicalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;

public class EconomicGroups extends MaintenanceCommand{


	
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tPersona = pDetail.findTableByName("TPERSONA");
		Table tJuridicoInfBasica = pDetail.findTableByName("TJURIDICOINFORMACIONBASICA");
		Table tPersonaPatrimonio = pDetail.findTableByName("TPERSONAPATRIMONIO");
		Object cpersona=null;

		if(tPersona != null){
			// cpersona stays null when TPERSONA is absent, and the later steps then build their
			// keys with that null code.
			cpersona = pDetail.findTableByName("TPERSONA").findCriterionByName("CPERSONA").getValue();
			pDetail = insertPerson(tPersona, pDetail,(Integer)BeanManager.convertObject(cpersona,Integer.class));
		}
		if(tJuridicoInfBasica != null){
			pDetail = insertInfBasica(tJuridicoInfBasica, pDetail, (Integer)BeanManager.convertObject(cpersona,Integer.class));
		}
		if(tPersonaPatrimonio != null){
			pDetail = insertPatrimony(tPersonaPatrimonio, pDetail,(Integer)BeanManager.convertObject(cpersona,Integer.class));
		}
		
		return pDetail;
	}

	public Detail insertPerson(Table tPersona, Detail detail, Integer cpersona) throws Exception{
		
		
		for(Record rec: tPersona.getRecords()){
			// band records whether any field changed, so the bean is saved at most once per
			// record.
			Boolean band=false;
			String id=rec.findFieldByNameCreate("IDENTIFICACION").getStringValue();
			String estadoG=rec.findFieldByNameCreate("ESTADOGRUPO").getStringValue();
			
			// Every record builds the same key from the one person code, so with several records
			// the last record's values are the ones left on the bean.
			TpersonKey beanK = new TpersonKey(cpersona,ApplicationDates.getDefaultExpiryTimestamp()); 
			Tperson bean = (Tperson) Helper.getBean(Tperson.class, beanK);
			if (bean!=null) {
				if (bean.getIdentificacion().compareTo(id)!=0) {
					bean.setIdentificacion(id);
					band=true;
				}
				if(bean.getEstadogrupo().compareTo(estadoG)!=0){
					bean.setEstadogrupo(estadoG);
					band=true;
				}
				if (band) {
					Helper.saveOrUpdate(bean);
				}
				// The table is set read-only whenever a stored person exists, whether or not
				// anything changed.
				tPersona.setReadonly(true);
			}
		}
		return detail;
	}
	
	public Detail insertInfBasica(Table tInfBasica, Detail detail, Integer cpersona) throws Exception{
		
		for(Record rec: tInfBasica.getRecords()){
			Object fconstitucion=rec.findFieldByNameCreate("FCONSTITUCION").getValue();
			Date fC=(Date)BeanManager.convertObject(fconstitucion, Date.class);
		
			TbasicinformationjuridicalKey beanPK = new TbasicinformationjuridicalKey(cpersona,ApplicationDates.getDefaultExpiryTimestamp());
			Tbasicinformationjuridical bean =  (Tbasicinformationjuridical) Helper.getBean(Tbasicinformationjuridical.class,beanPK);
			if(bean != null){
				// Only a changed constitution date triggers a save; a record whose date matches
				// the stored one leaves the row untouched.
				if(bean.getFconstitucion().compareTo(fC) != 0){
					bean.setFconstitucion(fC);
					Helper.saveOrUpdate(bean);
				}
				tInfBasica.setReadonly(true);
			}
		}
		
		return detail;

	}
	
	public Detail insertPatrimony(Table tPatrimony, Detail detail, Integer cpersona) throws Exception{
		
		for(Record rec: tPatrimony.getRecords()){
			Boolean band=false;
			BigDecimal patrimonio=rec.findFieldByNameCreate("PATRIMONIO").getBigDecimalValue();
			Object fact=rec.findFieldByNameCreate("FACTUALIZACION").getValue();
			Date fActualizacion=(Date)BeanManager.convertObject(fact, Date.class);
			TpatrimonypersonKey beanPK = new TpatrimonypersonKey(cpersona,ApplicationDates.getDefaultExpiryTimestamp());
			Tpatrimonyperson bean =  (Tpatrimonyperson) Helper.getBean(Tpatrimonyperson.class,beanPK);
			if(bean != null){
				if(bean.getPatrimonio().compareTo(patrimonio) != 0){
					bean.setPatrimonio(patrimonio);
					band=true;
				}
				// Any non-null update date forces a save even when the amount is unchanged; for
				// example, a stored patrimony of 1000 that is sent again as 1000 with a date still
				// writes the row.
				if (fActualizacion != null) {
					bean.setFactualizacion(fActualizacion);
					band=true;
				}
				if (band) {
					Helper.saveOrUpdate(bean);
				}
			
				tPatrimony.setReadonly(true);
			}
		}

		return detail;
	}

	
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;

	}
}
