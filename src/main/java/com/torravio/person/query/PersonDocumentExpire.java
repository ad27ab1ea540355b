package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tdocumentperson;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.person.validate.PersonVerifyControlField;
import com.torravio.processor.query.QueryCommand;
import com.torravio.processor.query.QueryProcessor;

import java.sql.Date;
import java.text.ParseException;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
* consulta de vencimiento de documentos de las personas  
*/

/*
 Criterio de Busqueda por fecha de caducidad:
 Por rango de fechas: 2 Parametros Fecha DE (FDESDE) y Fecha HASTA (FHASTA)
 */
public class PersonDocumentExpire extends QueryCommand {


	/**
	 * Both tables are filtered to their current rows (FHASTA equal to the default expiry date).
	 * The statement ends inside the WHERE clause so getFilters can append further AND conditions
	 * and then the ORDER BY.
	 */
	private static final String SQL_EXPIREDOCUMENT = "SELECT A.CPERSONA, A.IDENTIFICACION, A.NOMBRELEGAL, B.CTIPODOCUMENTOPERSONA, B.NUMERODOCUMENTO, B.FEMISION, B.FCADUCIDAD "
			.concat("FROM TPERSONA A, TPERSONADOCUMENTOS B ")
			.concat("WHERE A.FHASTA = :expiredate AND B.FHASTA = :expiredate ")
			.concat("AND A.CPERSONA = B.CPERSONA ")
			.concat("AND B.FCADUCIDAD BETWEEN :sincedate AND :todate");
	

	private static final String F_DESDE = "FDESDE";

	private static final String F_HASTA = "FHASTA";
	
	private static final String C_RESULTADO = "PER090";

	private static final String C_MENSAJE = "PARAMETRO NO ENVIADO.";

	private static final long serialVersionUID = 1L;

	/**
	 * Requires the TPERSONADOCUMENTOS table in the request and the FDESDE and FHASTA fields.
	 * Otherwise it fails with PER090 or with the error from the field check.
	 */
	public Detail execute(Detail pDetail) throws Exception {
		// Se verifica que este bien enviada la tabla
		PersonVerifyControlField control = new PersonVerifyControlField();
		// Se verifica que esta enviando esta tabla en el detail
		control.existTable(pDetail, "TPERSONADOCUMENTOS");
		// previo a la ejecucion del QueryProsessor se lee los identificadores
		Table tdocument = pDetail.findTableByName("TPERSONADOCUMENTOS");
		Tperson person = null;
		TpersonKey personkey = null;
		Tdocumentperson document = null;
		// Se arma la consulta con los filtros enviados
		String query = getFilters(SQL_EXPIREDOCUMENT, pDetail);
		// Si la tabla es no nula se ejecuta la consulta

		if (null != tdocument) {
			// The generic QueryProcessor runs over the request without this table. The table is
			// then put back and filled here by the custom SQL.
			pDetail.removeTable("tpersonadocumentos1");
			QueryProcessor queryp = new QueryProcessor();
			queryp.execute(pDetail);
			pDetail.addTable(tdocument);

			// Parameter binding repeats the null checks used by getFilters. Both must stay in
			// step, or the query holds a placeholder with no value, or a value with no
			// placeholder.
			ScrollableResults rs = getTransactions(tdocument, pDetail, query);

			String[] pColumns = new String[] { "CPERSONA",
					"TPERSONA" 	+ "+"	+ "IDENTIFICACION",
					"TPERSONA" 	+ "+" + "NOMBRELEGAL",
					"CTIPODOCUMENTOPERSONA",
					"NUMERODOCUMENTO",
					"FEMISION",
					"FCADUCIDAD" };
			new ScrollToPage(rs, tdocument, pColumns);
		}

		return pDetail;

	}

	private ScrollableResults getTransactions(Table table, Detail pDetail,
			String query) throws Exception {
		SQLQuery sql = Helper.createSQLQuery(query);
		Date sincedate = getSinceDate(pDetail);
		Date todate = getToDate(pDetail);

		sql.setDate("sincedate", sincedate);
		sql.setDate("todate", todate);
		sql.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
		String id = getIdentification(pDetail);
		if (id != null) {
			sql.setString("identificacion", id);
		}
		String name = getName(pDetail);
		if (name != null) {
			sql.setString("nombrelegal", name);
		}
		String type = getCriterionValue(pDetail, "CTIPODOCUMENTOPERSONA");
		if (type != null) {
			sql.setString("ctipodocumentopersona", type);
		}
		String number = getCriterionValue(pDetail, "NUMERODOCUMENTO");
		if (number != null) {
			sql.setString("numerodocumento", number);
		}
		ScrollableResults rs = null;

		sql.setReadOnly(true);
		// Pages are numbered from 1, and page 1 starts at row 0. One row more than requested is
		// fetched: for page 3 with 10 records per page, 20 rows are skipped and up to 11 are read.
		if (table.getPageNumber().intValue() > 1) {
			sql.setFirstResult((table.getPageNumber().intValue() - 1)
					* table.getRequestedRecords().intValue());
		}
		sql.setMaxResults(table.getRequestedRecords().intValue() + 1);
		rs = sql.scroll();
		return rs;
	}

