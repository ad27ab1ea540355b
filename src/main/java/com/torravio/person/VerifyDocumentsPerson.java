/*
 * Blocks a maintenance request when the person in CPERSONA has no row in TPERSONAVERIFICACIONDATOS
 * dated on or after a cutoff 361 days before the accounting date in FCONTABLE. executeNormal hands
 * the Detail to consultaInf, which reads both fields, moves the date back, runs a read-only native
 * SQL query and throws VER001 when nothing matches. Otherwise the Detail is returned unchanged.
 */
package com.torravio.person;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Verificación de fecha de actualización de datos personales
 *
 */
public class VerifyDocumentsPerson extends MaintenanceCommand{

	
	private static final long serialVersionUID = 1L;
	/**
	 * Native SQL with two named parameters. Any row with FVERIFICACION on or after the cutoff
	 * counts as up to date, and the selected columns are never read.
	 */
	private static final String SQL_VERIFICACIONDOCPERSONA1="select v1.CPERSONA, v1.FVERIFICACION, v1.CNIVELINFORMACION from TPERSONAVERIFICACIONDATOS v1 where FVERIFICACION >= :fverificacion1 and v1.cpersona= :fpersona ";
	
	/* (non-Javadoc)
	 * @see com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com.torravio.dto.management.Detail)
	 */
	public Detail executeNormal(Detail pDetail)  throws Exception{
			consultaInf(pDetail);

		return pDetail;

	}
	
	
	
	private void consultaInf(Detail pDetail) throws Exception{
		
		Integer fpersona=(Integer) BeanManager.convertObject(pDetail.findFieldByName("CPERSONA").getValue(), Integer.class);
		// The shift that follows subtracts 361 × 86,400,000 = 31,190,400,000 milliseconds from
		// this date's epoch value.
		Date fverificacion=(Date) BeanManager.convertObject(pDetail.findFieldByName("FCONTABLE").getValue(), Date.class);
		// 361 días antes de la fecha contable
		fverificacion = new Date(fverificacion.getTime()-31190400000L);
		SQLQuery sql=Helper.getSession().createSQLQuery(SQL_VERIFICACIONDOCPERSONA1);
		sql.setDate("fverificacion1", fverificacion);
		sql.setInteger("fpersona", fpersona);
		sql.setReadOnly(true);
		List<Object> resultadoFecha = sql.list();
		// The outcome depends only on whether the list is empty, so one matching row is enough to
		// pass.
		if(resultadoFecha.isEmpty()){
						throw new TorravioException("VER001","LA PERSONA NO HA ACTUALIZDO SUS DATOS PERSONALES",new Object[]{});						
		}
	}
	
	
	

	
	/* (non-Javadoc)
	 * @see com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com.torravio.dto.management.Detail)
	 */
	public Detail executeReverse(Detail pDetail)  throws Exception{
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
