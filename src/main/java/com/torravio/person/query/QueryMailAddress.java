/*
 * Lists the current addresses of type 'MA' for the CPERSONA field into the
 * tconsultareporteparametros1 table, one record per address. The address goes into PARAMETRO1 and
 * its address number into PARAMETRO2, both converted to String.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

public class QueryMailAddress extends QueryCommand {

	/**
	 * HQL over Taddressperson filtered by address type, person and fhasta.
	 */
	private String HQL_CORREO = "select tpd.direccion, tpd.pk.numerodireccion from com.torravio.hb.persistence.person.Taddressperson tpd where tpd.ctipodireccion = 'MA' and tpd.pk.cpersona = :cpersona and tpd.pk.fhasta = :fhasta ";
	
	public Detail execute(Detail detail) throws Exception {
		Table table = detail.findTableByAlias("tconsultareporteparametros1");
		// Cleared first, so a failed or empty query leaves the table empty.
		table.clearRecords();
		getDireccion(detail);
		return detail;
	}
	
	public void getDireccion(Detail detail) throws Exception{
		List<Object[]> listprint;
		Integer cpersona = (Integer) BeanManager.convertObject(detail.findFieldByName("CPERSONA").getValue(), Integer.class);
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_CORREO);
		// Bound with the default expiry date, not the timestamp used by the other queries in this
		// package.
		utilHB.setDate("fhasta",ApplicationDates.getDefaultExpiryDate());
		utilHB.setInteger("cpersona",cpersona);
		// Any exception from the query is swallowed and treated as no rows, so the caller gets an
		// empty table instead of an error.
		try {
			listprint = utilHB.getList();
		} catch (Exception e) {
			listprint = null;
		}
		if(listprint != null){
			for (Object[] Objeto : listprint) {
				completeDetail(detail, Objeto);
			}
		}
	}
	/**
	 * Looks the table up again by the same alias for every row and adds one record with the two
	 * converted columns.
	 */
	private void completeDetail(Detail detail, Object[] Objeto) throws Exception{
		Table table = detail.findTableByAlias("tconsultareporteparametros1");
		Record record = new Record();
		Field correo = new Field("PARAMETRO1",(String) BeanManager.convertObject(Objeto[0], String.class));
		record.addField(correo);
		Field secuencia = new Field("PARAMETRO2",(String) BeanManager.convertObject(Objeto[1], String.class));
		record.addField(secuencia);
		table.addRecord(record);
	}

}
