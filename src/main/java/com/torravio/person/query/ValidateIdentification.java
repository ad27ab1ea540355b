/*
 * Rejects an identification type and number pair that is already registered. executeNormal counts
 * Tperson rows that match the CTIPOIDENTIFICACION and IDENTIFICACION values from the Detail. It
 * throws PER015 when the count is one or more, while executeReverse does nothing.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ValidateIdentification extends MaintenanceCommand {
	
	public static final String HQL_VALIDATE_IDENTIFICATION = "select count(*)"
			+ " from com.torravio.hb.persistence.person.Tperson tp"
			+ " where tp.ctipoidentificacion = :tipo"
			+ " and tp.identificacion = :identificacion "
			+ " and tp.pk.fhasta=:fhasta  ";

	@Override
	public Detail executeNormal(final Detail pDetail) throws Exception {
		String tipo= (String) BeanManager.convertObject(pDetail.findFieldByNameCreate("CTIPOIDENTIFICACION").getValue(), String.class);
		String identificacion= (String) BeanManager.convertObject(pDetail.findFieldByNameCreate("IDENTIFICACION").getValue(), String.class);
		
		Integer validarIde= getCountValidate(tipo,identificacion);
		
		if(validarIde>=1)throw new TorravioException("PER015", "EL TIPO Y NUMERO DE IDENTIFICACION YA SE ENCUENTRA REGISTRADO", new Object[]{});
		
		
		return pDetail;
	}
	
	@Override
	public Detail executeReverse(final Detail pDetail) throws Exception {
		return pDetail;
	}
	
	/**
	 * Runs the count read-only, limited to rows whose pk.fhasta equals the default expiry
	 * timestamp. The Long returned by count(*) is converted to Integer for the check in
	 * executeNormal.
	 */
	private Integer getCountValidate(String tipo, String identificacion) throws Exception{
		UtilHB utilHB= new UtilHB();
		utilHB.setSentence(HQL_VALIDATE_IDENTIFICATION);
		utilHB.setString("tipo",tipo);
		utilHB.setString("identificacion",identificacion);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		Long result= (Long) utilHB.getObject();
		return (Integer) BeanManager.convertObject(result, Integer.class);
	}

}
