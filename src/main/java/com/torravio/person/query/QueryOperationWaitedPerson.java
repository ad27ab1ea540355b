/*
 * Loads a person's current expected operations into three tables of the detail. Rows of debit
 * types ('D') go to E-TPERSONAOPERACESPERADA and rows of credit types ('C') go to
 * E-TPERSONAOPERESPERADA. The international and state flags of the first row processed go once
 * into E-TPERSONAOPERESPERADA1. execute must set the table, person and date fields before process
 * runs the two queries and completeDetail routes each row.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.Date;
import java.util.List;

import org.hibernate.SQLQuery;

public class QueryOperationWaitedPerson extends QueryCommand {
	
	private Integer cpersona;
	private Date fhasta;
	private Table tabla;
	private Table tabla2;
	private Table tabla3;
	/**
	 * Turns to 1 after the first row of any kind, so the flags table gets at most one record.
	 * execute does not reset it, so a second run on the same instance adds no flags record.
	 */
	private Integer operac = 0;
	
	/**
	 * Debit query. The type must be one marked debitocredito='D' in ttiposoperacionesperadaid, and
	 * its description comes from a scalar subquery. Columns 0 to 12 are read by index in
	 * completeDetail.
	 */
	private static final String HQL_OPERATION_WAITED_PERSON = "select cmoneda, tpo.ctipooperacionesperada," +
			"mesmayoractividad,montoesperado,montototalesperado,numerooperaciones," +
			"internacional, estado, numerooperacionesmes," +
			"(select descripcion from ttiposoperacionesperada where ctipooperacionesperada=tpo.ctipooperacionesperada)DESCRIPCION," +
			"versioncontrol,fdesde,fhasta " +
			"from tpersonaoperacionesperada tpo " +
			"where  cpersona=:cpersona " +
			"and  fhasta=:fhasta " +
			"and ctipooperacionesperada =any(select ctipooperacionesperada " +
			"from ttiposoperacionesperadaid " +
			"where debitocredito='D')";
	/**
	 * Identical to the debit query except that it keeps only the 'C' types.
	 */
	private static final String HQL_OPERATION_WAITED_PERSON_C = "select cmoneda, tpo.ctipooperacionesperada," +
			"mesmayoractividad,montoesperado,montototalesperado,numerooperaciones," +
			"internacional, estado, numerooperacionesmes," +
			"(select descripcion from ttiposoperacionesperada where ctipooperacionesperada=tpo.ctipooperacionesperada)DESCRIPCION," +
			"versioncontrol,fdesde,fhasta " +
			"from tpersonaoperacionesperada tpo " +
			"where  cpersona=:cpersona " +
			"and  fhasta=:fhasta " +
			"and ctipooperacionesperada =any(select ctipooperacionesperada " +
			"from ttiposoperacionesperadaid " +
			"where debitocredito='C')";
	
   /**
    * Consulta de operaciones esperadas
    */
	public Detail execute(Detail pDetail) throws Exception {
		tabla = pDetail.findTableByAlias("E-TPERSONAOPERACESPERADA");
		tabla2 = pDetail.findTableByAlias("E-TPERSONAOPERESPERADA");
		tabla3 = pDetail.findTableByAlias("E-TPERSONAOPERESPERADA1");
		tabla.clearRecords();
		tabla2.clearRecords();
		tabla3.clearRecords();
		cpersona = pDetail.findFieldByName("CPERSONA").getIntegerValue();
		// One timestamp is shared by both queries.
		fhasta = ApplicationDates.getDefaultExpiryTimestamp();
		process();
		return pDetail;
	}
	private void process() throws Exception{
		SQLQuery sql=Helper.getSession().createSQLQuery(HQL_OPERATION_WAITED_PERSON);
		sql.setInteger("cpersona", cpersona);
		sql.setTimestamp("fhasta", fhasta);
		List<Object[]> list=sql.list();
		if(!list.isEmpty()){
			for (Object[] objects : list) {
				completeDetail(objects,0);
			}
		}
		// Credit runs after debit, so the flags record comes from the first debit row if there is
		// one, and otherwise from the first credit row.
		SQLQuery sql2=Helper.getSession().createSQLQuery(HQL_OPERATION_WAITED_PERSON_C);
		sql2.setInteger("cpersona", cpersona);
		sql2.setTimestamp("fhasta", fhasta);
		list=sql2.list();
		if(!list.isEmpty()){
			for (Object[] objects : list) {
				completeDetail(objects,1);
			}
		}
	}
	/**
	 * tb 0 marks a debit row; any other value is treated as credit. Indexes 6 and 7
	 * (internacional, estado) go to record1 and every other column goes to record. montoesperado
	 * is stored as MONTOTOTAL and montototalesperado as MONTOTOTALMA.
	 */
	private void completeDetail(Object[] pObject, Integer tb) throws Exception{
		Record record = new Record();
		Record record1 = new Record();
		Field fcmoneda = new Field("MONEDA",pObject[0]);
		record.addField(fcmoneda);
		Field ftipooperesp = new Field("TIPOOPER",pObject[1]);
		record.addField(ftipooperesp);
		Field fmesmayoract = new Field("MESMA",pObject[2]);
		record.addField(fmesmayoract);
		Field fmontoesp = new Field("MONTOTOTAL",pObject[3]);
		record.addField(fmontoesp);
		Field fmontototalesp = new Field("MONTOTOTALMA",pObject[4]);
		record.addField(fmontototalesp);
		Field fnumoperacion = new Field("NUMTRANS",pObject[5]);
		record.addField(fnumoperacion);
		Field fnumoperacionmes = new Field("NUMTRANSACCION",pObject[8]);
		record.addField(fnumoperacionmes);
		Field fdescripcion = new Field("TRANSACCION",pObject[9]);
		record.addField(fdescripcion);
		Field fversion = new Field("VERSIONCONTROL",pObject[10]);
		record.addField(fversion);
		Field fdesde = new Field("FDESDE",pObject[11]);
		record.addField(fdesde);
		// This local variable hides the fhasta date field within this method.
		Field fhasta = new Field("FHASTA",pObject[12]);
		record.addField(fhasta);
		Field finternacional = new Field("OPERACIONES",pObject[6]);
		record1.addField(finternacional);
		Field festado = new Field("OPERACIONESTADO",pObject[7]);
		record1.addField(festado);
		// Both branches add the flags record only while operac is still 0, then set it to 1.
		if(tb == 0){
			if(operac == 0){
				tabla3.addRecord(record1);
			}
			tabla.addRecord(record);
			operac=1;
		}else{
			tabla2.addRecord(record);
			if(operac==0){
				tabla3.addRecord(record1);
			}
			operac=1;
		}
	}
}
