/*
 * Lists person data verification requests as a paged native SQL query over the
 * TPERSONAVERIFICACIONDATOS table of a Detail. execute reads the levels parameter, and
 * getStructureField reads the table's filter criteria and quotes the levels. addCondition appends
 * the same filters to three base queries: pending rows, SECUENCIA 2 rows of level '11' and
 * SECUENCIA 2 rows of level '20'. It joins them with UNION ALL inside an outer select ordered by
 * FECHA. The scrolled result goes to ScrollToPage with COLUMNS, and each branch binds :fhasta to
 * the default expiry timestamp, so only tpersona, toficinas and tusuarios rows carrying that date
 * join.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class VerificationRequest extends QueryCommand {

	/**
	 * Pending requests have no rating and SECUENCIA 0, and only the row with the highest
	 * SECUENCIAREGISTRO per person, level and person type is kept. The SECUENCIAREGISTRO output
	 * column is a count of the person's pending rows of that level from the same office.
	 * NSOLICITANTE is the legal name of the requesting user's person, and the FECHA alias names
	 * the date column of the whole union, because a UNION takes its column names from its first
	 * branch.
	 */
	private static final String SOLICITUDES = "select t.CPERSONA, " +
			"(select count(*) from Tpersonaverificaciondatos s where s.cpersona=t.CPERSONA and s.CALIFICACIONVERIFICACION is null and s.SECUENCIA=0 and tof.COFICINA= s.COFICINA_SOLICITA and s.CNIVELINFORMACION= t.CNIVELINFORMACION) SECUENCIAREGISTRO, " +
			"t.FSOLICITUDVERIFICACION FECHA, t.COFICINA_SOLICITA, tof.NOMBRE, tp.IDENTIFICACION, tp.NOMBRELEGAL, t.CNIVELINFORMACION, t.CUSUARIO_SOLICITA, tp.CTIPOIDENTIFICACION, tp.CESTATUSPERSONA, t.SECUENCIA, " +
			"(select tp.nombrelegal from tusuarios tu, tpersona tp where tu.cusuario=t.CUSUARIO_SOLICITA and tu.fhasta=:fhasta and tp.fhasta=:fhasta and tu.cpersona=tp.cpersona) NSOLICITANTE " +
			"from Tpersonaverificaciondatos t, toficinas tof, tpersona tp " +
			"where t.CALIFICACIONVERIFICACION is null and t.SECUENCIA=0 and tof.COFICINA= t.COFICINA_SOLICITA and tof.FHASTA=:fhasta and tp.CPERSONA=t.CPERSONA and tp.FHASTA=:fhasta " +
			"and t.SECUENCIAREGISTRO = (select max(v.SECUENCIAREGISTRO) from Tpersonaverificaciondatos v where v.CNIVELINFORMACION = t.CNIVELINFORMACION and v.CPERSONA = t.CPERSONA and v.CTIPOPERSONA=t.CTIPOPERSONA and v.CALIFICACIONVERIFICACION is null and v.SECUENCIA=0) ";

	/**
	 * Keeps the latest SECUENCIA 2 row per person, level and person type at level '20', and drops
	 * persons who have any level '20' row with secuencia '1'; its count column counts rated
	 * SECUENCIA 2 rows.
	 */
	private static final String SOLICITUDES_VERIFICADAS_PERSONALES = "SELECT t.CPERSONA, " +
			"(SELECT COUNT(*) FROM Tpersonaverificaciondatos s WHERE s.cpersona = t.CPERSONA AND s.CALIFICACIONVERIFICACION IS NOT NULL AND s.SECUENCIA = 2 AND tof.COFICINA = s.COFICINA_SOLICITA AND s.CNIVELINFORMACION = t.CNIVELINFORMACION) SECUENCIAREGISTRO, " +
			"t.FSOLICITUDVERIFICACION, t.COFICINA_SOLICITA, tof.NOMBRE, tp.IDENTIFICACION, tp.NOMBRELEGAL, t.CNIVELINFORMACION, t.CUSUARIO_SOLICITA, tp.CTIPOIDENTIFICACION, tp.CESTATUSPERSONA, t.SECUENCIA, " +
			"(SELECT tp.nombrelegal FROM tusuarios tu, tpersona tp WHERE tu.cusuario=t.CUSUARIO_SOLICITA AND tu.fhasta=:fhasta AND tp.fhasta=:fhasta AND tu.cpersona=tp.cpersona) NSOLICITANTE " +
			"FROM Tpersonaverificaciondatos t, toficinas tof, tpersona tp " +
			"WHERE t.SECUENCIA=2 AND tof.COFICINA= t.COFICINA_SOLICITA AND tof.FHASTA=:fhasta AND tp.CPERSONA=t.CPERSONA AND tp.FHASTA=:fhasta " +
			"AND t.SECUENCIAREGISTRO = (SELECT MAX(v.SECUENCIAREGISTRO) FROM Tpersonaverificaciondatos v WHERE v.CNIVELINFORMACION = t.CNIVELINFORMACION AND v.CPERSONA = t.CPERSONA AND v.CTIPOPERSONA=t.CTIPOPERSONA AND v.SECUENCIA=2) " +
			"AND t.CNIVELINFORMACION = '20' AND t.CPERSONA NOT IN (SELECT v.CPERSONA FROM tpersonaverificaciondatos v WHERE v.cnivelinformacion = '20' AND v.secuencia = '1' GROUP BY v.cpersona, v.cnivelinformacion)";

	/**
	 * Same shape as the level '20' query, fixed to level '11'.
	 */
	private static final String SOLICITUDES_VERIFICADAS_TRABAJO = "SELECT t.CPERSONA, "
			+ "( SELECT COUNT(*) FROM Tpersonaverificaciondatos s WHERE s.cpersona=t.CPERSONA "
			+ "AND s.CALIFICACIONVERIFICACION IS NOT NULL AND s.SECUENCIA=2 AND tof.COFICINA= s.COFICINA_SOLICITA "
			+ "AND s.CNIVELINFORMACION= t.CNIVELINFORMACION ) SECUENCIAREGISTRO, " + "t.FSOLICITUDVERIFICACION, "
			+ "t.COFICINA_SOLICITA, tof.NOMBRE, tp.IDENTIFICACION, tp.NOMBRELEGAL, t.CNIVELINFORMACION, "
			+ "t.CUSUARIO_SOLICITA, tp.CTIPOIDENTIFICACION, tp.CESTATUSPERSONA, t.SECUENCIA, "
			+ "( SELECT tp.nombrelegal FROM tusuarios tu, tpersona tp " + "WHERE tu.cusuario=t.CUSUARIO_SOLICITA "
			+ "AND tu.fhasta=:fhasta AND tp.fhasta=:fhasta AND tu.cpersona=tp.cpersona ) NSOLICITANTE "
			+ "FROM Tpersonaverificaciondatos t, toficinas tof, tpersona tp " + "WHERE t.SECUENCIA=2 "
			+ "AND tof.COFICINA= t.COFICINA_SOLICITA AND tof.FHASTA=:fhasta AND tp.CPERSONA=t.CPERSONA AND tp.FHASTA=:fhasta "
			+ "AND t.SECUENCIAREGISTRO = ( SELECT MAX(v.SECUENCIAREGISTRO) FROM Tpersonaverificaciondatos v "
			+ "WHERE v.CNIVELINFORMACION = t.CNIVELINFORMACION AND v.CPERSONA = t.CPERSONA AND v.CTIPOPERSONA = t.CTIPOPERSONA "
			+ "AND v.SECUENCIA = 2 ) " + "AND t.CNIVELINFORMACION = '11' AND t.CPERSONA NOT IN ( "
			+ "SELECT v.CPERSONA FROM tpersonaverificaciondatos v "
			+ "WHERE v.cnivelinformacion = '11' AND v.secuencia = '1' " + "GROUP BY v.cpersona, v.cnivelinformacion )";

	/**
	 * INICIO and ORDER wrap the whole union so that the order by sorts the combined rows, not just
	 * the last branch.
	 */
	private static final String INICIO = "SELECT * FROM ( ";
	private static final String ORDER = ") order by FECHA";

	/**
	 * Thirteen names, one for each column selected by every branch, in select order, handed to
	 * ScrollToPage.
	 */
	private static final String[] COLUMNS = { "CPERSONA", "SECUENCIAREGISTRO", "FSOLICITUDVERIFICACION",
			"COFICINA_SOLICITA", "NOMBRE", "IDENTIFICACION", "NOMBRELEGAL", "CNIVELINFORMACION",
			"CUSUARIO_SOLICITA", "TIPO_ID", "CESTATUSPERSONA", "ESTADO_VERIFICACION", "NSOLICITANTE" };
	/**
	 * Repeats the pending count subquery, because a select alias cannot be referenced in its own
	 * WHERE clause, and compares the count with LIKE against the quoted SECUENCIAREGISTRO
	 * criterion.
	 */
	private static final String BUSQUEDA_NUMERO_P = " AND (select count(*) from Tpersonaverificaciondatos s where s.cpersona=t.CPERSONA "
			+ "and s.CALIFICACIONVERIFICACION is null and s.SECUENCIA=0 and tof.COFICINA= s.COFICINA_SOLICITA "
			+ "and s.CNIVELINFORMACION= t.CNIVELINFORMACION) LIKE ";
	/**
	 * Counterpart of BUSQUEDA_NUMERO_P for both SECUENCIA 2 branches, counting rated rows instead
	 * of unrated ones.
	 */
	private static final String BUSQUEDA_NUMERO_V = " AND (select count(*) from Tpersonaverificaciondatos s where s.cpersona=t.CPERSONA "
			+ "and s.CALIFICACIONVERIFICACION is not null and s.SECUENCIA=2 and tof.COFICINA= s.COFICINA_SOLICITA "
			+ "and s.CNIVELINFORMACION= t.CNIVELINFORMACION) LIKE ";

	/**
	 * Leaves the Detail untouched when it has no TPERSONAVERIFICACIONDATOS table, and throws
	 * CON010 when the command parameter is absent. The parameter is converted to a comma separated
	 * String such as "11,20".
	 */
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		ScrollableResults rs;
		Table tbl = pDetail.findTableByName("TPERSONAVERIFICACIONDATOS");
		if (tbl != null) {
			Object niveles = this.getParameter();
			if (niveles == null) {
				throw new TorravioException("CON010", "PARÁMETRO {0} NO ENVIADO O ENVIADO CON FORMATO ERRÓNEO",
						new Object[] { "NIVELES DE VERIFICACIÓN" });
			}
			rs = this.getStructureField(tbl,
					((String) BeanManager.convertObject(niveles, String.class)));
			// The ScrollToPage instance is not kept, and the same pDetail is returned whatever the
			// query yields.
			new ScrollToPage(rs, tbl, VerificationRequest.COLUMNS);
		}
		return pDetail;
	}

	/**
	 * Each criterion lookup is dereferenced directly, so every named criterion must exist on the
	 * table. ESTADO_VERIFICACION stays an Object because addCondition converts it to Integer. For
	 * levels "11,20", the split gives "11" and "20", and rest becomes "'11', '20'"; a single quote
	 * inside a level is doubled before splitting.
	 */
	private ScrollableResults getStructureField(Table structurefield, String niveles) throws Exception {
		String secuencia = (String) (structurefield.findCriterionByName("SECUENCIAREGISTRO")).getValue();
		String fecha = (String) (structurefield.findCriterionByName("FSOLICITUDVERIFICACION")).getValue();
		String oficina = (String) (structurefield.findCriterionByName("COFICINA_SOLICITA")).getValue();
		String id = (String) (structurefield.findCriterionByName("IDENTIFICACION")).getValue();
		String nombreLegal = (String) (structurefield.findCriterionByName("NOMBRELEGAL")).getValue();
		String nivelInformacion = (String) (structurefield.findCriterionByName("CNIVELINFORMACION")).getValue();
		String cusuario = (String) (structurefield.findCriterionByName("CUSUARIO_SOLICITA")).getValue();
		Object estatus = (structurefield.findCriterionByName("ESTADO_VERIFICACION")).getValue();
		String[] arrayCampos = niveles.replace("'", "''").split(",");

		// Quoted, comma separated list of levels for the IN clause
		String rest = null;
		if (arrayCampos.length == 1) {
			rest = "'" + arrayCampos[0] + "'";
		} else {
			// The first element starts the list and each later one is appended after ", ".
			for (int i = 0; i <= arrayCampos.length - 1; i++) {
				if (i == 0) {
					rest = "'" + arrayCampos[i] + "'";
				} else {
					rest = rest + ", '" + arrayCampos[i] + "'";
				}
			}
		}

		SQLQuery sqlVerificaciones = Helper.createSQLQuery(this.addCondition(secuencia, oficina, rest, fecha, id, nombreLegal,
				nivelInformacion, cusuario, estatus));

		// Binds the single named parameter shared by every branch and subquery.
		sqlVerificaciones.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		ScrollableResults rs = null;
		sqlVerificaciones.setReadOnly(true);
		// Page 1 starts at row zero; page 3 with 10 requested records skips 20 rows.
		if (structurefield.getPageNumber() > 1) {
			sqlVerificaciones.setFirstResult(
					(structurefield.getPageNumber() - 1) * structurefield.getRequestedRecords().intValue());

		}
		// Asks for one row more than the requested count: 11 for a page of 10, so page 3 can
		// return rows 21 to 31.
		sqlVerificaciones.setMaxResults(structurefield.getRequestedRecords() + 1);

		rs = sqlVerificaciones.scroll();
		return rs;
	}

	/**
	 * The levels IN list only narrows the pending branch, because the two verified branches are
	 * already fixed to levels '11' and '20'. Each other filter is appended to all three branches
	 * in the same order, using the pending or verified count subquery for the SECUENCIAREGISTRO
	 * filter.
	 */
	private String addCondition(String sec, String of, String niveles, String fecha, String id, String nombreLegal,
			String nivelInformacion, String cusuario, Object estatus) {

		String sql_pendientes = SOLICITUDES;
		String sql_verificadas_trabajo = SOLICITUDES_VERIFICADAS_TRABAJO;
		String sql_verificadas_personales = SOLICITUDES_VERIFICADAS_PERSONALES;
		sql_pendientes = sql_pendientes + " and t.CNIVELINFORMACION in ( " + niveles + ") ";
		sql_pendientes = this.unirFiltros(sec, BUSQUEDA_NUMERO_P, sql_pendientes);

		sql_verificadas_trabajo = this.unirFiltros(sec, BUSQUEDA_NUMERO_V, sql_verificadas_trabajo);
		sql_verificadas_personales = this.unirFiltros(sec, BUSQUEDA_NUMERO_V, sql_verificadas_personales);

		sql_pendientes = this.unirFiltros(of, " and t.COFICINA_SOLICITA like ", sql_pendientes);
		sql_verificadas_trabajo = this.unirFiltros(of, " and t.COFICINA_SOLICITA like ", sql_verificadas_trabajo);
		sql_verificadas_personales = this.unirFiltros(of, " and t.COFICINA_SOLICITA like ",
				sql_verificadas_personales);

		sql_pendientes = this.unirFiltros(id, " and tp.IDENTIFICACION like ", sql_pendientes);
		sql_verificadas_trabajo = this.unirFiltros(id, " and tp.IDENTIFICACION like ", sql_verificadas_trabajo);
		sql_verificadas_personales = this.unirFiltros(id, " and tp.IDENTIFICACION like ", sql_verificadas_personales);

		sql_pendientes = this.unirFiltros(nombreLegal, " and tp.NOMBRELEGAL like ", sql_pendientes);
		sql_verificadas_trabajo = this.unirFiltros(nombreLegal, " and tp.NOMBRELEGAL like ", sql_verificadas_trabajo);
		sql_verificadas_personales = this.unirFiltros(nombreLegal, " and tp.NOMBRELEGAL like ",
				sql_verificadas_personales);

		sql_pendientes = this.unirFiltros(nivelInformacion, " and t.CNIVELINFORMACION like ", sql_pendientes);
		sql_verificadas_trabajo = this.unirFiltros(nivelInformacion, " and t.CNIVELINFORMACION like ",
				sql_verificadas_trabajo);
		sql_verificadas_personales = this.unirFiltros(nivelInformacion, " and t.CNIVELINFORMACION like ",
				sql_verificadas_personales);

		sql_pendientes = this.unirFiltros(cusuario, " and t.CUSUARIO_SOLICITA like ", sql_pendientes);
		sql_verificadas_trabajo = this.unirFiltros(cusuario, " and t.CUSUARIO_SOLICITA like ",
				sql_verificadas_trabajo);
		sql_verificadas_personales = this.unirFiltros(cusuario, " and t.CUSUARIO_SOLICITA like ",
				sql_verificadas_personales);

		// Each branch already fixes SECUENCIA, so estatus 0 leaves only pending rows and estatus 2
		// only the verified branches; any other value empties all three.
		if (estatus != null) {
			sql_pendientes = sql_pendientes + " and t.SECUENCIA = "
					+ BeanManager.convertObject(estatus, Integer.class) + " ";
			sql_verificadas_trabajo = sql_verificadas_trabajo + " and t.SECUENCIA = "
					+ BeanManager.convertObject(estatus, Integer.class) + " ";
			sql_verificadas_personales = sql_verificadas_personales + " and t.SECUENCIA = "
					+ BeanManager.convertObject(estatus, Integer.class) + " ";
		}

		// Keeps the first ten characters, the yyyy-mm-dd part, and compares them to the formatted
		// request date. A value shorter than ten characters makes substring throw
		// StringIndexOutOfBoundsException.
		if (fecha != null) {
			fecha = fecha.substring(0, 10).replace("'", "''");
			fecha = "'" + fecha + "'";
			sql_pendientes = sql_pendientes + " and to_char(t.FSOLICITUDVERIFICACION,'yyyy-mm-dd') =" + fecha + " ";
			sql_verificadas_trabajo = sql_verificadas_trabajo + " and to_char(t.FSOLICITUDVERIFICACION,'yyyy-mm-dd') ="
					+ fecha + " ";
			sql_verificadas_personales = sql_verificadas_personales
					+ " and to_char(t.FSOLICITUDVERIFICACION,'yyyy-mm-dd') =" + fecha + " ";
		}

		// UNION ALL keeps duplicates across branches, and the outer select then orders every row
		// by FECHA.
		return INICIO + sql_pendientes + " UNION ALL " + sql_verificadas_trabajo + " UNION ALL "
				+ sql_verificadas_personales + ORDER;
	}

	// Appends the condition with the value as a quoted literal when a value is given
	private String unirFiltros(String variable, String condicion, String sql) {
		// A null value adds nothing. Otherwise the value is compared with LIKE as given, so % or _
		// in it act as wildcards, and a value without them must match exactly.
		if (variable != null) {
			variable = "'" + variable.replace("'", "''") + "'";
			sql = sql + condicion + variable + " ";
		}
		return sql;
	}

	/**
	 * The query changes no data, so there is nothing to undo and the Detail is returned as
	 * received.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
