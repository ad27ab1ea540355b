/*
 * Searches persons of one person type by optional LIKE criteria taken from the TPERSONA table of a
 * Detail, and pages the matches back into that table with principal address and one phone, plus
 * country, province and city when getParameter() is non-null. getStructureField fills the public
 * fields via obtenerDatos before armarSentencia builds the SQL, since each optional clause is
 * appended only for a non-null field; setParameter then binds just those fields. The same
 * getParameter() test in obtenerDatos, armarSentencia and execute keeps the selected columns and
 * the column list in step.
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
 * Utilizado para obtener datos de la  persona, direcciones y teléfonos;
 * así como la ciudad, provincia y páis
 *
 */
public class ObtainPersonAddressTelephone extends QueryCommand {
	private static final long serialVersionUID = 1L;
	
	public  String banderawhere="0";
	/**
	 * Person left out of the results through z.cpersona <> :cpersona; read from the CPERSONACRI
	 * criterion.
	 */
	public  String cpersona=null;
	/**
	 * Each criterion field stays null when its criterion is absent, and a null field adds no WHERE
	 * clause and binds nothing.
	 */
	public  String identificacion=null;
	public  String nombrelegal=null;
	public  String direccion=null;
	public  String telefono=null;
	public  String ctipoidentificacioncri=null;
	public  String ctipopersona=null;
	public  String cciudad=null;
	public  String descciudad=null;
	public  String cpais=null;
	public  String descpais=null;
	public  String cprovincia=null;
	public  String descprovincia=null;
	
	//SELECT de mi SQL
	private static final String SQL_PERSONADIRECCIONTELEFONO1 = "select z.cpersona, z.ctipoidentificacion, z.identificacion,z.nombrelegal,b.direccion,";
	/**
	 * Used only in the city branch, where it sits between the address and the phone columns, so
	 * the result has twelve columns instead of six.
	 */
	private static final String SQL_PERSONADIRECCIONTELEFONO2 = " b.cpais,pa.descripcion DESCPAIS ,b.cprovincia, pro.nombre DESCPROVINCIA, b.cciudad, ci.nombre DESCCIUDAD ,";
	/**
	 * The phone column takes the first current 'TEL' number on the person's current principal
	 * address, and falls back to any 'CEL' number of the person when there is none; rownum = 1
	 * keeps each subquery to one row. The left outer join keeps persons with no current principal
	 * address, with a null DIRECCION.
	 */
	private static final String SQL_PERSONADIRECCIONTELEFONO3 = " COALESCE((SELECT t.numerotelefono FROM TPERSONADIRECCIONES b, TPERSONATELEFONOS t WHERE z.cpersona = b.cpersona AND b.direccionprincipal = '1' AND b.fhasta=:fhasta AND t.fhasta=:fhasta AND t.ctipotelefono='TEL' AND z.cpersona = t.cpersona AND b.direccionprincipal ='1' AND b.NUMERODIRECCION = t.NUMERODIRECCION AND rownum =1),(SELECT c.NUMEROTELEFONO FROM TPERSONATELEFONOS c WHERE z.cpersona = c.cpersona AND c.ctipotelefono = 'CEL' AND rownum=1)) NUMEROTELEFONO FROM tpersona z left outer join TPERSONADIRECCIONES b on z.cpersona = b.cpersona AND b.fhasta=:fhasta AND b.direccionprincipal = '1' ";
	//para traer pais-provincia-ciudad
	private static final String SQL_PERSONADIRECCIONTELEFONO4 = " ,tprovincias pro, tpaises pa, tciudades ci";
	/**
	 * Base filter that every variant keeps: current persons of the requested type other than
	 * cpersona; the optional clauses are appended after it with and.
	 */
	private static final String SQL_PERSONADIRECCIONTELEFONO5 = " WHERE z.fhasta = :fhasta and    z.ctipopersona = :ctipopersona and  z.cpersona <> :cpersona";
	//para traer pais-provincia-ciudad
	private static final String SQL_PERSONADIRECCIONTELEFONO6 = " and pa.cpais=b.cpais and pa.fhasta=:fhasta and pro.cpais=b.cpais and pro.cprovincia=b.cprovincia and pro.fhasta=:fhasta and ci.cpais=b.cpais and ci.cprovincia=b.cprovincia and ci.cciudad=b.cciudad and ci.fhasta=:fhasta";