	/**
	 * FDESDE is mandatory. A present field with a null value raises PER090.
	 */
	private Date getSinceDate(Detail pDetail) throws Exception {
		Date sincedate = null;
		PersonVerifyControlField control = new PersonVerifyControlField();
		// Se verifica que le esten llegando datos en el parametro
		control.existField(pDetail, F_DESDE);
		if (pDetail.findFieldByName(F_DESDE).getValue() != null) {
			sincedate = convertDate(pDetail.findFieldByName(F_DESDE)
					.getDateValue());
		} else {
			throw new TorravioException(C_RESULTADO, C_MENSAJE);
		}
		return sincedate;
	}

	/**
	 * FHASTA is mandatory, with the same rule as FDESDE.
	 */
	private Date getToDate(Detail pDetail) throws Exception {
		Date todate = null;
		PersonVerifyControlField control = new PersonVerifyControlField();
		// Se verifica que le esten llegando datos en el parametro
		control.existField(pDetail, F_HASTA);
		if (pDetail.findFieldByName(F_HASTA).getValue() != null) {
			todate = convertDate(pDetail.findFieldByName(F_HASTA)
					.getDateValue());
		} else {
			throw new TorravioException(C_RESULTADO, C_MENSAJE);
		}
		return todate;
	}

	/**
	 * Expects the day in positions 0-1, the month in 3-4 and the year in 6-9, so "ddXMMXyyyy"
	 * becomes "yyyy-MM-dd". Anything after position 10, such as a time, is dropped. Input shorter
	 * than 10 characters throws StringIndexOutOfBoundsException.
	 */
	private static Date convertDate(String sValue) throws ParseException {
		String value = sValue.substring(6, 10) + '-' + sValue.substring(3, 5)
				+ '-' + sValue.substring(0, 2);
		String[] d = value.split(" ");
		if (d.length == 2) {
			value = d[0];
		}
		return new Date(FormatDates.getInstance().getTransportDateFormat()
				.parse(value.replaceAll("\\/", "-")).getTime());
	}

	/**
	 * Returns null when the ID field is absent or empty. Null means no identification filter and
	 * no binding.
	 */
	private String getIdentification(Detail pDetail) {
		if (null != pDetail.findFieldByName("ID")
				&& null != pDetail.findFieldByName("ID").getValue()) {
			return pDetail.findFieldByName("ID").getStringValue();
		}
		return null;
	}

	private String getName(Detail pDetail) {
		if (null != pDetail.findFieldByName("NOMBRE")
				&& null != pDetail.findFieldByName("NOMBRE").getValue()) {
			return pDetail.findFieldByName("NOMBRE").getStringValue();
		}
		return null;
	}

	/**
	 * Reads from the TPERSONADOCUMENTOS table, whose presence execute checks before any call. Null
	 * when the criterion or its value is missing.
	 */
	private String getCriterionValue(Detail pDetail, String name) throws Exception {
		if (null != pDetail.findTableByName("TPERSONADOCUMENTOS").findCriterionByName(name)
				&& null != pDetail.findTableByName("TPERSONADOCUMENTOS").findCriterionByName(name).getValue()) {
			return pDetail.findTableByName("TPERSONADOCUMENTOS").findCriterionByName(name).getValue().toString();
		}
		return null;
	}

	/**
	 * @param sql
	 * @throws Exception
	 */
	private String getFilters(String sql, Detail pDetail) throws Exception {
		String queryfilter = "";
		// IDENTIFICAION (RUC)
		queryfilter = addIdentificationFilter(sql, pDetail);
		// NOMBRE DE PERSONA
		queryfilter = addNameFilter(queryfilter, pDetail);
		// TIPO DE DOCUMENTO
		queryfilter = addDocumentTypeFilter(queryfilter, pDetail);
		// NUMERO DE DOCUMENTO
		queryfilter = addDocumentNumberFilter(queryfilter, pDetail);
		queryfilter = queryfilter + " ORDER BY A.CPERSONA";
		return queryfilter;
	}

	/**
	 * @param sql
	 * @param pDetail
	 * @return query
	 */
	private String addIdentificationFilter(String sql, Detail pDetail) {
		String id = getIdentification(pDetail);
		if (null != id) {
			// The value is bound as sent, so a match is exact unless the caller includes %
			// wildcards.
			sql = sql + " AND A.IDENTIFICACION LIKE :identificacion";
		}
		return sql;
	}

	/**
	 * @param sql
	 * @param pDetail
	 * @return query
	 */
	private String addNameFilter(String sql, Detail pDetail) {
		String name = getName(pDetail);
		if (null != name) {
			sql = sql + " AND A.NOMBRELEGAL LIKE :nombrelegal";
		}
		return sql;
	}

	/**
	 * @param sql
	 * @param pDetail
	 * @return query
	 */
	private String addDocumentTypeFilter(String sql, Detail pDetail) throws Exception {
		String type = getCriterionValue(pDetail, "CTIPODOCUMENTOPERSONA");
		if (null != type) {
			sql = sql + " AND B.CTIPODOCUMENTOPERSONA LIKE :ctipodocumentopersona";
		}
		return sql;
	}

	/**
	 * @param sql
	 * @param pDetail
	 * @return query
	 */
	private String addDocumentNumberFilter(String sql, Detail pDetail) throws Exception {
		String number = getCriterionValue(pDetail, "NUMERODOCUMENTO");
		if (null != number) {
			sql = sql + " AND B.NUMERODOCUMENTO LIKE :numerodocumento";
		}
		return sql;
	}
}
