/*
 * Fills the TCONSULTAREPORTEPARAMETROS table with a page of persons registered between FECHAINICIO
 * and FECHAFIN, newest first. The branch and user filters are added only when CSUCURSAL and
 * CUSUARIO are present. execute runs the general query processor and then pages the native SQL
 * results into the PARAMETRO1 to PARAMETRO9 columns.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;
import com.torravio.processor.query.QueryProcessor;

import java.sql.Timestamp;
import java.util.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/** QUERYS PARA CONSULTAR REPORTE DE USUARIOS Y PERSONAS REGISTRADOS **/
public class ObtainRegisteredPersons extends QueryCommand {

	/**
	 * Each join reads only current rows, because fhasta is compared with the same expiry
	 * parameter; rownum numbers the rows as SECUENCIA.
	 */
	private static final String SQL_PERSONS = "SELECT per.fingreso, per.csucursal_ingreso, per.cusuario_ingreso, perusu.nombrelegal as NOMBRELEGALUSUARIO, per.cpersona, per.ctipoPersona, per.nombrelegal, per.ctipoidentificacion, per.identificacion, per.numerosocio, per.fhasta, per.ctipobanca, per.ctiposegmento, seg.cidioma, seg.descripcion as DESCRIPCIONSEGMENTO, rownum SECUENCIA "
			+ "FROM tpersona per "
			+ "LEFT OUTER JOIN tusuarios usu "
			+ "LEFT OUTER JOIN tpersona perusu ON perusu.cpersona = usu.cpersona AND perusu.fhasta = :expireDate "
			+ "ON usu.cusuario = per.CUSUARIO_INGRESO AND usu.fhasta = :expireDate "
			+ "LEFT OUTER JOIN ttipossegmento seg ON seg.ctipobanca = per.CTIPOBANCA AND seg.ctiposegmento = per.CTIPOSEGMENTO AND seg.fhasta = :expireDate "
			+ "WHERE per.fhasta = :expireDate and per.fingreso between :beginDate and :endDate ";

	public Detail execute(Detail detail) throws Exception {
		 Table personData = detail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		 
		 if(personData!=null) {
			// The tcrp table is removed before the general query runs.
			detail.removeTable("tcrp");
			QueryProcessor query = new QueryProcessor();
			query.execute(detail);
	        ScrollableResults rs = getTransactions(personData, detail);
	        
	        String[] pColumns = new String[] { "PARAMETRO1", "PARAMETRO2", "PARAMETRO3", "PARAMETRO4", "PARAMETRO5", "PARAMETRO6",
	        								   "PARAMETRO7", "PARAMETRO8","PARAMETRO9"};
	 
	        @SuppressWarnings("unused")
			ScrollToPage p = new ScrollToPage(rs, personData, pColumns);
			detail.addTable(personData);
		 }

		 return detail;
	}
	
	/**
	 * Recupera las personas de acuerdo a ciertos parámetros
	 * 
	 */
	private ScrollableResults getTransactions(Table table, Detail detail) throws Exception {
		
		SQLQuery sql = null;
		Integer sucursal = 0;
		String usuario = null;

		try {
			// Read failures are swallowed, leaving the branch at 0 and the user at null, so the
			// matching filter is still added or left out consistently with the binding below.
			sucursal = detail.findFieldByNameCreate("CSUCURSAL").getIntegerValue();
			usuario = detail.findFieldByNameCreate("CUSUARIO").getStringValue();
		}
		catch (Exception e) {
		}

		sql = Helper.getSession().createSQLQuery(armarSentencia(sucursal, usuario));
		// The expiry value is bound as a date under the single name used in all four join
		// conditions.
		sql.setDate("expireDate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sql.setTimestamp("beginDate", (Date) BeanManager.convertObject(detail.findFieldByNameCreate("FECHAINICIO").getValue(),
				java.sql.Timestamp.class));
		sql.setTimestamp("endDate", (Date) BeanManager.convertObject(detail.findFieldByNameCreate("FECHAFIN").getValue(),
				java.sql.Timestamp.class));
                
        if (sucursal != null) {
            sql.setInteger("sucursal", sucursal.intValue());
        }

        if (usuario != null)
            sql.setString("usuario", usuario);
        
        ScrollableResults rs = null;

        sql.setReadOnly(true);
        /*
         * Guarda la pagina donde se encuentra de este modo se calcula el primer
         * resultado
         */
        if (table.getPageNumber().intValue() > 1)
            sql.setFirstResult((table.getPageNumber().intValue() - 1)
                    * table.getRequestedRecords().intValue());

        // One row more than requested is fetched.
        sql.setMaxResults(table.getRequestedRecords().intValue() + 1);
    	rs = sql.scroll();

        return rs;
	}
	
	/**
	 * Arma en el query de acuerdo a ciertos parametros
	 * 
	 */
	private String armarSentencia(Integer sucursal, String usuario) {

		  String orden = " ORDER BY per.fingreso DESC ";
		  String condicion = " and per.csucursal_ingreso like :sucursal ";
          String condicion2 = " and per.cusuario_ingreso like :usuario ";	
          String sql_final = SQL_PERSONS;
          
          if (sucursal != null) {
                    sql_final += condicion;
          }

          if (usuario != null) {
                    sql_final += condicion2;
          }

          sql_final +=  orden;
          
          return sql_final;	
	}
}
