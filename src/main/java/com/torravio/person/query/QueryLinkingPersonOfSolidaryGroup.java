/*
 * Rebuilds the E-LINKINGPERSON table with the persons linked to the CPERSONA field, listing each
 * one's identification, natural-person data, civil status with its description, person code and
 * legal name. execute stores the table and the person code in fields before calling process.
 * process runs the query and hands each row to completeDetail, which reads those fields to build
 * and append a record.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class QueryLinkingPersonOfSolidaryGroup extends QueryCommand {

	private Integer cpersona;
	private Table tabla;
	/**
	 * Native SQL that binds one fhasta value to the person, the link, the natural basic info and
	 * the civil status lookup. The inner join to tnaturalinformacionbasica means a linked person
	 * with no current natural basic info row is not listed. The civil status description comes
	 * from a scalar subquery aliased descestadocivil.
	 */
	private static final String HQL_PERSON_GROUP_SOLIDARIO = "select tp.ctipoidentificacion, tp.identificacion,tnib.apellidopaterno,tnib.primernombre,tnib.genero,tnib.fnacimiento,tnib.cestadocivil,(select tec.descripcion from testadosciviles tec where tec.fhasta= :fhasta and tec.cestadocivil=tnib.cestadocivil)descestadocivil,tp.cpersona, tp.nombrelegal from tpersona tp,tnaturalinformacionbasica tnib where tp.cpersona in (select tpv.cpersona_vinculada from tpersonavinculaciones tpv where tpv.cpersona=:cpersona and tpv.fhasta= :fhasta) and tp.fhasta= :fhasta and tnib.fhasta= :fhasta and tnib.cpersona=tp.cpersona";
	
    /**
     * Listado de personas vinculadas al grupo solidario
     */
	public Detail execute(Detail pDetail) throws Exception {
		tabla = pDetail.findTableByAlias("E-LINKINGPERSON");
		// Old records are cleared first, so the table holds only the rows from this run.
		tabla.clearRecords();
		cpersona = pDetail.findFieldByName("CPERSONA").getIntegerValue();
		process();
		return pDetail;
	}
	private void process() throws Exception{
		SQLQuery sql=Helper.getSession().createSQLQuery(HQL_PERSON_GROUP_SOLIDARIO);
		sql.setInteger("cpersona", cpersona);
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		List<Object[]> list=sql.list();
		if(!list.isEmpty()){
			for (Object[] objects : list) {
				completeDetail(objects);
			}
		}
	}
	/**
	 * Indexes follow the select order. Index 0 is the identification type and 1 the
	 * identification, then surname, first name, gender, birth date, civil status code and its
	 * description. Index 8 is the linked person's code, stored as CPERSONAV, and index 9 is the
	 * legal name.
	 */
	private void completeDetail(Object[] pObject) throws Exception{
		Record record = new Record();
		Field fctipoident = new Field("CTIPOIDENT",pObject[0]);
		record.addField(fctipoident);
		Field fidentificacion = new Field("IDENTIFICACIONV",pObject[1]);
		record.addField(fidentificacion);
		Field fapellidopaterno = new Field("APELLIDOPATERNO",pObject[2]);
		record.addField(fapellidopaterno);
		Field fprimernombre = new Field("PRIMERNOMBRE",pObject[3]);
		record.addField(fprimernombre);
		Field fgenero = new Field("GENERO",pObject[4]);
		record.addField(fgenero);
		Field ffnacimiento = new Field("FNACIMIENTO",pObject[5]);
		record.addField(ffnacimiento);
		Field fcestadocivil = new Field("CESTADOCIVIL",pObject[6]);
		record.addField(fcestadocivil);
		Field fdescestadocivil = new Field("DESCESTADOCIVIL",pObject[7]);
		record.addField(fdescestadocivil);
		Field fcpersonav = new Field("CPERSONAV",pObject[8]);
		record.addField(fcpersonav);
		Field fnombrelegal = new Field("NOMBRELEGAL",pObject[9]);
		record.addField(fnombrelegal);
		tabla.addRecord(record);
	}
}