	/**
	 * Returns pDetail filled with the current page when rows are found, or an untouched copy when
	 * the TPERSONA table yields none; a Detail without that table is returned as is.
	 */
	public Detail execute(Detail pDetail) throws Exception {

		Table structurefield = pDetail.findTableByName("TPERSONA");

		// Copied before the query so the no-match return is the state from before ScrollToPage
		// touched structurefield.
		Detail origin = pDetail.cloneMe();
		if (structurefield != null) {
			ScrollableResults rs = getStructureField(structurefield);
			if (this.getParameter()!=null) {//ciudades
				// Twelve names, one per selected column in the same order, with
				// CTIPOIDENTIFICACIONCRI naming z.ctipoidentificacion.
				String[] pColumns = new String[] { "CPERSONA", "CTIPOIDENTIFICACIONCRI", "IDENTIFICACION", "NOMBRELEGAL", "DIRECCION", "CPAIS", "DESCPAIS", "CPROVINCIA","DESCPROVINCIA", "CCIUDAD","DESCCIUDAD", "NUMEROTELEFONO" };
				new ScrollToPage(rs, structurefield, pColumns);
				if (structurefield.getRecordCount() < 1) {
					TorravioLogger.getLogger().debug("no encontro");
					return origin;
				}
			}//sin ciudades
			else{
				// Six names matching the six columns of the query built without the city part.
				String[] pColumns = new String[] { "CPERSONA", "CTIPOIDENTIFICACIONCRI", "IDENTIFICACION", "NOMBRELEGAL", "DIRECCION","NUMEROTELEFONO" };
				new ScrollToPage(rs, structurefield, pColumns);
				if (structurefield.getRecordCount() < 1) {
					TorravioLogger.getLogger().debug("no encontro");
					return origin;
				} 
			}
		}
		return pDetail;
	}
	
	private ScrollableResults getStructureField(Table structurefield)throws Exception {
		//obteniendo datos del frm
		obtenerDatos(structurefield);
		//armando sentencia de mi sql
		SQLQuery util = Helper.createSQLQuery(armarSentencia());
		//seteando parametros
		setParameter(util, "cpersona", this.cpersona);
		// Each optional criterion is bound only when non-null, the same test addCondition used to
		// append its placeholder.
		setParameter(util, "identificacion", this.identificacion);
		setParameter(util, "nombrelegal", this.nombrelegal);
		setParameter(util, "direccion", this.direccion);
		setParameter(util, "numerotelefono", this.telefono);
		setParameter(util, "ctipopersona", this.ctipopersona);
		setParameter(util, "ctipoidentificacion", this.ctipoidentificacioncri);
		//si ciudades
		setParameter(util, "cciudad", this.cciudad);
		// obtenerDatos assigns these location fields only in the city branch.
		setParameter(util, "descciudad", this.descciudad);
		setParameter(util, "cpais", this.cpais);
		setParameter(util, "descpais", this.descpais);
		setParameter(util, "cprovincia", this.cprovincia);
		setParameter(util, "descprovincia", this.descprovincia);
		// A single value serves every :fhasta occurrence, including those inside the phone
		// subqueries, the location joins and the phone EXISTS clause, so only rows whose fhasta
		// equals ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP count.
		util.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		ScrollableResults rs = null;
		util.setReadOnly(true);
		 // Offset is (page - 1) * page size, e.g. page 3 with 10 records per page skips 20 rows;
		 // page 1 or below starts at the first row.
		 if (structurefield.getPageNumber().intValue() > 1) {
		      util.setFirstResult((structurefield.getPageNumber().intValue() - 1) * structurefield.getRequestedRecords().intValue());
		    }
		 // Fetches one row past the page size, 11 for a page of 10.
		 util.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
		 rs = util.scroll();
		 return rs;
	}
	
