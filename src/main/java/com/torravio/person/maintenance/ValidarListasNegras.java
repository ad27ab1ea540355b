/*
 * Screens a person against four blacklist tables and returns an HTML report of any hits.
 * executeNormal reads the identification and name fields from the Detail.
 * procesarValidarListasNegras then builds a full name and an Oracle Text search term from them and
 * runs the four buscar methods in a fixed order, each adding one HTML table to the shared
 * resultadoHTML buffer. The search methods read nombreCompleto, strCondicionEspecial and the two
 * percentage strings from instance fields, so procesarValidarListasNegras must fill those before
 * any search runs. The summed match count decides the _LISTAS_NEGRAS flag.
 */
package com.torravio.person.maintenance;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Validar las listas negras para personas naturales y jurídicas.
 */
public class ValidarListasNegras extends MaintenanceCommand {
	protected static final Logger LOGGER = TorravioLogger.getLogger();
	private static final long serialVersionUID = 1L;

	/**
	 * Collects one HTML table per search. executeNormal replaces it with an empty buffer at the
	 * start of each call and stores this same object in _LN_COINCIDENCIAS when there are matches.
	 */
	private StringBuilder resultadoHTML;
	/**
	 * Rest of a SQL predicate placed right after "where porcentaje" in the outer query, so the
	 * property value has to complete that comparison. It is loaded from the basesneg properties,
	 * with one key for legal entities and another for natural persons.
	 */
	private String porcentajeCoincidencias = "";
	/**
	 * Text appended right after each Oracle Text contains(...) call in the inner where clause. It
	 * is also loaded from the basesneg properties on each validation.
	 */
	private String porcentajeCoincidenciasBase = "";
	/**
	 * Oracle Text search term such as ({PEREZ},{GOMEZ},{JUAN}). It is built by
	 * generarCadenaParametro or normalizarNombreLegal and passed into every name-based condition.
	 */
	private String strCondicionEspecial;
	/**
	 * Upper-cased, trimmed name that the generated SQL passes to fPorcentajeCoincidencia. An empty
	 * value makes procesarValidarListasNegras skip all searches.
	 */
	private String nombreCompleto;
	/**
	 * Count of non-blank name parts accepted by generarCadenaParametro in the natural-person
	 * branch.
	 */
	private int numPalabras;

	// constantes para los marcadores HTML
	private static final String MARCAINITABLA = "<table border=1>";
	private static final String MARCAFINTABLA = "</table>";
	private static final String MARCAINIFILA = "<tr>";
	private static final String MARCAINICOLUM = "<td>";
	private static final String MARCAFINFILA = "</tr>";
	private static final String MARCAFINCOLUM = "</td>";
	private static final String MARCASALTOLINEA = "<br>";
	/**
	 * Appended to a table label by tablaNoCoincidencias, giving for instance [OFAC] --> NO SE
	 * ENCONTRARON COINCIDENCIAS.
	 */
	private static final String NOCOINCIDENCIAS = "--> NO SE ENCONTRARON COINCIDENCIAS";

	private static final String COLIDENTIFICACION = "IDENTIFICACION";
	private static final String CAMPO_NOMBRE = "NOMBRE";

	// **********************************************************
	// * Consultas SQL para las busquedas de CONSEP y otros     *
	// **********************************************************
	private static final String HQL_PERSONA_SINDICADO1 = "select /*+ INDEX(o IDX01TVMPERCONSEP)*/ o.identificacion, o.apellidos, o.nombres ";
	private static final String HQL_PERSONA_SINDICADO2 = "from VMTPERSONACONSEP o ";

	private static final String HQL_PERSONA_HOMONIMO1 = "select /*+ INDEX(o IDX01TPERHOM) */ o.FProceso, o.Nombre, o.Observaciones ";
	private static final String HQL_PERSONA_HOMONIMO2 = "from TPERSONAHOMONIMOS o ";

	private static final String HQL_PERSONA_OFAC1 = "select  /*+ INDEX(o IDX01TOFACSDN)*/ o.cindividuo, o.nombreindividuo, o.tipoindividuo, o.programasancion, o.observaciones ";
	private static final String HQL_PERSONA_OFAC2 = "from TOFACSDN o ";

	private static final String HQL_PERSONA_IMPLICADA1 = "select /*+ INDEX(o IDX01TPERBOL)*/ o.identificacion, o.nombre, o.causal, o.fuente ";
	private static final String HQL_PERSONA_IMPLICADA2 = "from TPERSONASBOLETINADAS o ";

