/*
 * Reports the verification state of one person's data at one information level and writes it back
 * into the request detail. execute splits the command parameter, takes the person code from the
 * CPERSONA criterion of the named table, and uses the function letter to pick a per-record,
 * grouped or grouped-unrated lookup. Unless that letter is rejected, it then runs the sent-count
 * lookup. Each helper queries Tdateverificationperson through UtilHB and returns the same detail
 * it was given, so all results build up in pDetail.
 */
package com.torravio.person.query;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

public class VerificationsToVerify extends QueryCommand {

	private static final String CPERSONA = "cpersona";
	private static final String NIVEL = "nivel";

	/**
	 * All queries except VERIFICACIONES_ENV select the person code, so callers only check whether
	 * the result is null.
	 */
	private static final String HQL_CONSTANTE = 
		"select t.pk.cpersona "+
		"from com.torravio.hb.persistence.person.Tdateverificationperson t ";
	
	private static final String VERIFICACIONES_INDIVIDUALES = HQL_CONSTANTE+
		"where t.pk.cpersona=:cpersona and "+
			  "t.pk.cnivelinformacion=:nivel and "+
			  "t.calificacionverificacion is null and "+
			  "t.secuenciaregistro=:secuencia ";

	/**
	 * Grouped by person, so one value comes back however many rows match; rows whose secuencia is
	 * 3 are excluded.
	 */
	private static final String VERIFICACIONES_GRUPALES = HQL_CONSTANTE+
	"where t.pk.cpersona=:cpersona and "+
		  "t.pk.cnivelinformacion=:nivel and "+
		  "t.secuencia != 3 "+
	"group by t.pk.cpersona";

	/**
	 * Like VERIFICACIONES_GRUPALES, but it matches rows that still lack a rating and has no
	 * secuencia filter.
	 */
	private static final String VERIFICACIONES_GRUPALES_C = HQL_CONSTANTE+
	"where t.pk.cpersona=:cpersona and "+
		  "t.pk.cnivelinformacion=:nivel and "+
		  "t.calificacionverificacion is null "+
	"group by t.pk.cpersona";
	
	private static final String VERIFICACIONES_VERIFICADAS = HQL_CONSTANTE+
		"where t.pk.cpersona=:cpersona and "+
			  "t.pk.cnivelinformacion=:nivel and "+
			  "t.calificacionverificacion is not null and "+ 
		      "t.ultimaverificacion=1 and "+
			  "t.secuenciaregistro=:secuencia";

	/**
	 * Unlike the other queries, this one yields a count: the number of the person's rows at the
	 * level whose secuencia is '1'.
	 */
	private static final String VERIFICACIONES_ENV = 
	"select count(t.pk.cpersona) "+
	"from com.torravio.hb.persistence.person.Tdateverificationperson t "+
	"where t.pk.cpersona=:cpersona and "+
	"t.pk.cnivelinformacion=:nivel and "+
	"t.secuencia='1'";
	
	public Detail execute(Detail pDetail) throws Exception {
		Object parametros = getParameter();
		// Expects exactly four comma-separated parts, e.g. "T,2,SEC,I": the table name, the level,
		// the name of the record field holding the sequence, and the function letter; any other
		// count is rejected before anything is read.
		String[] arrayCampos = ((String) BeanManager.convertObject(parametros,
				String.class)).split(",");
		if (arrayCampos.length != 4) {
			throw new TorravioException("CON010",
					"PARÁMETRO {0} NO ENVIADO O ENVIADO CON FORMATO ERRÓNEO",
					new Object[] { "TABLA, NIVEL, SECUENCIA, FUNCIÓN" });
		}
		
		Table tbl = pDetail.findTableByName(arrayCampos[0]);
		Object cpersona = tbl.findCriterionByName("CPERSONA").getValue();
		Integer nivel = (Integer) BeanManager.convertObject(
				arrayCampos[1], Integer.class);
		String campo = (String) BeanManager.convertObject(
				arrayCampos[2], String.class);
		String funcion = (String) BeanManager.convertObject(
				arrayCampos[3], String.class);

		Detail detail = null;
		// "I" runs the per-record check and "G" and "C" run the grouped ones; any other letter
		// gets the same error as a malformed parameter.
		if ((funcion.compareTo("I") == 0) && (tbl != null)) {
			detail = verficacionesIndividuales(tbl,
					(Integer) BeanManager.convertObject(cpersona,
							Integer.class), nivel, campo, pDetail);
		} else if ((funcion.compareTo("G") == 0) && (tbl != null)) {
			detail = verificacionesGrupales(
					(Integer) BeanManager.convertObject(cpersona,
							Integer.class), nivel, pDetail);
		} else if ((funcion.compareTo("C") == 0) && (tbl != null)) {
			detail = verificacionesGrupalesC(
					(Integer) BeanManager.convertObject(cpersona,
							Integer.class), nivel, pDetail);
		} else {
			throw new TorravioException("CON010",
					"PARÁMETRO {0} NO ENVIADO O ENVIADO CON FORMATO ERRÓNEO",
					new Object[] { "TABLA, NIVEL, SECUENCIA, FUNCIÓN" });
		}
		// Each helper returns pDetail itself, so reassigning detail here drops nothing written by
		// the branch above.
		detail = verificacionesEnviadasNoVerificadas((Integer) BeanManager
				.convertObject(cpersona, Integer.class), nivel, pDetail);
		return detail;
	}