	//metodo para seteo de datos
	private void obtenerDatos(Table structurefield){
		// The CPERSONACRI criterion is dereferenced without a null check, unlike every other
		// criterion below.
		this.cpersona =(String) BeanManager.convertObject(structurefield.findCriterionByName("CPERSONACRI").getValue(), String.class);
		this.identificacion = (structurefield.findCriterionByName("IDENTIFICACION"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("IDENTIFICACION").getValue(), String.class):null;
		// Upper-cased before binding, so a value like 'perez%' is matched as 'PEREZ%'; any % or _
		// wildcards must already be in the criterion, since the clause applies LIKE to the value
		// as given.
		this.identificacion = upperDatos(this.identificacion);
		
		this.nombrelegal = (structurefield.findCriterionByName("NOMBRELEGAL"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("NOMBRELEGAL").getValue(), String.class):null;
		this.nombrelegal = upperDatos(this.nombrelegal);
		
		this.direccion = (structurefield.findCriterionByName("DIRECCION"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("DIRECCION").getValue(), String.class):null;
		this.direccion = upperDatos(this.direccion);
		
		// The phone, and ctipopersona below, are bound as given, without upper-casing.
		this.telefono = (structurefield.findCriterionByName("NUMEROTELEFONO"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("NUMEROTELEFONO").getValue(), String.class):null;
		
		this.ctipoidentificacioncri = (structurefield.findCriterionByName("CTIPOIDENTIFICACIONCRI"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("CTIPOIDENTIFICACIONCRI").getValue(), String.class):null;
		this.ctipoidentificacioncri = upperDatos(this.ctipoidentificacioncri);
		this.ctipopersona = (structurefield.findCriterionByName("CTIPOPERSONA"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("CTIPOPERSONA").getValue(), String.class):null;
		//si pide ciudades
		if (this.getParameter()!=null){
		// The six location criteria are read and upper-cased only when getParameter() is non-null,
		// the same test armarSentencia uses to join the location tables.
		this.cciudad =(structurefield.findCriterionByName("CCIUDAD"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("CCIUDAD").getValue(), String.class):null;
		this.cciudad = upperDatos(this.cciudad);
		this.descciudad =(structurefield.findCriterionByName("DESCCIUDAD"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("DESCCIUDAD").getValue(), String.class):null;
		this.descciudad = upperDatos(this.descciudad);
		this.cprovincia = (structurefield.findCriterionByName("CPROVINCIA"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("CPROVINCIA").getValue(), String.class):null;
		this.cprovincia = upperDatos(this.cprovincia);
		this.descprovincia = (structurefield.findCriterionByName("DESCPROVINCIA"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("DESCPROVINCIA").getValue(), String.class):null;
		this.descprovincia = upperDatos(this.descprovincia);
		this.cpais = (structurefield.findCriterionByName("CPAIS"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("CPAIS").getValue(), String.class):null;
		this.cpais = upperDatos(this.cpais);
		this.descpais =(structurefield.findCriterionByName("DESCPAIS"))!=null?
				(String) BeanManager.convertObject(structurefield.findCriterionByName("DESCPAIS").getValue(), String.class):null;
		this.descpais = upperDatos(this.descpais);
		}
	}
	
	/**
	 * Null in, null out; otherwise the value in upper case per the default locale.
	 */
	private String upperDatos(String param){
		String result = null;
		if (param!=null) {
			result = param!=null?param.toUpperCase():param;
		}
		return result;
	}//end upperDatos
	
	//metodo que arma mi sentencia
	private String armarSentencia(){
		// Appended last, after every optional clause.
		String ordengrupo = " ORDER By z.nombrelegal";
		
		//condiciones sin ciudades
		String condicionidentificacion1 = " and z.identificacion like :identificacion";
		String condiciontidentificacion1 = " and z.ctipoidentificacion like :ctipoidentificacion";
		String condicionnombre1 = " and z.nombrelegal like :nombrelegal";
		String condiciondireccion1 = " and b.direccion like :direccion";
		// Matches when any current phone of the person, of any type, fits the pattern, so the
		// NUMEROTELEFONO shown can be a different number than the one matched.
		String condiciontelefono1 = " and exists (select 1 from TPERSONATELEFONOS tf where tf.cpersona = z.cpersona and tf.fhasta = :fhasta and tf.numerotelefono like :numerotelefono)";
		
		//just ciudades
		String condicioncpais=" and pa.cpais like :cpais";
		// These clauses use the pa, pro and ci aliases, which exist only in the city branch's FROM
		// list.
		String condiciondescpais=" and pa.descripcion like :descpais";
		String condicioncprovincia=" and pro.cprovincia like :cprovincia";
		String condiciondescprovincia=" and pro.nombre like :descprovincia";
		String condicioncciudad=" and ci.cciudad like :cciudad";
		String condiciondescciudad=" and ci.nombre like :descciudad";
		
		String sql_final = SQL_PERSONADIRECCIONTELEFONO1;
		
			// City branch: adds location columns, the three location tables and their join
			// conditions on the principal address; since those conditions compare b's columns,
			// persons without a current principal address drop out here, unlike in the plain
			// branch.
			if (this.getParameter()!=null) {
				sql_final = SQL_PERSONADIRECCIONTELEFONO1+SQL_PERSONADIRECCIONTELEFONO2+SQL_PERSONADIRECCIONTELEFONO3+SQL_PERSONADIRECCIONTELEFONO4+SQL_PERSONADIRECCIONTELEFONO5+SQL_PERSONADIRECCIONTELEFONO6;
			}//sentencia sin ciudades
			else{
				sql_final = SQL_PERSONADIRECCIONTELEFONO1+SQL_PERSONADIRECCIONTELEFONO3+SQL_PERSONADIRECCIONTELEFONO5;	
			}
			//concatenación de sentencia
			sql_final = addCondition(sql_final, condiciontidentificacion1,this.ctipoidentificacioncri);
			sql_final = addCondition(sql_final, condicionidentificacion1,this.identificacion);
			sql_final = addCondition(sql_final,condicionnombre1,this.nombrelegal);
			sql_final = addCondition(sql_final,condiciondireccion1,this.direccion);
			sql_final = addCondition(sql_final,condiciontelefono1,this.telefono);
			//Si existe parametro que trae ciudades
			sql_final = addCondition(sql_final,condicioncpais,this.cpais);
			sql_final = addCondition(sql_final,condiciondescpais,this.descpais);
			sql_final = addCondition(sql_final,condicioncprovincia,this.cprovincia);
			sql_final = addCondition(sql_final,condiciondescprovincia,this.descprovincia);
			sql_final = addCondition(sql_final,condicioncciudad,this.cciudad);
			sql_final = addCondition(sql_final,condiciondescciudad,this.descciudad);
			// The sort column is the same in both branches.
			sql_final+=ordengrupo;
		
		return sql_final;
	}
	
	//metodos por si se quiere agregar ciertos atributos necesarios
	private String addCondition(String sql,String condicion,String param) {
		// Null means the criterion was not given, so the SQL is returned unchanged.
		if(param!=null){
			sql = sql + condicion;
		}
		return sql;
	}
	
	/**
	 * Skips null values so no parameter is set for a clause addCondition left out.
	 */
	private void setParameter(SQLQuery util, String pName, String pValue) throws Exception {
		if (pValue != null){
			util.setString(pName,pValue);
		}
	}
}