	/**
	 * Obtiene los datos para realizar validaciones.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
		try {
			// Starting from a fresh buffer keeps the report of an earlier call on the same
			// instance out of this one.
			resultadoHTML = new StringBuilder("");
			String identificacion = pDetail.findFieldByNameCreate("IDENTIFICACION").getStringValue();
			String nombreLegal = pDetail.findFieldByNameCreate("NOMBRELEGAL").getStringValue();
			String apellidoPaterno = pDetail.findFieldByNameCreate("APELLIDOPATERNO").getStringValue();
			String apellidoMaterno = pDetail.findFieldByNameCreate("APELLIDOMATERNO").getStringValue();
			String primerNombre = pDetail.findFieldByNameCreate("PRIMERNOMBRE").getStringValue();
			String segundoNombre = pDetail.findFieldByNameCreate("SEGUNDONOMBRE").getStringValue();

			// On a match, the report builder object itself is stored, not its string. Otherwise
			// the flag is false and the report field gets an empty string, so both fields are set
			// on every successful call.
			if (procesarValidarListasNegras(identificacion, apellidoPaterno, apellidoMaterno, primerNombre,
					segundoNombre, nombreLegal)) {
				pDetail.findFieldByNameCreate("_LISTAS_NEGRAS").setValue(true);
				pDetail.findFieldByNameCreate("_LN_COINCIDENCIAS").setValue(resultadoHTML);
			} else {
				pDetail.findFieldByNameCreate("_LISTAS_NEGRAS").setValue(false);
				pDetail.findFieldByNameCreate("_LN_COINCIDENCIAS").setValue("");
			}

			return pDetail;
		} catch (Exception e) {
			// The exception is logged and rethrown unchanged, so the caller still sees the
			// original failure.
			ValidarListasNegras.LOGGER.warn("barrerBloques: " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Builds a one-cell table holding the label followed by NOCOINCIDENCIAS, then a line break.
	 * Every search uses it when it read no rows, and it separates lines with carriage returns
	 * only, like the match tables.
	 */
	private String tablaNoCoincidencias(String Tabla) throws Exception {
		StringBuilder strHTML = new StringBuilder("");

		strHTML.append(MARCAINITABLA).append('\r');
		strHTML.append(MARCAINIFILA).append('\r');
		strHTML.append(MARCAINICOLUM).append(Tabla.concat(NOCOINCIDENCIAS)).append(MARCAFINCOLUM).append('\r');
		strHTML.append(MARCAFINFILA).append('\r');
		strHTML.append(MARCAFINTABLA).append('\r');
		strHTML.append(MARCASALTOLINEA).append('\r');

		return strHTML.toString();
	}

