/*
 * Copies a person's foreign-operation flags and detail text from the request onto each of that
 * person's foreign-operation rows whose fhasta is the default expiry timestamp. executeNormal
 * reads CPERSONA and the seven values, then runs a native query for the matching sequence numbers.
 * It hands each sequence to changeInformation, which loads the row by its composite key,
 * overwrites the seven fields and saves it. Reversal is not supported and always throws.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tpersonforeignoperation;
import com.torravio.hb.persistence.person.TpersonforeignoperationKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

/**
 * Cambia los Parametros en el caso se haya modificado algun parametro de exterior
 *
 *
 */
public class ChangeParametersForeignOperations extends MaintenanceCommand {
	/**
	 * Native SQL returning the sequence of each row of one person whose fhasta equals the default
	 * expiry timestamp bound at run time.
	 */
	static public String sqlSecuencia= "select SOPERACIONEXTERIOR from TPERSONAOPERACIONESEXTERIOR where cpersona=:cpersona and fhasta=:fhasta";
		
	public Detail executeNormal(Detail pDetail) throws Exception {
		// Flushes pending session changes first so the native query below runs against them.
		Helper.flushTransaction();
		
		Integer cpersona = pDetail.findFieldByNameCreate("CPERSONA").getIntegerValue();
		String importacion = pDetail.findFieldByNameCreate("IMPORTACION").getStringValue();
		String exportacion = pDetail.findFieldByNameCreate("EXPORTACION").getStringValue();
		String inversion = pDetail.findFieldByNameCreate("INVERSION").getStringValue();
		String pagoServicios = pDetail.findFieldByNameCreate("PAGOSERVICIOS").getStringValue();
		String prestamosME = pDetail.findFieldByNameCreate("PRESTAMOSME").getStringValue();
		String otra = pDetail.findFieldByNameCreate("OTRATRANSACCION").getStringValue();
		String detalle = pDetail.findFieldByNameCreate("DETALLE").getStringValue();
		
		
		org.hibernate.SQLQuery sqlDatos = Helper.getSession().createSQLQuery(sqlSecuencia);
		sqlDatos.setInteger("cpersona",cpersona);
		sqlDatos.setTimestamp("fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		List<Object> secuencias=sqlDatos.list();
		if(!secuencias.isEmpty()){
			for (int i = 0; i < secuencias.size(); i++) {
				// The value is converted through BeanManager rather than cast, because the numeric
				// type of a native SQL column is whatever the driver returns.
				Integer sec = (Integer)BeanManager.convertObject(secuencias.get(i), Integer.class);
				changeInformation(cpersona,sec,importacion,exportacion,inversion,pagoServicios,prestamosME,otra,detalle);
			}
		}
		
		return pDetail;
	}

	public void changeInformation(Integer cp, Integer sec, String importacion,
			String exportacion, String inversion, String pagoServicios,
			String prestamosME, String otra, String detalle) throws Exception {
		
		// The key uses the same default expiry timestamp as the query filter, so each lookup
		// targets a row the query just returned.
		TpersonforeignoperationKey pkBean = new TpersonforeignoperationKey(cp,sec,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Tpersonforeignoperation bean=(Tpersonforeignoperation) Helper.getBean(Tpersonforeignoperation.class, pkBean);
		bean.setImportacion(importacion);
		bean.setExportacion(exportacion);
		bean.setInversion(inversion);
		bean.setPagoservicios(pagoServicios);
		bean.setPrestamosme(prestamosME);
		bean.setOtratransaccion(otra);
		bean.setDetalle(detalle);
		Helper.saveOrUpdate(bean);
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Callers must not rely on reversing this command; it fails on every call.
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
