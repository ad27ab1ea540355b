/*
 * Checks a person's risk rating before a query continues. execute reads TIPOPERSONA and raises
 * RISK001 when it is empty. The value "NAT" runs the natural-person check, and any other value,
 * including "JUR", returns the Detail untouched. The natural-person check reads the vinculacion of
 * the Tnaturalprospect whose key identification equals IDENTIFICACION. Only the value "1" lets the
 * request through.
 */
package com.torravio.person;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

/**
 * Verificación de calificación de riesgos de la persona.
 * 
 * 
 */
public class VerifyRiskRating extends QueryCommand{ 
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * HQL over the mapped entity rather than a table name, with one named parameter.
	 */
	private static final String HQL_RISK_RATING="select vinculacion from Tnaturalprospect tnp where tnp.pk.identificacion=:identificacion";
	
	/**
	 * Instance field overwritten on each execute call, so it keeps the value from the latest call
	 * on this command object.
	 */
	private String tipoPersona;
	
	/* (non-Javadoc)
	 * @see com.torravio.processor.query.QueryCommand#execute(com.torravio.dto.management.Detail)
	 */
	public Detail execute(Detail pDetail)  throws Exception{
		// compareTo("") matches only the empty string, so a value made of spaces passes this check
		// and is then compared with "NAT".
		tipoPersona=pDetail.findFieldByNameCreate("TIPOPERSONA").getStringValue();
		if(tipoPersona.compareTo("")==0){
		    throw new TorravioException("RISK001","Falta el tipo de persona.",new Object[]{});
		}
		//Si es una persona natural.
		if(tipoPersona.compareTo("NAT")==0){
		    verificarCalificacionRiesgosNatural(pDetail);
		}
		//Si es una persona jurídica.
		else if(tipoPersona.compareTo("JUR")==0){
		    return pDetail;
		}
		return pDetail;
	}

	
	/**
	 * Verificar la calificación de riesgos de la persona natural.
	 * @param pDetail
	 * @throws Exception 
	 */
	private void verificarCalificacionRiesgosNatural(Detail pDetail) throws Exception{
	    UtilHB utilHB=new UtilHB();
	    utilHB.setSentence(HQL_RISK_RATING);
	    String identificacion = pDetail.findFieldByNameCreate("IDENTIFICACION").getStringValue();
	    // The parameter is bound before the blank check. A blank identification then raises
	    // RISK001 with its own message, different from the one in execute.
	    utilHB.setString("identificacion", identificacion);
	    if(!"".equals(identificacion)){
		// getObject is called twice, once to test for a row and once to read it. A value other
		// than "1", for example "0", raises RISK002, and no row raises RISK003.
		if(utilHB.getObject()!=null){
		    String vinculacion = (String) BeanManager.convertObject(utilHB.getObject(), String.class);
		    if(vinculacion.compareTo("1")==0){
			return;
		    }else{
			throw new TorravioException("RISK002","El cliente no super&oacute; la calificaci&oacute;n de riesgos.",new Object[]{});
		    }
		   
		}else{
		    throw new TorravioException("RISK003","No se ha realizado la calificaci&oacute;n de riesgos para el cliente.",new Object[]{});
		}
	    }else{
		throw new TorravioException("RISK001","Falta la identificaci&oacute;n de la persona.",new Object[]{});
	    }
	}

}
