/*
 * Lists current account officers, with user code, legal name, branch name and branch code, into
 * the TOFICIALESCUENTA table of the detail, one page at a time. getStructureField reads optional
 * criteria from the table, has armarSentencia add a condition only for each non-null criterion,
 * and binds those same values through setParameter. The scrolled rows then go to ScrollToPage with
 * column names in select order. When the detail has no such table, no query runs.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class OfficialQuery extends QueryCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Every joined table is restricted to rows whose fhasta equals the default expiry date, so
	 * only current records appear.
	 */
	private static final String SQL_OFFICIAL = "SELECT DISTINCT a.cusuario,f.nombrelegal,e.nombre,e.csucursal "
			+ "FROM TOFICIALESCUENTA a,tcompaniausuarios b,tsucursales e,tpersona f,tusuarios g "
			+ "WHERE a.cusuario=b.cusuario AND a.fhasta=:fhasta AND b.fhasta=:fhasta AND "
			+ "e.fhasta=:fhasta AND b.csucursal=e.csucursal and f.fhasta=:fhasta and a.cusuario=g.cusuario "
			+ "and f.cpersona=g.cpersona and g.fhasta=:fhasta";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table structurefield = pDetail.findTableByName("TOFICIALESCUENTA");
		ScrollableResults rs = null;

		if (structurefield != null) {
			/* Lista de oficiales */
			rs = getStructureField(structurefield);

			String[] pColumns = { "CUSUARIO", "NOMBRELEGAL", "NOMBRE", "CSUCURSAL" };

			new ScrollToPage(rs, structurefield, pColumns);
		}

		return pDetail;
	}

	/**
	 * Consulta paginada de oficiales segun los criterios de la tabla.
	 * 
	 * @param structurefield tabla con los criterios y la paginacion
	 * @return resultados de la consulta
	 * @throws Exception 
	 */
	private ScrollableResults getStructureField(Table structurefield) throws Exception {
		String cusuario = null;
		String nombrelegal = null;
		String nombre = null;
		String csucursalcri = null;
		String ctbancacri = null;
		String cusuariocri = null;

		// The user code and the two name criteria are upper-cased before matching. The other
		// criteria are used as given. An exception while reading leaves that criterion and every
		// later one null, so their conditions are left out.
		try {
			cusuario = criterionValue(structurefield, "CUSUARIO");
			cusuario = cusuario != null ? cusuario.toUpperCase() : cusuario;
			nombrelegal = criterionValue(structurefield, "NOMBRELEGAL");
			nombrelegal = nombrelegal != null ? nombrelegal.toUpperCase() : nombrelegal;
			nombre = criterionValue(structurefield, "NOMBRE");
			nombre = nombre != null ? nombre.toUpperCase() : nombre;
			csucursalcri = criterionValue(structurefield, "CSUCURSALCRI");
			ctbancacri = criterionValue(structurefield, "CTBANCACRI");
			cusuariocri = criterionValue(structurefield, "CUSUARIOCRI");
		} catch (Exception e) {
		}

		// cusuariocri goes into armarSentencia's fourth position, which drives the "not in"
		// exclusion on a.cusuario.
		SQLQuery util = Helper.createSQLQuery(armarSentencia(cusuario, nombrelegal, nombre,
				cusuariocri, ctbancacri));

    	setParameter(util, "cusuario", cusuario);
    	setParameter(util, "nombrelegal", nombrelegal);
    	setParameter(util, "nombre", nombre);
		// fhasta appears in SQL_OFFICIAL itself, so it is the one parameter bound without a null
		// check.
		util.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
    	setParameter(util, "ctbancacri", ctbancacri);
    	setParameter(util, "cusuariocri", cusuariocri);

		ScrollableResults rs = null;

		util.setReadOnly(true);
		// Same paging as in the other queries: page 2 with 10 records starts at row 10, and at
		// most 11 rows are read.
		if (structurefield.getPageNumber() > 1) {
			util.setFirstResult((structurefield.getPageNumber() - 1) * structurefield.getRequestedRecords());
		}
		util.setMaxResults(structurefield.getRequestedRecords() + 1);
		rs = util.scroll();
		return rs;

	}

	/**
	 * Arma la sentencia con las condiciones de los criterios presentes.
	 * 
	 * @param cusuario
	 * @param nombrelegal
	 * @param nombre
	 * @param sucursalcri
	 * @param ctbancacri
	 * @return sentencia final
	 */
	private String armarSentencia(String cusuario,
			String nombrelegal, String nombre, String sucursalcri, String ctbancacri) {

		// No wildcards are added to the like conditions, so a value without % matches only exact
		// text. The "not in" list receives a single string, so it excludes one user code.
		String orden = " order by a.cusuario ";
		String condicion = " and a.cusuario like :cusuario ";
		String condicion2 = " and f.nombrelegal like :nombrelegal ";
		String condicion3 = " and e.nombre like :nombre ";
		String condicion5 = " and a.ctipobanca like :ctbancacri ";
		String condicion6 = " and a.cusuario not in (:cusuariocri)";

		String sql_final = SQL_OFFICIAL;

		sql_final = addCondition(sql_final, condicion2, nombrelegal);
		sql_final = addCondition(sql_final, condicion, cusuario);
		sql_final = addCondition(sql_final, condicion5, ctbancacri);
		sql_final = addCondition(sql_final, condicion3, nombre);
		sql_final = addCondition(sql_final, condicion6, sucursalcri);

		// The ordering goes last, because every optional condition must come before ORDER BY.
		sql_final += orden;
		return sql_final;
	}

	/**
	 * Agrega la condicion solo si el parametro no es nulo.
	 * 
	 * @param sql
	 * @param condicion
	 * @param param
	 * @return sentencia con la condicion
	 */
	private String addCondition(String sql, String condicion, String param) {
		if (param != null) {
			sql += condicion;
		}
		return sql;
	}

	/**
	 * Returns null when the table has no criterion with that name; otherwise it converts the
	 * criterion's value to String.
	 */
	private String criterionValue(Table pTable, String pName) throws Exception {
		if (pTable.findCriterionByName(pName) == null) {
			return null;
		}
		return (String) BeanManager.convertObject(pTable.findCriterionByName(pName).getValue(), String.class);
	}
	
	/**
	 * Asigna el parametro solo si el valor no es nulo.
	 * 
	 * @param util
	 * @param pName
	 * @param pValue
	 * @throws Exception 
	 */
	private void setParameter(SQLQuery util, String pName, String pValue) throws Exception {
		if (pValue != null) {
			util.setString(pName, pValue);
		}
	}
}