	/**
	 * buscar las coincidencias en las listas negras de CONSEP
	 *
	 * @param identificacion
	 * @return
	 * @throws Exception
	 */
	private int buscarPersonaConsepSindicado(String identificacion) throws Exception {
		ScrollableResults rsdatos = null;
		int intNumCoincide = 0;

		// The first condition gets no identification, so generarCadenaCondicion produces a
		// contains() search on nombreapellido. The second gets the identification and produces a
		// plain equality. Neither adds a list or date filter.
		String strConsulta1 = generarCadenaCondicion(strCondicionEspecial, "", "", "NO", "nombreapellido",
				porcentajeCoincidenciasBase);
		String strConsulta2 = generarCadenaCondicion(strCondicionEspecial, identificacion, "", "NO", //$NON-NLS-1$
				"nombreapellido", porcentajeCoincidenciasBase); //$NON-NLS-1$ //$NON-NLS-2$
		// The query nests several selects. The innermost union computes porcentaje for each
		// candidate, the next level filters on porcentajeCoincidencias, the next sorts by
		// porcentaje descending, and the outermost keeps rownum = 1, so the loop below reads zero
		// or one row.
		String AuxConsulta = "select * from (select *  from  (select * from ( ";
		AuxConsulta = AuxConsulta
				+ "select /*+ INDEX(o IDX01TVMPERCONSEP)*/ o.identificacion, o.apellidos, o.nombres ";
		// Single quotes in nombreCompleto are doubled so that a name like O'NEIL stays inside the
		// SQL literal.
		AuxConsulta = AuxConsulta + ", pckstringfunctions.fPorcentajeCoincidencia(nombreapellido ,'" //$NON-NLS-1$
				+ StringUtils.replace(nombreCompleto, "'", "''") + "',  1) porcentaje "; //$NON-NLS-1$
			AuxConsulta = AuxConsulta + "from VMTPERSONACONSEP o "; //$NON-NLS-1$
			AuxConsulta = AuxConsulta + strConsulta1;
			AuxConsulta = AuxConsulta + " union all ";
			AuxConsulta = AuxConsulta
					+ "select /*+ INDEX(o IDX01TVMPERCONSEP)*/ o.identificacion, o.apellidos, o.nombres ";
			// Rows found by identification get a fixed porcentaje of 100. They therefore sort
			// ahead of any name match scoring below 100.
			AuxConsulta = AuxConsulta + ",100 "; //$NON-NLS-1$
			AuxConsulta = AuxConsulta + "from VMTPERSONACONSEP o "; //$NON-NLS-1$
			AuxConsulta = AuxConsulta + strConsulta2;
			AuxConsulta = AuxConsulta + " ) a where porcentaje " + porcentajeCoincidencias + ") ";
			AuxConsulta = AuxConsulta + " order by porcentaje desc )";
			AuxConsulta = AuxConsulta + " where   rownum = 1 ";

			// Helper.getSession() must already hold an open Hibernate session; main sets one
			// before running.
			SQLQuery sql = Helper.getSession().createSQLQuery(AuxConsulta);
			sql.setReadOnly(true);

			try {
				// The scroll is closed in the finally block even when reading a row throws.
				rsdatos = sql.scroll();
				String cidentificacion = "";
				String apellidos = "";
				String nombres = "";

				// The header rows are written before it is known whether there are matches. When
				// the count stays 0, the whole table is dropped and tablaNoCoincidencias is used
				// instead.
				StringBuilder cadenaHTML = new StringBuilder("");

				cadenaHTML.append(MARCAINITABLA).append('\r');
				cadenaHTML.append(MARCAINIFILA).append('\r');
				cadenaHTML.append("<td colspan=\"2\">").append("CONSEP - SINDICADOS").append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAFINFILA).append('\r');

				cadenaHTML.append(MARCAINIFILA).append(MARCAINICOLUM).append(COLIDENTIFICACION).append(MARCAFINCOLUM)
						.append('\r');
				cadenaHTML.append(MARCAINICOLUM).append(CAMPO_NOMBRE).append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAFINFILA).append('\r');

				while (rsdatos.next()) {
					// Each column is trimmed, and apellidos and nombres are joined with a space
					// into the single NOMBRE cell.
					cidentificacion = rsdatos.get(0).toString().trim();
					apellidos = rsdatos.get(1).toString().trim();
					nombres = rsdatos.get(2).toString().trim();

					cadenaHTML.append(MARCAINIFILA).append('\r');
					cadenaHTML.append(MARCAINICOLUM).append(cidentificacion).append(MARCAFINCOLUM).append('\r');
					cadenaHTML.append(MARCAINICOLUM).append(apellidos.concat(" ").concat(nombres)).append(MARCAFINCOLUM)
							.append('\r');
					cadenaHTML.append(MARCAFINFILA).append('\r');
					intNumCoincide++;
				}

				cadenaHTML.append(MARCAFINTABLA).append('\r');
				cadenaHTML.append(MARCASALTOLINEA).append('\r');

