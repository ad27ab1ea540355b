package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tpublicexpositionperson;
import com.torravio.processor.query.QueryCommand;

/**
 * Cliente de BASE NEGATIVA, PUBLIC EXPOSITION PERSON Y  BULLETIN PERSON
 */
public class QueryBaseNegativeClient extends QueryCommand {
	/**
	 * Each list is checked against its current rows only (FHASTA at the default expiry timestamp)
	 * and matched by identification alone.
	 */
	private String hqlBASENEGATIVA="select o.cpersona, o.pk.identificacion, o.nombre from com.torravio.hb.persistence.person.Tbasenegativeperson o "
			+ "where o.pk.identificacion=:identificacion and o.pk.fhasta=:fhasta ";
    private String hqlCLIENTESSENSIBLES="from com.torravio.hb.persistence.person.Tpublicexpositionperson o where o.pk.identificacion=:identificacion and o.pk.fhasta=:fhasta ";
	private String hqlCLIENTESBOLETINADOS="select o.cpersona, o.fvence, o.pk.identificacion, o.nombre, o.codigoinstitucion_persona from com.torravio.hb.persistence.person.Tbulletinperson o where o.pk.identificacion=:identificacion and o.pk.fhasta=:fhasta ";
	
	/**
	 * Builds at most one record holding a "1" flag for each list where the identification appears:
	 * PARAMETRO1 for the negative base, PARAMETRO2 for public exposition and PARAMETRO3 for
	 * bulletin. When no list matches, the table is left empty.
	 */
	public Detail execute(Detail pDetail) throws Exception {
		String chequeado = "1";
		// The IDENTIFICACION field must be present, and its value must be a String.
		String identificacion=(String) pDetail.findFieldByName("IDENTIFICACION").getValue();
		Tpublicexpositionperson tperexppublica=consultaExpPublica(identificacion);
		Table tabla = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		tabla.clearRecords();
		Record record= new Record();
		// The same record collects every flag, and this flag keeps it from being added to the
		// table more than once.
		boolean agregado=false;
		if(consultaBaseNeg(identificacion)){
		Field perbaseneg = new Field("PARAMETRO1", (String) BeanManager.convertObject(chequeado, String.class));
		record.addField(perbaseneg);
		tabla.addRecord(record);
		agregado=true;
		}
		if(tperexppublica!=null){
		Field perexppub= new Field("PARAMETRO2", (String) BeanManager.convertObject(chequeado, String.class));
		record.addField(perexppub);
		if(!agregado){
		tabla.addRecord(record);
		agregado=true;
		}
		}
		if(consultaPerBoletinadas(identificacion)){
		Field perbol= new Field("PARAMETRO3", (String) BeanManager.convertObject(chequeado, String.class));
		record.addField(perbol);
		if(!agregado){
		tabla.addRecord(record);
		}
		}
		
		return pDetail;
	}
	
	private boolean consultaBaseNeg(String identificacion)throws Exception{
		boolean estado=false;
	    UtilHB utilHB= new UtilHB();
	    utilHB.setSentence(hqlBASENEGATIVA);
	    utilHB.setString("identificacion", identificacion);
	    utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
	    utilHB.setReadonly(true);
	    // Only the existence of a row matters; the selected columns are not read.
	    estado=utilHB.getObject()!=null;
	    return estado;
	}
	private Tpublicexpositionperson consultaExpPublica(String identificacion)throws Exception{
		Tpublicexpositionperson tperexp=null;
	    UtilHB utilHB= new UtilHB();
	    utilHB.setSentence(hqlCLIENTESSENSIBLES);
	    utilHB.setString("identificacion", identificacion);
	    utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
	    utilHB.setReadonly(true);
	    tperexp=(Tpublicexpositionperson) utilHB.getObject();
	    return tperexp;
	}
	
	private boolean consultaPerBoletinadas(String identificacion)throws Exception{
		boolean estado=false;
	    UtilHB utilHB= new UtilHB();
	    utilHB.setSentence(hqlCLIENTESBOLETINADOS);
	    utilHB.setString("identificacion", identificacion);
	    utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
	    utilHB.setReadonly(true);
	    estado=utilHB.getObject()!=null;
	    return estado;
	}

}
