/*
 * Looks up current persons of one type, other than cpersona and not of identification type 'GEC',
 * that have a current principal address and a current 'TEL' phone on that address, and pages them
 * into the TPERSONA table of a Detail. Only the phone with the lowest stelefono among the person's
 * current 'TEL' phones is considered, so a person whose lowest such phone sits on another address
 * is not returned. getStructureField reads the criteria, builds the SQL from the non-null ones,
 * binds them and scrolls one page; execute hands the rows and six column names to ScrollToPage.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Obtiene el telefono de una persona jurídica junto con su direccion
 */
public class ObtainPersonAddressTelephoneJur extends QueryCommand {
	private static final long serialVersionUID = 1L;	

	public  String banderawhere="0";
	/**
	 * Person left out of the results by d.cpersona != :cpersona.
	 */
	public  String cpersona=null;
	public  String identificacion=null;
	public  String nombrelegal=null;
	public  String direccion=null;
	public  String telefono=null;
	public  String ctipoidentificacioncri=null;
	/**
	 * Bound to :ctipopersona as given, with no upper-casing.
	 */
	public  String ctipopersona=null;

	//SELECT de mi SQL
	private static final String SQL_PERSONADIRECCIONTELEFONO = " SELECT "+  
	" a.cpersona, "+
	" d.ctipoidentificacion, "+
	" d.identificacion, "+
	" d.nombrelegal, "+
	" b.direccion, "+
	" a.numerotelefono "+
	" FROM "+
	" tpersonatelefonos a, "+
	" tpersonadirecciones b, "+
	" tpersona d "+
	" WHERE "+
	" d.fhasta = :fhasta "+
	" AND d.ctipopersona = :ctipopersona "+
	" AND d.cpersona != :cpersona "+
	" AND d.ctipoidentificacion != 'GEC' "+
	" AND b.fhasta = :fhasta "+
	" AND b.cpersona = d.cpersona "+
	" AND b.DIRECCIONPRINCIPAL = '1' "+
	" AND a.fhasta = :fhasta "+
	" AND a.cpersona = b.cpersona "+
	" AND a.CTIPOTELEFONO = 'TEL' "+
	" AND a.numerodireccion = b.numerodireccion "+
	" AND a.stelefono = "+ 
		" ( "+
		" SELECT "+
		" MIN(c.stelefono) "+
		" FROM "+
		" tpersonatelefonos c "+ 
		" WHERE "+ 
		" c.cpersona = d.cpersona "+	
		" AND c.fhasta = :fhasta "+
		" AND c.CTIPOTELEFONO = 'TEL' "+
		" ) ";


	/**
	 * Gives back pDetail with the page filled, or the copy taken before the query when no row
	 * matched; a Detail without a TPERSONA table comes back unchanged.
	 */
	public Detail execute(Detail pDetail) throws Exception {

		Table structurefield = pDetail.findTableByName("TPERSONA");
		Detail origin = pDetail.cloneMe();
		if (structurefield != null) {
			ScrollableResults rs = getStructureField(structurefield);
			// Six names, one per selected column in the same order; the type column is named
			// CTIPOIDENTIFICACION here, where the other query's list uses CTIPOIDENTIFICACIONCRI.
			String[] pColumns = new String[] { "CPERSONA", "CTIPOIDENTIFICACION", "IDENTIFICACION", "NOMBRELEGAL", "DIRECCION","NUMEROTELEFONO" };				
			new ScrollToPage(rs, structurefield, pColumns);		
			if (structurefield.getRecordCount() < 1) {
				TorravioLogger.getLogger().debug("no encontro");
				return origin;
			} 			
		}
		return pDetail;
	}
	
	private ScrollableResults getStructureField(Table structurefield)throws Exception {
		//obteniendo datos del frm
		try {
			obtenerDatos(structurefield);
		} catch (Exception e) {				
		}
		//armando sentencia de mi sql
		SQLQuery util = Helper.createSQLQuery(armarSentencia(this.direccion,this.identificacion,this.nombrelegal,this.telefono,this.ctipoidentificacioncri));		
		//seteando parametros
		setParameter(util, "cpersona", this.cpersona);
		// As with the clauses, a criterion is bound only when non-null.
		setParameter(util, "identificacion", this.identificacion);
		setParameter(util, "nombrelegal", this.nombrelegal);
		setParameter(util, "direccion", this.direccion);
		setParameter(util, "numerotelefono", this.telefono);
		setParameter(util, "ctipopersona", this.ctipopersona);
		setParameter(util, "ctipoidentificacion", this.ctipoidentificacioncri);
		// Binds ApplicationDates.DEFAULT_EXPIRY_DATE to every :fhasta use, including the
		// MIN(stelefono) subquery.
		util.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		ScrollableResults rs = null;
		util.setReadOnly(true);
		 // Page 2 of 25 records starts at row 25; pages 1 and below start at the first row.
		 if (structurefield.getPageNumber().intValue() > 1) {
		      util.setFirstResult((structurefield.getPageNumber().intValue() - 1) * structurefield.getRequestedRecords().intValue());
		    }
		 // One row beyond the page size, e.g. 26 for 25.
		 util.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
		 rs = util.scroll();
		 return rs;
	}
	
