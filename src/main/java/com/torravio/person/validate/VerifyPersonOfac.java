/*
 * Gathers a person's names, identification and person code, then checks them against the
 * blacklist. The data comes from the natural-person basic info table if the request has one,
 * otherwise from the TPERSONA table, otherwise from the CPERSONAOFACCONSEP field looked up in the
 * database. A blacklist hit throws a commitable exception whose message says the transaction went
 * through and tells the user to review the log. Reverse does nothing.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.person.maintenance.BlackListValidation;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class VerifyPersonOfac extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;
    
    /**
     * Matches only the basic info row whose fhasta equals the default expiry timestamp bound
     * below, one row per person.
     */
    private static String hqlDatosPersonaNat = " from com.torravio.hb.persistence.person.natural.Tbasicinformationnatural tbi " + 
		" where tbi.pk.cpersona=:cperson" +
		" and tbi.pk.fhasta = :fhasta"; 
    
    private static String hqlDatosPersonaJur = " from com.torravio.hb.persistence.person.Tperson tp" +
			" where tp.pk.cpersona=:cperson" +
			" and tp.pk.fhasta= :fhasta";
    
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
	
    	Integer cpersona = null;
	String apellidoPaterno = null;
	String apellidoMaterno = null;
	String primerNombre = null;
	String segundoNombre = null;
	String identificacion = null;
	
	Table tper = pDetail.findTableByName("TPERSONA");
	Table tnatural = pDetail.findTableByName("TNATURALINFORMACIONBASICA");
	
	// The natural table wins when both tables are present; in that case the names come from it and
	// the identification is read later from TPERSONA.
	if(tnatural != null){
		// Natural
		Record r = tnatural.findRecordByNumber(0);
	    primerNombre = r.findFieldByNameCreate("PRIMERNOMBRE").getStringValue();
	    segundoNombre = r.findFieldByNameCreate("SEGUNDONOMBRE").getStringValue();
	    apellidoPaterno = r.findFieldByNameCreate("APELLIDOPATERNO").getStringValue();
	    apellidoMaterno = r.findFieldByNameCreate("APELLIDOMATERNO").getStringValue();
		cpersona = r.findFieldByNameCreate("CPERSONA").getIntegerValue();		
	}else if(tper != null){
		// Juridica
		Record rper = tper.findRecordByNumber(0);
		cpersona = rper.findFieldByNameCreate("CPERSONA").getIntegerValue();
		// The whole legal name goes in as the first name, so the surname part stays null and
		// obtainLastName yields an empty string.
		primerNombre = rper.findFieldByNameCreate("NOMBRELEGAL").getStringValue();//NOMBRELEGAL contiene tambien el apellido
	}else{
		//CONSEP
		
		
		cpersona = Integer.valueOf(pDetail.findFieldByNameCreate("CPERSONAOFACCONSEP").getStringValue());
		
		//Persona Juridica
		UtilHB utilhb = new UtilHB(hqlDatosPersonaJur);
		// Person code and default expiry select the person's single Tperson row, used here only
		// for its identification and as a name fallback.
		utilhb.setInteger("cperson", cpersona);
		utilhb.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilhb.setReadonly(true);

		Tperson tperson = (Tperson)utilhb.getObject();	
		
		identificacion = tperson.getIdentificacion();
		
		//Persona Natural
	    utilhb.setSentence(hqlDatosPersonaNat);
	    // The same UtilHB is reused with the natural-person sentence, so both parameters and the
	    // read-only flag are set again.
	    utilhb.setInteger("cperson", cpersona);
		utilhb.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilhb.setReadonly(true);
		
		Tbasicinformationnatural tinfobasica = (Tbasicinformationnatural) utilhb.getObject();
		
		// With no natural basic info, the person is treated as a legal entity and only the legal
		// name is checked.
		if(tinfobasica != null){
		 	primerNombre = tinfobasica.getPrimernombre();
		 	segundoNombre = tinfobasica.getSegundonombre();
		 	apellidoPaterno = tinfobasica.getApellidopaterno();
		 	apellidoMaterno = tinfobasica.getApellidomaterno();
		}else{
			primerNombre = tperson.getNombrelegal();
		}
	}
	
	// Overrides any identification found above whenever TPERSONA is present; in the natural-table
	// case this is the only source, so without TPERSONA the identification stays null.
	if(tper != null){
		Record rper = tper.findRecordByNumber(0);
		identificacion = rper.findFieldByNameCreate("IDENTIFICACION").getStringValue();			
	}
	
	//BUSCAR EN BLACKLIST
	String nombre = obtainName(primerNombre,segundoNombre);
	// Nulls are dropped and the rest is joined with one space, e.g. paternal "PEREZ", maternal
	// null gives "PEREZ".
	String apellido = obtainLastName(apellidoPaterno, apellidoMaterno);
	
	BlackListValidation blackList=new BlackListValidation(pDetail.getCompany());
	// The person code and user are passed along with names and identification, so the blacklist
	// check can use them beyond name matching.
	if (blackList.findIndividual(nombre, apellido, pDetail.getUser(), identificacion, cpersona))
	    	throw new TorravioCommitableException("OFAC001",
	    	"ESTA PERSONA SE HALLA EN OFAC *REVISAR LOG* - TRANSACCION REALIZADA CORRECTAMENTE",new Object[]{});
	return pDetail;
    }
    
    /**
     * Joins first and second name with a space and trims, e.g. (null, "MARIA") builds " MARIA" and
     * returns "MARIA"; both null return "".
     */
    public String obtainName(String primerNombre, String segundoNombre){
    	String nombre = "";
    	
    	if(primerNombre != null){
    		nombre = primerNombre; 		
    	}
    	if(segundoNombre != null){
    		nombre = nombre + " " + segundoNombre;
    	}
    	
    	return nombre.trim();
    }
    
    /**
     * Same joining rule as obtainName, applied to paternal then maternal surname.
     */
    public String obtainLastName(String apellidoPaterno, String apellidoMaterno){
    	String apellido = "";
    	
    	if(apellidoPaterno != null){
    		apellido = apellidoPaterno; 		
    	}
    	if(apellidoMaterno != null){
    		apellido = apellido + " " + apellidoMaterno;
    	}
    	
    	return apellido.trim();
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
	return pDetail;
    }
}
