/*
 * Looks for a matching Tpersonbalancesstatement row for a person. When the Detail carries the
 * TPERSONADECLARACIONBALANCES table, its CPERSONA, FORMULARIO, FDDESDE and FDHASTA criteria feed
 * an HQL query. If a row comes back, every record of that table gets EXISTE set to SI. The table
 * is changed in place and the Detail is returned as it came in.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;

public class ValidateForms extends QueryCommand {

	private static final String HQL_FORMULARIOS = "select p.pk.cpersona"
			+ " from com.torravio.hb.persistence.person.Tpersonbalancesstatement p"
			+ " where p.pk.cpersona = :cpersona"
			+ " and p.pk.ccodigoformulario = :formulario"
			+ " and p.fdeclaraciondesde = :fddesde"
			+ " and p.fdeclaracionhasta = :fdhasta"
			+ " and p.pk.fhasta= :fhasta";

	@Override
	public Detail execute(final Detail pDetail) throws Exception {

		Table structurefield = pDetail
				.findTableByName("TPERSONADECLARACIONBALANCES");
		// la info del tpersonadeclaracionbalances detail
		if (structurefield != null) {
			structurefield = getStructureField(structurefield);
		}

		return pDetail;
	}

	private Table getStructureField(final Table structurefield) throws Exception {

		Integer cpersona = null;
		String formulario = null;
		Date fddesde = null;
		Date fdhasta = null;

		// A failed lookup or conversion is only logged, which leaves that value and any later ones
		// null. The query still runs with those nulls.
		try {
			cpersona = (Integer) BeanManager.convertObject(structurefield
					.findCriterionByName("CPERSONA").getValue(), Integer.class);
			formulario = (String) BeanManager.convertObject(structurefield
					.findCriterionByName("FORMULARIO").getValue(), String.class);
			fddesde = (Date) BeanManager.convertObject(structurefield
					.findCriterionByName("FDDESDE").getValue(), Date.class);
			fdhasta = (Date) BeanManager.convertObject(structurefield
					.findCriterionByName("FDHASTA").getValue(), Date.class);
		} catch (Exception e) {
			TorravioLogger.getLogger().error(e);
		}

		UtilHB formularios = new UtilHB();
		formularios.setSentence(HQL_FORMULARIOS);
		formularios.setInteger("cpersona", cpersona);
		formularios.setString("formulario", formulario);
		formularios.setDate("fddesde", fddesde);
		formularios.setDate("fdhasta", fdhasta);
		// Only the row whose pk.fhasta equals the default expiry timestamp can match.
		formularios.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Object res = formularios.getObject();
		// When nothing matches, the records are left untouched and no EXISTE value is written.
		if (res != null) {
			for (Record rec : structurefield.getRecords()) {
				rec.findFieldByNameCreate("EXISTE").setValue("SI");
			}
		}
		return structurefield;
	}
}
