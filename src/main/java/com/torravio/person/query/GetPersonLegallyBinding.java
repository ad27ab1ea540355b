/*
 * Fills the table aliased E-VINCULACIONESLEGALES with the legal binding types of each person
 * linked in TPERSONAVINCULACIONES. One UtilHB query is prepared once with company and expiry
 * parameters. It is then re-run for each linked person with only cperson rebound. setBindingRecord
 * drains each scroll row by row and turns every row into a record holding the person code, the
 * binding type code, its description and the person's getNombresolicita value.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.person.helper.PersonHelper;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.ScrollableResults;

/**
 * Obtiene los tipos de vinculaciones legales
 */
public class GetPersonLegallyBinding extends QueryCommand {

	/**
	 * Joins a person's binding rows to the binding type descriptions, and requires fhasta equal to
	 * the same :expire value on both sides.
	 */
	private static final String HQL_LEGALLYBIND = "SELECT tp.ctipovinculacionlegal, tt.descripcion "
			+ "FROM com.torravio.hb.persistence.person.Tlegallinkingperson tp, com.torravio.hb.persistence.person.Tlegallinkingtype tt "
			+ "where tp.pk.cpersona = :cperson and tp.pk.cpersona_compania = :company and tp.pk.fhasta = :expire "
			+ "and tp.ctipovinculacionlegal = tt.pk.ctipovinculacionlegal and tt.pk.fhasta = :expire";

	@Override
	public Detail execute(Detail detail) throws Exception {

		UtilHB util = new UtilHB();
		util.setSentence(HQL_LEGALLYBIND);
		util.setInteger("company", detail.getCompany());
		util.setTimestamp("expire", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Table binding = detail.findTableByAlias("E-VINCULACIONESLEGALES");
		// clearEmptyRecords runs before any record is appended, so only the records built below
		// are added to the table.
		binding.clearEmptyRecords();
		for (Record rec : detail.findTableByName("TPERSONAVINCULACIONES").getRecords()) {
			Integer cperson = rec.findFieldByName("CPERSONA_VINCULADA").getIntegerValue();
			// Only the person parameter changes between runs; company and expiry stay bound from
			// above.
			util.setInteger("cperson", cperson);
			ScrollableResults result = util.getScroll();
			Record bind;
			// The loop stops when setBindingRecord returns null, which happens once the scroll has
			// no next row; a person with two binding rows yields two records.
			while ((bind = this.setBindingRecord(cperson, result)) != null) {
				binding.addRecord(bind);
			}
		}
		return detail;
	}

	/**
	 * Nuevo record con la composición de vinculaciones legales
	 */
	private Record setBindingRecord(Integer cperson, ScrollableResults result) throws Exception {

		PersonHelper helper = new PersonHelper();
		Tperson person = helper.getPerson(cperson);

		Record record = new Record();
		Field field;
		if (!result.next()) {
			return null;
		}
		field = new Field("CPERSONA7", cperson);
		record.addField(field);
		// Index 0 is ctipovinculacionlegal and index 1 is descripcion, following the SELECT order.
		field = new Field("CTIPOVINCULACIONLEGAL", result.get(0));
		record.addField(field);
		field = new Field("DESCVINCULACIONLEGAL", result.get(1));
		record.addField(field);
		// SUBCODIGO holds the linked person's getNombresolicita value, which is the same on every
		// record for that person.
		field = new Field("SUBCODIGO", person.getNombresolicita());
		record.addField(field);
		return record;
	}
}
