/*
 * Builds control fields on the request Detail for the solicitude person whose relation code is
 * 'TIT'. executeNormal takes the person code from a 'TIT' record in TSOLICITUDPERSONAS when the
 * request has one. Otherwise it queries Tpersonsolicitude by the solicitude number from
 * TSOLICITUD. createControlFields then loads Tperson, and Tbasicinformationnatural for 'NAT'
 * persons, and writes identification, names, surnames, person type and NUEVO onto the Detail.
 * executeReverse changes nothing.
 */
package com.torravio.person.validate.ofac;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.hb.persistence.person.natural.TbasicinformationnaturalKey;
import com.torravio.hb.persistence.soli.Tpersonsolicitude;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class SolicitudeBasicInformationTerm extends MaintenanceCommand {

	/**
	 * Only 'TIT' rows for the bound solicitude with fhasta equal to the default expiry timestamp
	 * match; one object is read.
	 */
	private final String HQL_GET_CPERSON="from Tpersonsolicitude ta where ta.pk.fhasta=:fhasta "+
                                            "and ta.pk.csolicitud=:csolicitud and ta.crelacionproducto='TIT'";
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Long csolicitud=null;
		String tipoIdentificacion="";
		String identificacion="";
		String nombres="";
		String apellidos="";
		
		Table tpersonsolicitude=null;
		Table tsolicitude=null;
		
		Integer cpersona=null;
		String tipoPersona="";
		
		tpersonsolicitude=(Table)(pDetail.findTableByName("TSOLICITUDPERSONAS"));
		tsolicitude=(Table)(pDetail.findTableByName("TSOLICITUD"));
		// Requires TSOLICITUD with a CSOLICITUD criterion; the Long form is what setLong later
		// binds.
		csolicitud=(Long)BeanManager.convertObject(
				tsolicitude.findCriterionByName("CSOLICITUD").getValue(),
				Long.class);
		
		// The break keeps the first 'TIT' match; with no table or no match, cpersona is null and
		// the query below supplies it.
		if(tpersonsolicitude!=null){
			for(Record cperson:tpersonsolicitude.getRecords()){
				if(cperson.findFieldByName("CRELACIONPRODUCTO").getStringValue().equals("TIT")){
					cpersona=cperson.findFieldByName("CPERSONA").getIntegerValue();
					tipoPersona=cperson.findFieldByName("CTIPOPERSONA").getStringValue();
					break;
				}
			}
		}
		if(cpersona!=null){
			pDetail=createControlFields(pDetail,cpersona,tipoIdentificacion,identificacion,nombres,apellidos,tipoPersona);
			return pDetail;			
		}
		// Not present in the request: look up the stored person of the solicitude
		UtilHB utilHB= new UtilHB();

		utilHB.setSentence(HQL_GET_CPERSON);
		utilHB.setLong("csolicitud", csolicitud);
		utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
	
		// The person code comes from the composite key of the fetched row.
		Tpersonsolicitude tsolicitudpersonas = (Tpersonsolicitude)utilHB.getObject();
		cpersona=tsolicitudpersonas.getPk().getCpersona();
		pDetail=createControlFields(pDetail,cpersona,tipoIdentificacion,identificacion,nombres,apellidos,tipoPersona);
		return pDetail;
	}
	
	/**
	 * Overwrites the passed type, identification and names with stored values, keyed by cpersona
	 * and the default expiry timestamp. No Tperson gives PER020. A 'NAT' type, compared ignoring
	 * case, with no natural row gives PER021.
	 */
	public Detail createControlFields(Detail pDetail,
			Integer cpersona,String tipoIdentificacion,String identificacion,String nombres,String apellidos,String tipoPersona) throws Exception{
		TpersonKey k =
                new TpersonKey(cpersona, ApplicationDates.getDefaultExpiryTimestamp());
		TbasicinformationnaturalKey kn =
                new TbasicinformationnaturalKey(cpersona, ApplicationDates.getDefaultExpiryTimestamp());
		
		Tperson tpersona=(Tperson)Helper.getBean(Tperson.class, k);
		Tbasicinformationnatural tnaturalinformacionbasica=(Tbasicinformationnatural)
			Helper.getBean(Tbasicinformationnatural.class, kn);
		if (tpersona != null) {
		    tipoPersona=tpersona.getCtipopersona();
		    tipoIdentificacion = tpersona.getCtipoidentificacion();
		    identificacion=tpersona.getIdentificacion();
		    
		    if (tipoPersona.compareToIgnoreCase("NAT")==0){
		    	if(tnaturalinformacionbasica == null){
		    		throw new TorravioException("PER021", "TBASICINFORMATIONNATURAL NO TRAE DATOS");	
		    	}
		    	// Optional parts join with one space: paternal surname Ruiz with maternal surname
		    	// Soto gives "Ruiz Soto", with null just "Ruiz"; first names work alike.
		    	nombres = tnaturalinformacionbasica.getPrimernombre() + 
		    	          (tnaturalinformacionbasica.getSegundonombre() == null ? "" : " " + tnaturalinformacionbasica.getSegundonombre());
				apellidos = tnaturalinformacionbasica.getApellidopaterno() +
			    	          (tnaturalinformacionbasica.getApellidomaterno() == null ? "" : " " + tnaturalinformacionbasica.getApellidomaterno());
		      } else {
		    	  // Non-natural persons use the legal name and leave apellidos empty.
		    	  nombres = tpersona.getNombrelegal();
			}
		    pDetail.findFieldByNameCreate("TIPO_IDENTIFICACION").setValue(tipoIdentificacion);
		    
		    pDetail.findFieldByNameCreate("IDENTIFICACION").setValue(identificacion);
		    
		    pDetail.findFieldByNameCreate("NOMBRES").setValue(nombres);
		    
		    pDetail.findFieldByNameCreate("APELLIDOS").setValue(apellidos);
		            
		    pDetail.findFieldByNameCreate("NUEVO").setValue("1");
		    
		    pDetail.findFieldByNameCreate("TIPO_PERSONA").setValue(tipoPersona);
		    return pDetail;
		} 
		throw new TorravioException("PER020", "TPERSON NO TRAE DATOS");
	}

	/**
	 * executeNormal only sets fields on the Detail, so reversal returns it as is.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