	@SuppressWarnings("rawtypes")
	private Detail verficacionesIndividuales(Table tbl, Integer cpersona, Integer nivel, String campo, Detail pDetail) {
		for (Record rec :(List<Record>)tbl.getRecords()) {
			Integer secuencia = rec.findFieldByNameCreate(campo).getIntegerValue();
			UtilHB verificaciones = new UtilHB();
			verificaciones.setSentence(VERIFICACIONES_INDIVIDUALES);
			verificaciones.setInteger(CPERSONA, cpersona);
			verificaciones.setInteger(NIVEL, nivel);
			verificaciones.setInteger("secuencia", secuencia);
			Object res = verificaciones.getObject();
			UtilHB verificadasHQL = new UtilHB();
			verificadasHQL.setSentence(VERIFICACIONES_VERIFICADAS);
			verificadasHQL.setInteger(CPERSONA, cpersona);
			verificadasHQL.setInteger(NIVEL, nivel);
			verificadasHQL.setInteger("secuencia", secuencia);
			Object verificadas = verificadasHQL.getObject();
			
			// Pending takes priority: ESTADO is PENDIENTE if an unrated row exists, otherwise
			// VERIFICADA if a rated latest row does, and if neither matches no status record is
			// added. The new record reuses the source record's number so the two can be matched
			// up, and the TESTATUS table must already exist in pDetail.
			if (res != null) {
				Field informacion = new Field("ESTADO","PENDIENTE");
				Record r2 = new Record(rec.getNumber());
				r2.addField(informacion);
				pDetail.findTableByName("TESTATUS").addRecord(r2);
			} else if (verificadas != null) {
				Field informacion = new Field("ESTADO","VERIFICADA");
				Record r2 = new Record(rec.getNumber());
				r2.addField(informacion);
				pDetail.findTableByName("TESTATUS").addRecord(r2);
			}
		}
		return pDetail;
	}

	private Detail verificacionesGrupales(Integer cpersona, Integer nivel, Detail pDetail) {
		UtilHB grupales = new UtilHB();
		grupales.setSentence(VERIFICACIONES_GRUPALES);
		grupales.setInteger(CPERSONA, cpersona);
		grupales.setInteger(NIVEL, nivel);
		Object res = grupales.getObject();
		// PENDIENTES is set only when a row matches, to the selected person code; otherwise the
		// field is left untouched.
		if (res != null) {
			pDetail.findFieldByNameCreate("PENDIENTES").setValue(res);
		}
		return pDetail;
	}
	
	private Detail verificacionesGrupalesC(Integer cpersona, Integer nivel, Detail pDetail) {
		UtilHB grupales = new UtilHB();
		grupales.setSentence(VERIFICACIONES_GRUPALES_C);
		grupales.setInteger(CPERSONA, cpersona);
		grupales.setInteger(NIVEL, nivel);
		Object res = grupales.getObject();
		if (res != null) {
			pDetail.findFieldByNameCreate("PENDIENTES").setValue(res);
		}
		return pDetail;
	}

	private Detail verificacionesEnviadasNoVerificadas(Integer cpersona, Integer nivel, Detail pDetail) {
		UtilHB venv = new UtilHB();
		venv.setSentence(VERIFICACIONES_ENV);
		venv.setInteger(CPERSONA, cpersona);
		venv.setInteger(NIVEL, nivel);
		Integer r =  (Integer) BeanManager.convertObject(venv.getObject(), Integer.class);
		// AUTORIZADO is written only when the count is non-zero, so a person with no sent rows
		// gets no such field.
		if (r.compareTo(0) != 0) {
			pDetail.findFieldByNameCreate("AUTORIZADO").setValue(r);
		}
		return pDetail;
	}
	
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
