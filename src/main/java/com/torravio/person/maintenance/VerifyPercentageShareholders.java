/*
 * Validates a person's shareholder links before they are saved. A newly added linked person must
 * not already hold a stored share under the same link types, and the stored shares plus the
 * submitted ones must not exceed 100 percent. executeNormal drives the check: obtenerParticipación
 * looks up the existing shares of one linked person, and obtenerPorcentaje sums the stored shares
 * after registrosCaducados has sorted the submitted records. registrosCaducados fills the instance
 * fields vinnuevosmodificados and nuevosmodificados, which obtenerPorcentaje and then
 * executeNormal read, so it must run before either one uses them. Reversal returns the detail
 * unchanged.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tlinkingperson;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class VerifyPercentageShareholders extends MaintenanceCommand {

	private static final String HQL_PORCENTAJE = "select coalesce(sum(tlp.participacioncapitalsocial),0)  FROM com.torravio.hb.persistence.person.Tlinkingperson tlp   WHERE tlp.pk.cpersona= :cpersona  and  tlp.pk.fhasta = :fhasta ";
	private static final String HQL_PORCENTAJE_CONTRAVINCULACION = "select coalesce(sum(tlp.participacioncapitalsocial),0)  FROM com.torravio.hb.persistence.person.Tlinkingperson tlp   WHERE tlp.pk.cpersona= :cpersona  and  tlp.pk.fhasta = :fhasta ";
	private static final String HQL_PARTICIPACION = " FROM com.torravio.hb.persistence.person.Tlinkingperson tlp   WHERE tlp.pk.cpersona= :cpersona  and  tlp.pk.fhasta = :fhasta   and tlp.pk.cpersona_vinculada =:cpersonavin";

	private static final long serialVersionUID = 1L;
	/**
	 * Comma-separated, quoted linked-person codes of the submitted records that are not expired,
	 * built by registrosCaducados; these persons are left out of the stored sum because their new
	 * shares are counted separately.
	 */
	public String vinnuevosmodificados = "";
	/**
	 * Sum of PARTICIPACIONCAPITALSOCIAL over those same submitted records, added to the stored sum
	 * in executeNormal.
	 */
	public BigDecimal nuevosmodificados = BigDecimal.ZERO;

	private static final String CPERSONA_VINCULADA = "CPERSONA_VINCULADA";

	public Detail executeNormal(Detail pDetail) throws Exception {

		Table tbl = pDetail.findTableByName("TPERSONAVINCULACIONES");

		if (tbl != null) {
			Integer cpersona = (Integer) BeanManager.convertObject(tbl.findCriterionByName("CPERSONA").getValue(), Integer.class);
			// Link types are passed as a quoted list ending in a comma, to which a record's quoted
			// type is appended; for example, extra type AC and record type SO give 'AC','SO'.
			String ctipovinculacion = quote(pDetail.findFieldByNameCreate("VINCULACIONEXTRA").getStringValue()) + ",";
			String ctipovinculacionrecord = "";

			for (Record rec : tbl.getRecords()) {
				ctipovinculacionrecord = quote(rec.findFieldByNameCreate("CTIPOVINCULACION").getStringValue());
				Integer secuencia = rec.findFieldByNameCreate("SPERSONAVINCULACION").getIntegerValue();
				Integer cpersona_vinculada = rec.findFieldByNameCreate(CPERSONA_VINCULADA).getIntegerValue();
				// Only records without a sequence, that is new links, are checked for a share the
				// linked person already holds.
				if (secuencia == null) {

					List<BigDecimal> porcentajes = obtenerParticipación(cpersona, cpersona_vinculada, ctipovinculacion
							+ ctipovinculacionrecord);

					// A non-null list means at least one current row exists for this person,
					// linked person and type set; its shares appear in the message as a list such
					// as [25].
					if (porcentajes != null) {
						TpersonKey tpkey = new TpersonKey(cpersona_vinculada, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
						Tperson persona = (Tperson) Helper.getBean(Tperson.class, tpkey);
						String identificacion = persona.getIdentificacion();
						throw new TorravioException("PER111", "EL ACCIONISTA CON IDENTIFICACION {0} YA TIENE UN PORCENTAJE DE APORTACION DE {1}%",
								new Object[] { identificacion, porcentajes.toString() });
					}
				}
			}

			// The type list uses the type of the last record read in the loop above. Example:
			// stored shares of the untouched linked persons total 60 and the submitted records
			// total 50, so suma is 110 and PER110 is thrown; a sum of exactly 100 passes because
			// only a result above zero from compareTo fails.
			BigDecimal totalporcentaje = obtenerPorcentaje(cpersona, ctipovinculacion + ctipovinculacionrecord, tbl);
			BigDecimal suma = totalporcentaje.add(nuevosmodificados);
			BigDecimal ciento = Constant.BD_ONE_HUNDRED;

			if (suma.compareTo(ciento) > 0) {
				throw new TorravioException("PER110", "EL PORCENTAJE APORTADO POR LOS ACCIONISTAS ES MAYOR AL 100%", new Object[] {});
			}
		}

		return pDetail;
	}

	/**
	 * Sums the current shares of the person's links of the given types, leaving out every linked
	 * person whose record was submitted, whether expired or not, so that only untouched stored
	 * links enter the total.
	 */
	public BigDecimal obtenerPorcentaje(Integer cpersona, String ctipovinculacion, Table tbl) throws Exception {

		// Must run before vinnuevosmodificados is read below, because this call fills that field.
		String codigos = registrosCaducados(tbl);

		UtilHB utilHB = new UtilHB();
		String hql_final = "select coalesce(sum(tlp.participacioncapitalsocial),0)  FROM com.torravio.hb.persistence.person.Tlinkingperson tlp   WHERE tlp.pk.cpersona= :cpersona  and  tlp.pk.fhasta = :fhasta  and tlp.pk.ctipovinculacion in (" + ctipovinculacion + ")";

		String condicion = "";

		// Joins the two quoted lists with a comma only when both are non-empty, so the not in
		// clause never receives an empty list and is omitted when neither list has entries.
		if (!"".equals(codigos) && !"".equals(vinnuevosmodificados)) {
			condicion = codigos + "," + vinnuevosmodificados;
		} else if (!"".equals(codigos)) {
			condicion = codigos;
		} else if (!"".equals(vinnuevosmodificados)) {
			condicion = vinnuevosmodificados;
		}

		if (!"".equals(condicion)) {
			hql_final += " and tlp.pk.cpersona_vinculada not in (" + condicion + ")";

		}

		utilHB.setSentence(hql_final);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setString("ctipovinculacion", ctipovinculacion);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);

		return (BigDecimal) BeanManager.convertObject(utilHB.getObject(), BigDecimal.class);
	}

	/**
	 * Returns the current shares held by one linked person under the given types, or null rather
	 * than an empty list when no row matches; executeNormal relies on that null.
	 */
	public List<BigDecimal> obtenerParticipación(Integer cpersona, Integer cpersona_vinculada, String ctipovinculacion) {

		UtilHB utilHB = new UtilHB();
		String hql_final = " FROM com.torravio.hb.persistence.person.Tlinkingperson tlp   WHERE tlp.pk.cpersona= :cpersona  " + "and  tlp.pk.fhasta = :fhasta   and tlp.pk.cpersona_vinculada =:cpersonavin and tlp.pk.ctipovinculacion in (" + ctipovinculacion + ")";

		utilHB.setSentence(hql_final);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setInteger("cpersonavin", cpersona_vinculada);
		utilHB.setString("ctipovinculacion", ctipovinculacion);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);

		List<Tlinkingperson> rs = utilHB.getList(false);

		if (!rs.isEmpty()) {
			List<BigDecimal> result = new ArrayList<BigDecimal>();
			for (Tlinkingperson tlinkingperson : rs) {
				result.add(tlinkingperson.getParticipacioncapitalsocial());
			}
			return result;
		}

		return null;

	}

	/**
	 * Collects the expired records (VERSIONCONTROL -1) as a quoted list and
	 * accumulates the participation and linked persons of the remaining ones.
	 */
	public String registrosCaducados(Table tbl) throws Exception {

		String codigos = "";
		for (Record rec : tbl.getRecords()) {

			if ("-1".equals(rec.findFieldByNameCreate("VERSIONCONTROL").getStringValue())) {
				if (!"".equals(codigos)) {
					codigos = codigos + "," + quote(rec.findFieldByNameCreate(CPERSONA_VINCULADA).getStringValue());
				} else {
					codigos = codigos + quote(rec.findFieldByNameCreate(CPERSONA_VINCULADA).getStringValue());
				}
			} else {
				// A non-expired record with no participation value makes BigDecimal.add throw
				// NullPointerException.
				nuevosmodificados = nuevosmodificados.add(rec.findFieldByNameCreate("PARTICIPACIONCAPITALSOCIAL").getBigDecimalValue());
				if (!"".equals(vinnuevosmodificados)) {
					vinnuevosmodificados = vinnuevosmodificados + "," + quote(rec.findFieldByNameCreate(CPERSONA_VINCULADA).getStringValue());
				} else {
					vinnuevosmodificados = vinnuevosmodificados + quote(rec.findFieldByNameCreate(CPERSONA_VINCULADA).getStringValue());
				}
			}
		}

		return codigos;

	}

	/**
	 * Wraps a value in single quotes and doubles any embedded ones so it stays a single HQL string
	 * literal; a null becomes 'null' through String.valueOf.
	 */
	private static String quote(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
