/*
 * Flags a natural person against three lists and writes the results as detail fields: _OFAC holds
 * a match percentage, while _CONSEP and _PEP hold SI or NO. executeNormal sets each flag to its
 * negative default first. It then takes the names from the first TNATURALINFORMACIONBASICA record,
 * and the identification from TPERSONA or else from the stored person. The OFAC, CONSEP and PEP
 * checks then run in that order, and each one only overwrites its own flags.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.Tpublicexpositionperson;
import com.torravio.person.maintenance.PermBlackListValidationConsep;
import com.torravio.person.maintenance.PermBlackListValidationOfac;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

/** 
* Esta clase realiza verificación de clientes en listas
*/
public class VerifyPercentPersonBlackList extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	
	private static final String SI = "SI";
	
	private static final String NO = "NO";
	
	private static final String NOMBRELEGAL = "NOMBRELEGAL";
	
	private static final String HQL_PEP =	"from com.torravio.hb.persistence.person.Tpublicexpositionperson tpe" +
			" WHERE tpe.pk.identificacion = :identificacion " +
			"and tpe.pk.fhasta = :fhasta ";

	/**
	 * Marca si la persona consta en las listas OFAC, CONSEP y PEP
	 */
	@Override	  
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table t = pDetail.findTableByName("TNATURALINFORMACIONBASICA");
		// The defaults are written before the table check, so all three flags exist even when
		// TNATURALINFORMACIONBASICA is missing.
		pDetail.findFieldByNameCreate("_CONSEP").setValue("NO");
		pDetail.findFieldByNameCreate("_PEP").setValue("NO");
		pDetail.findFieldByNameCreate("_OFAC").setValue(BigDecimal.ZERO);
		if(t != null){
			Record r = t.findRecordByNumber(0);
			Integer cpersona = r.findFieldByNameCreate("CPERSONA").getIntegerValue();
			String pnombre = r.findFieldByNameCreate("PRIMERNOMBRE").getStringValue();
			String snombre = r.findFieldByNameCreate("SEGUNDONOMBRE").getStringValue();
			String apellidop = r.findFieldByNameCreate("APELLIDOPATERNO").getStringValue();
			String apellidom = r.findFieldByNameCreate("APELLIDOMATERNO").getStringValue();
			String identificacion = null;
			// The identification comes from the request's TPERSONA row when present. Otherwise the
			// stored person row is loaded by CPERSONA with the default expiry timestamp. With
			// neither source, identificacion stays null.
			Table tper = pDetail.findTableByName("TPERSONA");
			if(tper != null){
				Record rper = tper.findRecordByNumber(0);
				identificacion = rper.findFieldByNameCreate("IDENTIFICACION").getStringValue();
				pDetail.findFieldByNameCreate("TIPO_IDENTIFICACION").setValue(rper.findFieldByNameCreate("CTIPOIDENTIFICACION").getStringValue());
				pDetail.findFieldByNameCreate("IDENTIFICACION").setValue(identificacion);
				pDetail.findFieldByNameCreate("TIPO_PERSONA").setValue(rper.findFieldByNameCreate("CTIPOPERSONA").getStringValue());
			}
			else if(cpersona!=null){
				TpersonKey tpk = new TpersonKey(cpersona,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP); 
				Tperson tp = (Tperson)Helper.getBean(Tperson.class, tpk);
				identificacion = tp.getIdentificacion();
				pDetail.findFieldByNameCreate("TIPO_IDENTIFICACION").setValue(tp.getCtipoidentificacion());
				pDetail.findFieldByNameCreate("IDENTIFICACION").setValue(identificacion);
				pDetail.findFieldByNameCreate("TIPO_PERSONA").setValue(tp.getCtipopersona());
			}
			pnombre=this.evalNull(pnombre);
			snombre=this.evalNull(snombre);
			apellidop=this.evalNull(apellidop);
			apellidom=this.evalNull(apellidom);
			// Null parts are turned into empty strings first, so a missing second name leaves two
			// spaces, as in "A  C D".
			String nombres	= pnombre+" "+snombre+" "+apellidop+" "+apellidom;
			pDetail.findFieldByNameCreate(NOMBRELEGAL).setValue(nombres);
			// validateOfac joins the trimmed parts with "-", so an empty second name gives
			// "A--C-D".
			pDetail = this.validateOfac(pDetail,pnombre.trim(),snombre.trim(),apellidop.trim(),apellidom.trim());
			// A null identification reaches CONSEP as an empty string.
			pDetail = this.validateConsep(pDetail,nombres,identificacion==null?"":identificacion);
			pDetail = this.validatePep(pDetail, identificacion);
		}
		return pDetail;
	}

	private String evalNull(String cadena) {
		return cadena!=null?cadena:"";
	}

	public Detail validatePep(Detail pDetail,String identificacion){
		UtilHB utilHb= new UtilHB();
		utilHb.setSentence(HQL_PEP);
		utilHb.setString("identificacion", identificacion);
		utilHb.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tpublicexpositionperson tperson = null;
		try{
			tperson = (Tpublicexpositionperson)utilHb.getObject();
		}
		catch(Exception e){
			// Query failures are rethrown unchecked, because this method declares no exception.
			throw new RuntimeException(e);
		}
		// Gives SI whenever a current public-exposition row exists for the identification,
		// whatever its expiry date.
		pDetail.findFieldByNameCreate("_PEP").setValue(tperson==null?"NO":"SI");
		return pDetail;
	}
	
	public Detail validateOfac(Detail pDetail, String pnombre,
			String snombre, String apellidop, String apellidom) {
		String nombres = pnombre;
		nombres=nombres+"-"+snombre;
		nombres=nombres+"-"+apellidop;
		nombres=nombres+"-"+apellidom;
		PermBlackListValidationOfac validateOfac = new PermBlackListValidationOfac(nombres, "-");
		validateOfac.validateName();
		boolean existName = validateOfac.existPersonOfac();
		if(existName){
			// setScale(2, 4) rounds half up to two decimals, so 87.456 becomes 87.46. The matched
			// individual's code and name are stored next to it.
			pDetail.findFieldByNameCreate("_OFAC").setValue(validateOfac.getPercent().setScale(2, 4));
			pDetail.findFieldByNameCreate("_CIDOFAC").setValue(validateOfac.getCindividuo());
			pDetail.findFieldByNameCreate("_NAMEOFAC").setValue(validateOfac.getNameOfac());
		}
		return pDetail;
	}

	public Detail validateConsep(Detail pDetail, String nombres,String identificacion) {
		PermBlackListValidationConsep validateConsep = new PermBlackListValidationConsep(identificacion, nombres);
		// The identification is checked first, and the name check runs only when it is not found.
		// Either hit sets SI; otherwise the NO default stays.
		boolean existId = validateConsep.validateId();
		if(existId)
			pDetail.findFieldByNameCreate("_CONSEP").setValue(SI);
		else{	
			boolean existName = validateConsep.validateName();
			if(existName)
				pDetail.findFieldByNameCreate("_CONSEP").setValue(SI);
		}
		return pDetail;
	}

	/**
	 * Only detail fields were set, so there is nothing to undo.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