				// Either the match table or the no-match table is appended, so each search adds
				// one table to the report.
				if (intNumCoincide > 0) {
					resultadoHTML.append(cadenaHTML.toString());
				} else {
					resultadoHTML.append(tablaNoCoincidencias("[CONSEP - SINDICADOS] "));
				}
			} finally {
				if (rsdatos != null) {
					rsdatos.close();
				}
			}

			// The returned count is 0 or 1 because of the rownum filter.
			return intNumCoincide;
		}

		/**
		 * buscar las coincidencias de homonimos en las listas
		 */
		private int buscarPersonaCONSEPHOMONIMO() throws Exception {
			ScrollableResults rsdatos = null;
			int intNumeroCoincidencias = 0;

			// Same query shape as the sindicado search, but with only the name-based branch over
			// the nombre column of TPERSONAHOMONIMOS and no identification lookup.
			String strConsulta1 = generarCadenaCondicion(strCondicionEspecial, "", "", "NO", "nombre",
					porcentajeCoincidenciasBase);

			String AuxConsulta = "select * from (select *  from  (select * from ( ";
			AuxConsulta = AuxConsulta + "select /*+ INDEX(o IDX01TPERHOM) */ o.FProceso, o.Nombre, o.Observaciones ";
			AuxConsulta = AuxConsulta + ", pckstringfunctions.fPorcentajeCoincidencia(nombre ,'" //$NON-NLS-1$
					+ StringUtils.replace(nombreCompleto, "'", "''") + "',  1) porcentaje "; //$NON-NLS-1$
			AuxConsulta = AuxConsulta + "from TPERSONAHOMONIMOS o "; //$NON-NLS-1$
			AuxConsulta = AuxConsulta + strConsulta1;
			AuxConsulta = AuxConsulta + " ) a where porcentaje " + porcentajeCoincidencias + ") ";
			AuxConsulta = AuxConsulta + " order by porcentaje desc )";
			AuxConsulta = AuxConsulta + " where   rownum = 1 ";

			SQLQuery sql = Helper.getSession().createSQLQuery(AuxConsulta);
			sql.setReadOnly(true);

			try {
				rsdatos = sql.scroll();
				String nombres = "";
				String observaciones = "";

				StringBuilder cadenaHTML = new StringBuilder("");

				cadenaHTML.append(MARCAINITABLA).append('\r');
				cadenaHTML.append(MARCAINIFILA).append('\r');
				cadenaHTML.append("<td colspan=\"3\">").append("CONSEP - HOMONIMOS").append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAFINFILA).append('\r');

				cadenaHTML.append(MARCAINIFILA).append('\r');
				cadenaHTML.append(MARCAINICOLUM).append("FPROCESO").append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAINICOLUM).append(CAMPO_NOMBRE).append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAINICOLUM).append("OBSERVACIONES").append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAFINFILA).append('\r');

				while (rsdatos.next()) {
					String fproceso = rsdatos.get(0).toString().trim();
					nombres = rsdatos.get(1).toString().trim();
					// A null observaciones value shows as an empty cell instead of failing.
					observaciones = rsdatos.get(2) != null ? rsdatos.get(2).toString() : "";

					cadenaHTML.append(MARCAINIFILA).append('\r');
					cadenaHTML.append(MARCAINICOLUM).append(fproceso).append(MARCAFINCOLUM).append('\r');
					cadenaHTML.append(MARCAINICOLUM).append(nombres).append(MARCAFINCOLUM).append('\r');
					cadenaHTML.append(MARCAINICOLUM).append(observaciones).append(MARCAFINCOLUM).append('\r');
					cadenaHTML.append(MARCAFINFILA).append('\r');

					intNumeroCoincidencias++;
				}

				cadenaHTML.append(MARCAFINTABLA).append('\r');
				cadenaHTML.append(MARCASALTOLINEA).append('\r');

				if (intNumeroCoincidencias > 0) {
					resultadoHTML.append(cadenaHTML.toString());
				} else {
					resultadoHTML.append(tablaNoCoincidencias("[CONSEP - HOMONIMOS] "));
				}
			} finally {
				if (rsdatos != null) {
					rsdatos.close();
				}
			}

			return intNumeroCoincidencias;
		}

		/**
		 * buscar si el cliente tiene reportes de la lista OFAC SDN
		 */

		private int buscarPersonaOFAC() throws Exception {
			ScrollableResults rsdatos = null;
			int intNumeroCoincidencias = 0;

			// Name-only search over nombreindividuo, again limited to the single best-scoring row.
			String strConsulta1 = generarCadenaCondicion(strCondicionEspecial, "", "", "NO", "nombreindividuo",
					porcentajeCoincidenciasBase);

			String AuxConsulta = "select * from (select *  from  (select * from ( ";
			AuxConsulta = AuxConsulta
					+ "select  /*+ INDEX(o IDX01TOFACSDN)*/ o.cindividuo, o.nombreindividuo, o.tipoindividuo, o.programasancion, o.observaciones ";
			AuxConsulta = AuxConsulta + ", pckstringfunctions.fPorcentajeCoincidencia(nombreindividuo ,'" //$NON-NLS-1$
					+ StringUtils.replace(nombreCompleto, "'", "''") + "',  1) porcentaje "; //$NON-NLS-1$
			AuxConsulta = AuxConsulta + "from TOFACSDN o "; //$NON-NLS-1$
			AuxConsulta = AuxConsulta + strConsulta1;
			AuxConsulta = AuxConsulta + " ) a where porcentaje " + porcentajeCoincidencias + ") ";
			AuxConsulta = AuxConsulta + " order by porcentaje desc )";
			AuxConsulta = AuxConsulta + " where   rownum = 1 ";

			SQLQuery sql = Helper.getSession().createSQLQuery(AuxConsulta);
			sql.setReadOnly(true);

			try {
				rsdatos = sql.scroll();
				long cindividuo = 0;
				String nombreindividuo = "";
				String tipoindividuo = "";
				String programasancion = "";
				String observaciones = "";

				StringBuilder cadenaHTML = new StringBuilder("");

				cadenaHTML.append(MARCAINITABLA).append('\r');
				cadenaHTML.append(MARCAINIFILA).append('\r');
				cadenaHTML.append("<td colspan=\"5\">").append("OFAC");
				cadenaHTML.append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAFINFILA).append('\r');

				cadenaHTML.append(MARCAINIFILA).append('\r');
				cadenaHTML.append(MARCAINICOLUM).append("INDIVIDUO").append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAINICOLUM).append(CAMPO_NOMBRE).append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAINICOLUM).append("TIPO INDIVIDUO").append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAINICOLUM).append("PROGRAMA SANCION").append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAINICOLUM).append("OBSERVACIONES").append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAFINFILA).append('\r');

				while (rsdatos.next()) {
					// The first column is cast to BigDecimal and shown through longValue(), so any
					// fractional part is dropped from the cell.
					cindividuo = ((BigDecimal) rsdatos.get(0)).longValue();
					nombreindividuo = rsdatos.get(1).toString().trim();
					// Each optional text column becomes an empty string when null, so its cell is
					// still written.
					if (rsdatos.get(2) != null) {
						tipoindividuo = rsdatos.get(2).toString().trim();
					} else {
						tipoindividuo = "";
					}
					if (    rsdatos.get(3) != null) {
						programasancion = rsdatos.get(3).toString().trim();
					} else {
						programasancion = "";
					}
					if (rsdatos.get(4) != null) {
						observaciones = rsdatos.get(4).toString().trim();
					} else {
						observaciones = "";
					}

					cadenaHTML.append(MARCAINIFILA).append('\r');
					cadenaHTML.append(MARCAINICOLUM).append(Long.toString(cindividuo)).append(MARCAFINCOLUM)
							.append('\r');
					cadenaHTML.append(MARCAINICOLUM).append(nombreindividuo).append(MARCAFINCOLUM).append('\r');
					cadenaHTML.append(MARCAINICOLUM).append(tipoindividuo).append(MARCAFINCOLUM).append('\r');
					cadenaHTML.append(MARCAINICOLUM).append(programasancion).append(MARCAFINCOLUM).append('\r');
					cadenaHTML.append(MARCAINICOLUM).append(observaciones).append(MARCAFINCOLUM).append('\r');
					cadenaHTML.append(MARCAFINFILA).append('\r');

					intNumeroCoincidencias++;
				}

				cadenaHTML.append(MARCAFINTABLA).append('\r');
				cadenaHTML.append(MARCASALTOLINEA).append('\r');

				if (intNumeroCoincidencias > 0) {
					resultadoHTML.append(cadenaHTML.toString());
				} else {
					resultadoHTML.append(tablaNoCoincidencias("[OFAC] "));
				}
			} finally {
				if (rsdatos != null) {
					rsdatos.close();
				}
			}

			return intNumeroCoincidencias;
		}

		/**
		 * buscar las coincidencias de las personas implicadas
		 *
		 */
		private int buscarPersonaIMPLICADA(String identificacion) throws Exception {
			ScrollableResults rsdatos = null;
			int intNumeroCoincidencias = 0;

			String strConsulta1 = generarCadenaCondicion(strCondicionEspecial, "", "IMPLCD", "SI", "nombre",
					porcentajeCoincidenciasBase);
			String strConsulta2 = generarCadenaCondicion(strCondicionEspecial, identificacion, "IMPLCD", "SI",
					"nombre", "");

			// Unlike the other searches, this one matches only on identification, against rows of
			// list IMPLCD whose fhasta equals fncfhasta. It has no rownum limit, so several rows
			// can be reported. Quotes in the identification are doubled before it is embedded in
			// the literal.
			String AuxConsulta = "select /*+ INDEX(o IDX01TPERBOL)*/ o.identificacion, o.nombre, o.causal, o.fuente from TPERSONASBOLETINADAS o ";
			AuxConsulta = AuxConsulta + " where CLISTACONTROL = 'IMPLCD' " + "and fhasta = fncfhasta and "
					+ "o.identificacion = '" + StringUtils.replace(identificacion, "'", "''") + "'";

			SQLQuery sql = Helper.getSession().createSQLQuery(AuxConsulta);
			sql.setReadOnly(true);

			try {
				rsdatos = sql.scroll();
				String indentif;
				String nombres = "";
				String causal = "";
				String fuente = "";
				StringBuilder cadenaHTML = new StringBuilder("");

				cadenaHTML.append(MARCAINITABLA).append('\r');
				cadenaHTML.append(MARCAINIFILA).append('\r');
				cadenaHTML.append("<td colspan=\"4\">").append("PERSONAS IMPLICADAS").append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAFINFILA).append('\r');

				cadenaHTML.append(MARCAINIFILA).append('\r');
				cadenaHTML.append(MARCAINICOLUM).append(COLIDENTIFICACION).append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAINICOLUM).append(CAMPO_NOMBRE).append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAINICOLUM).append("CAUSAL").append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAINICOLUM).append("FUENTE").append(MARCAFINCOLUM).append('\r');
				cadenaHTML.append(MARCAFINFILA).append('\r');

				// Every column is null-checked and becomes an empty cell when missing.
				while (rsdatos.next()) {
					if (rsdatos.get(0) != null) {
						indentif = rsdatos.get(0).toString().trim();
					} else {
						indentif = "";
					}
					if (rsdatos.get(1) != null) {
						nombres = rsdatos.get(1).toString().trim();
					} else {
						nombres = "";
					}
					if (rsdatos.get(2) != null) {
						causal = rsdatos.get(2).toString().trim();
					} else {
						causal = "";
					}
					if (rsdatos.get(3) != null) {
						fuente = rsdatos.get(3).toString().trim();
					} else {
						fuente = "";
					}

					cadenaHTML.append(MARCAINIFILA).append('\r');
					cadenaHTML.append(MARCAINICOLUM).append(indentif).append(MARCAFINCOLUM).append('\r');
					cadenaHTML.append(MARCAINICOLUM).append(nombres).append(MARCAFINCOLUM).append('\r');
					cadenaHTML.append(MARCAINICOLUM).append(causal).append(MARCAFINCOLUM).append('\r');
					cadenaHTML.append(MARCAINICOLUM).append(fuente).append(MARCAFINCOLUM).append('\r');
					cadenaHTML.append(MARCAFINFILA).append('\r');

					intNumeroCoincidencias++;
				}

				cadenaHTML.append(MARCAFINTABLA).append('\r');
				cadenaHTML.append(MARCASALTOLINEA).append('\r');

				if (intNumeroCoincidencias > 0) {
					resultadoHTML.append(cadenaHTML.toString());
				} else {
					resultadoHTML.append(tablaNoCoincidencias("[PERSONAS IMPLICADAS] "));
				}
			} finally {
				if (rsdatos != null) {
					rsdatos.close();
				}
			}

			// Can exceed 1 when several IMPLCD rows share the identification.
			return intNumeroCoincidencias;
		}

		/**
		 * Builds the search state from the person data, runs the four searches in order, and
		 * returns true when their summed row count is above zero. A non-null nombrelegal selects
		 * the legal-entity path; otherwise the four name parts are used. Each call reads the
		 * basesneg properties afresh and resets the name, condition and percentage fields, while
		 * resetting resultadoHTML is left to the caller.
		 */
		public boolean procesarValidarListasNegras(String identificacion, String apellidoPaterno,
				String apellidoMaterno, String primerNombre, String segundoNombre, String nombrelegal)
						throws Exception {
			int encontrados = 0;
			int total = 0;

			try {
				String[] arrPalabras;
				porcentajeCoincidencias = "";

				PropertiesHandler ph1 = null;

				ph1 = new PropertiesHandler("basesneg");
				boolean bolListasNegras = false;
				this.nombreCompleto = "";
				this.strCondicionEspecial = "";

				// Any non-null legal name, even an empty one, takes this branch. An empty name
				// then leaves nombreCompleto empty, so no search runs and the result is false.
				if (nombrelegal != null) { // Se presume que es una persona juridica
					this.nombreCompleto = nombrelegal;
					porcentajeCoincidencias = ph1.getStringValue("ln_porcentaje_coincidencia_jur");
					// Example: ACME CORP SA becomes ({ACME},{CORP},{SA}).
					this.strCondicionEspecial = "({" + normalizarNombreLegal(nombrelegal.trim()) + "})";
					porcentajeCoincidenciasBase = ph1.getStringValue("ln_porcentaje_coincidencia_base_jur");
				} else { // Se presume que es una persona natural
					arrPalabras = new String[4];
					arrPalabras[0] = apellidoPaterno;
					arrPalabras[1] = apellidoMaterno;
					arrPalabras[2] = primerNombre;
					arrPalabras[3] = segundoNombre;
					numPalabras = 0;
					// The opening parenthesis must be in place before the loop, because
					// generarCadenaParametro inspects the last character of strCondicionEspecial.
					strCondicionEspecial = "(";

					// Parts are taken in the order apellido paterno, apellido materno, primer
					// nombre, segundo nombre. A short word found in listado_palabras is blanked
					// first, so it adds nothing to the name or to the search term.
					for (int i = 0; i < 4; i++) {
						// verificar si la palabra forma parte de la lista de palabras especiales
						if (verificarPalabrasEspeciales(arrPalabras[i])) {
							arrPalabras[i] = "";
						}
						// For PEREZ, GOMEZ, JUAN, PABLO this yields nombreCompleto PEREZ GOMEZ
						// JUAN PABLO and, once closed, strCondicionEspecial
						// ({PEREZ},{GOMEZ},{JUAN},{PABLO}), with numPalabras 4.
						this.nombreCompleto += generarCadenaParametro(arrPalabras[i], i);
					}

					strCondicionEspecial += ")";

					if (numPalabras == 2) {
						porcentajeCoincidencias = ph1.getStringValue("ln_porcentaje_coincidencia_nat");
					} else {
						porcentajeCoincidencias = ph1.getStringValue("ln_porcentaje_coincidencia_nat");
					}
					porcentajeCoincidenciasBase = ph1.getStringValue("ln_porcentaje_coincidencia_base_nat");
				}

				// Upper-casing and trimming remove the trailing space left when the last non-blank
				// part is not in position 3, as in PEREZ GOMEZ JUAN with no second name.
				this.nombreCompleto = nombreCompleto.toUpperCase().trim();
				// With no usable name no query runs, and the result is false even if an
				// identification was given.
				if (nombreCompleto.length() > 0) {
					// All four searches run regardless of earlier hits, so the report holds four
					// tables in this fixed order.
					encontrados = buscarPersonaConsepSindicado(identificacion);
					total += encontrados;
					encontrados = buscarPersonaCONSEPHOMONIMO();
					total += encontrados;
					encontrados = buscarPersonaOFAC();
					total += encontrados;
					encontrados = buscarPersonaIMPLICADA(identificacion);
					total += encontrados;

					if (total > 0) {
						bolListasNegras = true;
					}
				}
				return bolListasNegras;
			} catch (Exception er) {
				ValidarListasNegras.LOGGER.warn("validarListasNegras: " + er.getMessage(), er);
				throw er;
			}
		}

		/**
		 * generar la cadena de parametros de busqueda con palabras no nulas
		 *
		 * @param palabra
		 * @param posicion
		 * @return String
		 */
		public String generarCadenaParametro(String palabra, int posicion) {
			// Returns the trimmed word plus a trailing space, with no space at position 3. As side
			// effects it adds the upper-cased word in braces to strCondicionEspecial and
			// increments numPalabras. Null or blank words return an empty string and change
			// nothing.
			String strRetorna = "";
			String strEspacio = " ";
			String strSeparador = ",";
			String strSeparadorBloqueComienzo = "{";
			String strSeparadorBloqueFinal = "}";

			int strCondicionEspecialLen = strCondicionEspecial.length();

			if (posicion == 0) {
				strSeparador = "";
			}

			// No comma is written right after the opening parenthesis or after a comma, so blank
			// parts leave no empty slot. For example, with GOMEZ blank, JUAN follows {PEREZ} as
			// ,{JUAN}. strCondicionEspecial must be non-empty here, or substring throws.
			if (strCondicionEspecial.substring(strCondicionEspecialLen - 1, strCondicionEspecialLen).compareTo("(") == 0
					|| strCondicionEspecial.substring(strCondicionEspecialLen - 1, strCondicionEspecialLen)
					.compareTo(",") == 0) {
				strSeparador = "";
			}

			if (posicion == 3) {
				strEspacio = "";
			}

			if (palabra != null && palabra.trim().compareToIgnoreCase("") != 0) {
				strRetorna = palabra.trim() + strEspacio;
				numPalabras = numPalabras + 1;
				strCondicionEspecial += strSeparador + strSeparadorBloqueComienzo + palabra.trim().toUpperCase()
						+ strSeparadorBloqueFinal;
			}

			return strRetorna;
		}

		/**
		 * Generar el where de las consultas
		 *
		 * @param strCondicionEspecial
		 * @param identificacion
		 * @param listacontrol
		 * @param fecha
		 * @param strNombreCampo
		 * @param coincidencias
		 * @return
		 */
		public String generarCadenaCondicion(String strCondicionEspecial, String identificacion, String listacontrol,
				String fecha, String strNombreCampo, String coincidencias) {
			// With identificacion 123, no list and fecha NO, the result is: where (identificacion
			// = '123' ). With no identificacion, field nombre and term ({JUAN}), it is a
			// contains(nombre, '({JUAN})', 1) call followed directly by the coincidencias text,
			// all inside the parentheses.
			String strCondicion = "where ";

			// A non-empty list code adds a CLISTACONTROL equality followed by "and", ahead of the
			// parenthesised condition.
			if (listacontrol != null && !listacontrol.equals("")) { // UNA LISTA NEGRA O TODAS LAS LISTAS NEGRAS
				strCondicion += "CLISTACONTROL = " + "'" + listacontrol + "'" + " and ";
			}

			// fecha is compared case-insensitively to SI and must not be null.
			if (fecha.compareToIgnoreCase("SI") == 0) {
				strCondicion += "fhasta = fncfhasta and ";
			}

			strCondicion += "(";

			// Identification takes priority: when it is given, the name term and coincidencias are
			// not used at all.
			if (identificacion != null && !identificacion.equals("")) { // Hay identificacion, es SQL plano directo
				strCondicion += "identificacion = " + "'" + StringUtils.replace(identificacion, "'", "''") + "' ";
			} else { // sin identificacion: activar contains de Oracle
				strCondicion += "contains(" + strNombreCampo + ", '"
						+ StringUtils.replace(strCondicionEspecial, "'", "''") + "', 1)" + coincidencias;
		}

		strCondicion += ")";

		return strCondicion;
	}

	/**
	 * Listado de palabras que generalmente no se desea que se tome en cuenta en las busquedas, estas palabras se
	 * guardan en un archivo .properties para poder realizar su mantenimiento
	 *
	 * @param palabra
	 * @return boolean
	 * @throws Exception
	 */
	public boolean verificarPalabrasEspeciales(String palabra) throws Exception {
		String strPalabras;
		String[] lstPalabras;
		int i;
		boolean bolIgual;

		try {
			// Only words shorter than four characters after trimming are looked up; null and
			// longer words are never treated as special.
			if (palabra == null) {
				return false;
			} else {
				palabra = palabra.trim();
				if (palabra.length() >= 4) {
					return false;
				}
			}

			// Obtener una instancia del PropertiesHandler.
			PropertiesHandler ph1 = new PropertiesHandler("basesneg");
			// The list is split on commas without trimming the entries, so a space after a comma
			// becomes part of the next entry and that entry will not match.
			strPalabras = ph1.getStringValue("listado_palabras");
			lstPalabras = strPalabras.split(",");
			i = 0;
			bolIgual = false;

			// The loop stops at the first case-insensitive match.
			while (i < lstPalabras.length && !bolIgual) {
				if (palabra.compareToIgnoreCase(lstPalabras[i]) == 0) {
					bolIgual = true;
				}
				i++;
			}

			return bolIgual;
		} catch (Exception er) {
			ValidarListasNegras.LOGGER.warn("validarListasNegras: " + er.getMessage(), er);
			throw er;
		}
	}

	/**
	 * Turns every single space into },{ so that the caller's surrounding ({ and }) give one brace
	 * block per word. Blank or null input returns an empty string, which the caller turns into
	 * ({}).
	 */
	public String normalizarNombreLegal(String _nombreLegal) {
		String resultado = "";
		if (StringUtils.isNotBlank(_nombreLegal))
			resultado = _nombreLegal.replaceAll(" ", "},{");

		return resultado;
	}

	/**
	 * Nothing is undone on reversal; the Detail is returned as received.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	/**
	 * Runs one natural-person check with sample data on a session obtained from HbSession and
	 * prints the resulting Detail as XML. The session is closed in finally even when the check
	 * fails.
	 */
	public static void main(String[] args) {
		try {
			Helper.setSession(HbSession.getInstance().getSession());
			Detail pDetail = new Detail();
			pDetail.findFieldByNameCreate("IDENTIFICACION").setValue("1234567890");
			pDetail.findFieldByNameCreate("APELLIDOPATERNO").setValue("PEREZ");
			pDetail.findFieldByNameCreate("APELLIDOMATERNO").setValue("GOMEZ");
			pDetail.findFieldByNameCreate("PRIMERNOMBRE").setValue("JUAN");
			pDetail.findFieldByNameCreate("SEGUNDONOMBRE").setValue("PABLO");
			ValidarListasNegras vl = new ValidarListasNegras();
			System.out.println(vl.executeNormal(pDetail).toErrorXml());

		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
			e.printStackTrace();
		} finally {
			Helper.closeSession();
		}
	}

}
