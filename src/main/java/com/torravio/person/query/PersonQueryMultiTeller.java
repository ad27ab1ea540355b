package com.torravio.person.query;

import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class PersonQueryMultiTeller extends QueryCommand {

	/**
	 * Every criterion not sent defaults to "%". coalesce turns a null member or social-security
	 * number into "%" so such persons still match that default. Only NAT persons with current rows
	 * are listed. The scalar subqueries must return at most one row; the telephone one is capped
	 * with rownum = 1.
	 */
	private String SQL_PERSONS = "SELECT a.identificacion, " +
									"a.nombrelegal, " +
									"(select fnacimiento from tnaturalinformacionbasica where cpersona = a.cpersona and fhasta = :fhasta) fnacimiento, " +
									"(select urbanizacion from tpersonadirecciones where cpersona = a.cpersona and direccionprincipal = '1' and fhasta = :fhasta) urbanizacion, " +
									"(select calle from tpersonadirecciones where cpersona = a.cpersona and direccionprincipal = '1' and fhasta = :fhasta) calle, " +
									"(select direccion from tpersonadirecciones where cpersona = a.cpersona and direccionprincipal = '1' and fhasta = :fhasta) direccion, " +
									"(select numerotelefono from tpersonatelefonos where cpersona = a.cpersona and ctipotelefono = 'TEL' and fhasta = :fhasta and rownum = 1) telefono, " +
									"(select segurosocial from tnaturalinformacionadicional where cpersona = a.cpersona and fhasta = :fhasta and segurosocial like :segurosocial) segurosocial, " +
									"a.numerosocio, " +
									"a.ctipopersona, " +
									"a.ctiposegmento, " +
									"a.cestatuspersona," +
									"(select '1' from vpersonastienencomentario where cpersona = a.cpersona) tienecomentario, " +
									"a.cpersona " +
									"FROM  tpersona a " +
									"WHERE a.ctipopersona = 'NAT' " +
									"AND   a.identificacion like :identificacion " +
									"AND   a.nombrelegal like :nombrelegal " +
									"AND   coalesce(a.numerosocio,'%') like :numerosocio " +
									"AND   a.cpersona like :cpersona "+
									"AND   coalesce((select segurosocial from tnaturalinformacionadicional where cpersona = a.cpersona and fhasta = :fhasta),'%') like :segurosocial " +
									"AND   a.fhasta = :fhasta "; 
									
	public Detail execute(Detail detail) throws Exception {

		Table table = detail.findTableByName("TPERSONA");
		Criterion cIdentificacion = table.findCriterionByName("IDENTIFICACION");
		Criterion cNumerosocio = table.findCriterionByName("NUMEROSOCIO");
		// The social-security criterion is named with the joined table prefix, matching the column
		// name used in the result.
		Criterion cSegurosocial = table.findCriterionByName("TNATURALINFORMACIONADICIONAL"+"+"+"SEGUROSOCIAL");
		Criterion cNombrelegal = table.findCriterionByName("NOMBRELEGAL");
		Criterion cPersona = table.findCriterionByName("CPERSONA");

		String identificacion 			= "%";
		if(cIdentificacion!=null &&
		   cIdentificacion.getValue()!=null)
		   identificacion			= cIdentificacion.getValue().toString();

		String numerosocio 			= "%";
		if(cNumerosocio!=null &&
		   cNumerosocio.getValue()!=null)
		   numerosocio			= cNumerosocio.getValue().toString();

		String segurosocial   	= "%";
		if(cSegurosocial!=null &&
		   cSegurosocial.getValue()!=null)
			segurosocial = cSegurosocial.getValue().toString();

		String nombrelegal   	= "%";
		if(cNombrelegal!=null &&
		   cNombrelegal.getValue()!=null)
			nombrelegal = cNombrelegal.getValue().toString();

		String cpersona = "%";
		if(cPersona!=null &&
		   cPersona.getValue()!=null)
		   cpersona = cPersona.getValue().toString();


		// Unlike the other queries here, no page offset or row limit is set; every matching row is
		// scrolled.
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_PERSONS);
		sql.setString("identificacion",identificacion);
		sql.setString("numerosocio",numerosocio);
		sql.setString("segurosocial",segurosocial);
		sql.setString("nombrelegal",nombrelegal);
		sql.setString("cpersona",cpersona);
		sql.setDate("fhasta",FormatDates.getDefaultExpiryDate());
		ScrollableResults sr = sql.scroll();

		if(table!=null){
			table.clearRecords();
			// Order must match the SELECT list; the trailing numbers give each column's position.
			String[] campos = new String[]{"IDENTIFICACION", 	//0
										 "NOMBRELEGAL", 		//1
										 "TNATURALINFORMACIONBASICA"+"+"+"FNACIMIENTO",		//2
										 "TPERSONADIRECCIONES"+"+"+"URBANIZACION",		//3
										 "TPERSONADIRECCIONES"+"+"+"CALLE",		//4
										 "TPERSONADIRECCIONES"+"+"+"DIRECCION",		//5
	 									 "TPERSONATELEFONOS"+"+"+"NUMEROTELEFONO",		//6
										 "TNATURALINFORMACIONADICIONAL"+"+"+"SEGUROSOCIAL",  //7
										 "NUMEROSOCIO",  //8
										 "CTIPOPERSONA",   //9
										 "CTIPOSEGMENTO",   //10
										 "CESTATUSPERSONA",   //11
										 "VPERSONASTIENENCOMENTARIO"+"+"+"TIENECOMENTARIO",   //12
										 "CPERSONA"};  //13
			new ScrollToPage(sr, table, campos);
		}

		return detail;
	}
}