	//metodo para seteo de datos
	private void obtenerDatos(Table structurefield){
		// CPERSONACRI is read without a null check, unlike the criteria below.
		this.cpersona = (String) BeanManager.convertObject(structurefield.findCriterionByName("CPERSONACRI").getValue(), String.class);
		this.identificacion = (structurefield.findCriterionByName("IDENTIFICACION"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("IDENTIFICACION").getValue(), String.class):null;
		this.identificacion = upperDatos(this.identificacion);
		this.nombrelegal = (structurefield.findCriterionByName("NOMBRELEGAL"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("NOMBRELEGAL").getValue(), String.class):null;
		this.nombrelegal = upperDatos(this.nombrelegal);
		this.direccion = (structurefield.findCriterionByName("DIRECCION"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("DIRECCION").getValue(), String.class):null;
		this.direccion = upperDatos(this.direccion);
		this.telefono = (structurefield.findCriterionByName("NUMEROTELEFONO"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("NUMEROTELEFONO").getValue(), String.class):null;
		// The type criterion is read from CTIPOIDENTIFICACION and upper-cased before it feeds the
		// LIKE clause.
		this.ctipoidentificacioncri = (structurefield.findCriterionByName("CTIPOIDENTIFICACION"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("CTIPOIDENTIFICACION").getValue(), String.class):null;
		this.ctipoidentificacioncri = upperDatos(this.ctipoidentificacioncri);
		this.ctipopersona = (structurefield.findCriterionByName("CTIPOPERSONA"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("CTIPOPERSONA").getValue(), String.class):null;
	}// fin metodo obtener datos
	
	/**
	 * Returns null for null, else the upper-cased value.
	 */
	private String upperDatos(String param){
		String result = null;
		if (param!=null) {
			result = param!=null?param.toUpperCase():param;
		}
		return result;
	}//end upperDatos
	
	//metodo que arma mi sentencia
	private String armarSentencia(String direccion, String identificacion, String nombrelegal, String numerotelefono,String ctipoidentificacion){		
		//condiciones sin ciudades
		String ordengrupo = " ORDER By d.nombrelegal";
		// Conditions are appended after the closing parenthesis of the MIN subquery, so they
		// filter the outer query.
		String condicionidentificacion1 = " and d.identificacion like :identificacion";
		String condiciontidentificacion1 = " and d.ctipoidentificacion like :ctipoidentificacion";
		String condicionnombre1 = " and d.nombrelegal like :nombrelegal";
		String condiciondireccion1 = " and b.direccion like :direccion";
		// Here the phone filter applies to the returned phone itself.
		String condiciontelefono1 = " and a.numerotelefono like :numerotelefono";		
		
		// Clauses follow in type, identification, name, address, phone order, each only for a
		// non-null argument, then ORDER BY d.nombrelegal.
		String sql_final = SQL_PERSONADIRECCIONTELEFONO;		
		sql_final = addCondition(sql_final, condiciontidentificacion1,ctipoidentificacion);
		sql_final = addCondition(sql_final, condicionidentificacion1,identificacion);
		sql_final = addCondition(sql_final,condicionnombre1,nombrelegal);
		sql_final = addCondition(sql_final,condiciondireccion1,direccion);
		sql_final = addCondition(sql_final,condiciontelefono1,numerotelefono);
		sql_final+=ordengrupo;		
		return sql_final;
	}//fin metodo armar sentencia
	
	//metodos por si se quiere agregar ciertos atributos necesarios
	private String addCondition(String sql,String condicion,String param) {
		// A null argument leaves the SQL unchanged.
		if(param!=null){
			sql = sql + condicion;
		}
		return sql;
	}
	
	private void setParameter(SQLQuery util, String pName, String pValue) throws Exception {
		// Skipping nulls means no parameter is bound for a clause that was left out of the built
		// SQL.
		if (pValue != null){
			util.setString(pName,pValue);
		}
	}
}
