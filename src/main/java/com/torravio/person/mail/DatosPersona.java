/*
 * Loads one person's current contact details and returns them as a Record of named fields for
 * building messages. consulta stores the person id. setFilters switches the Oracle session
 * optimizer mode to FIRST_ROWS, runs the query, then switches it back to ALL_ROWS.
 * executeQueryCriterio binds the id and the default expiry timestamp and reads only the first page
 * of ten rows. fillDetail maps the columns of a single result row into fields by position. The id
 * and the page number live in instance fields, so consulta must set the id before the query runs.
 */
package com.torravio.person.mail;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;

import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Consulta los datos generales de una persona para armar los mensajes.
 */
public class DatosPersona {

	/**
	 * Page number for the query window: the offset is (npg - 1) * 10, so the value 1 reads rows 0
	 * to 9.
	 */
	private Integer npg = 1;
	
	private static final String MODE = " ALTER SESSION SET optimizer_mode = FIRST_ROWS ";

	private static final String MODEALL = " ALTER SESSION SET optimizer_mode = ALL_ROWS ";
	
	/**
	 * Each scalar subquery keeps rownum = 1, so a person with several matching addresses or phones
	 * yields one value per column, or null when no current row matches. The column positions here
	 * are the indexes that fillDetail reads.
	 */
	private static final String SQL =
		"  select tp.cpersona, tp.nombrelegal, tp.numerosocio , tp.identificacion ,  tp.ctipopersona, " 
		+"        ( select CONCAT(td.calle, td.transversal) " 
		+"          from tpersonadirecciones td " 
		+"          where td.cpersona=tp.cpersona and td.direccionprincipal='1' and td.fhasta=fncfhasta() and td.ctipodireccion in('DO', 'OF') and rownum = 1 " 
		+"           ) DIRECCION, "
		+"        ( select td.observaciones " 
		+"          from tpersonadirecciones td " 
		+"          where td.cpersona=tp.cpersona and td.direccionprincipal='1' and td.fhasta=fncfhasta() and td.ctipodireccion in('DO', 'OF') and rownum = 1 " 
		+"              ) OBSERVACIONES,  " 
		+"        ( select td.direccion " 
		+"          from tpersonadirecciones td " 
		+"          where td.cpersona=tp.cpersona  and td.fhasta=fncfhasta() and td.ctipodireccion ='MA' and rownum = 1 " 
		+"              ) MAIL,  "
		+"        (  select   telefono.numerotelefono " 
		+"           from tPersonaTelefonos telefono " 
		+"           where tp.cpersona=telefono.cpersona and telefono.ctipotelefono='TEL' and telefono.fHasta = fncfhasta()  "
		+"           and rownum = 1 " 
		+"           ) TELEFONO, " 
		+"        (  " 
		+"           select   telefono.numerotelefono " 
		+"           from tPersonaTelefonos telefono " 
		+"           where tp.cpersona=telefono.cpersona and telefono.ctipotelefono='CEL' and telefono.fHasta = fncfhasta() and rownum = 1 " 
		+"                ) MOVIL " 
		+"      from tpersona tp " 
		+"      where tp.cpersona= :cpersona  and  tp.fhasta = :fhasta  ";
	
	private Integer cpersona;
	
	
	/**
	 * Returns an empty Record, not null, when the id matches no current row.
	 */
	public Record consulta(Integer per) throws Exception {
		this.cpersona=per;
		return setFilters();
	}

	// Ejecuta la consulta con el optimizador en FIRST_ROWS y luego lo restablece a ALL_ROWS
	private Record setFilters() throws Exception {
		
		SQLQuery q = Helper.createSQLQuery(DatosPersona.MODE);
		q.executeUpdate();
		Record r = executeQueryCriterio();
		SQLQuery qALL = Helper.createSQLQuery(DatosPersona.MODEALL);
		qALL.executeUpdate();
		
		return r;
	}
	
	@SuppressWarnings("unchecked")
	private Record executeQueryCriterio() throws Exception {
		SQLQuery query = Helper.createSQLQuery(SQL);
		query.setMaxResults(10);
		query.setFirstResult((this.npg - 1) * 10);

		query.setInteger("cpersona",this.cpersona);
		// Matching fhasta against the default expiry timestamp keeps only the person's current
		// row.
		query.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());

		List<Object[]> list = query.list();

		Record r = new Record();

		// Only a result of exactly one row is mapped; with zero rows the empty Record built above
		// is returned.
		if (list.size() == 1) {
			Object[] objects = list.get(0);
			r= fillDetail(objects);			
		}
		return r;
	}

	/**
	 * Indexes follow the select list: 0 cpersona, 1 nombrelegal, 3 identificacion, 4 ctipopersona,
	 * then address, observations, mail, phone and mobile at 5 to 9.
	 */
	private Record fillDetail(Object[] objects) throws Exception {
		
		String cpersona = (String) BeanManager.convertObject(objects[0],String.class);
		String nombrelegal = (String) BeanManager.convertObject(objects[1],String.class);
		String identificacion = (String) BeanManager.convertObject(objects[3],String.class);
		String ctipopersona = (String) BeanManager.convertObject(objects[4],String.class);
		String direccion = (String) BeanManager.convertObject(objects[5],String.class);
		String observaciones = (String) BeanManager.convertObject(objects[6],String.class);
		String mail = (String) BeanManager.convertObject(objects[7],String.class);
		String telefono = (String) BeanManager.convertObject(objects[8],String.class);
		String movil = (String) BeanManager.convertObject(objects[9],String.class);
		Record record = new Record();
		
		Field f1=new Field("CPERSONA",cpersona);
		record.addField(f1);
		
		Field f2=new Field("NOMBRELEGAL",nombrelegal.toUpperCase());
		record.addField(f2);
		
		Field f4=new Field("IDENTIFICACION",identificacion);
		record.addField(f4);
		Field f5=new Field("CTIPOPERSONA",ctipopersona);
		record.addField(f5);
		// Address and observations come from subqueries that may find no row, hence the null
		// checks before upper-casing.
		Field f17=new Field("DIRECCION",direccion == null ? null : direccion.toUpperCase());
		record.addField(f17);
		Field f6=new Field("OBSERVACIONES",observaciones == null ? null : observaciones.toUpperCase());
		record.addField(f6);
		
		Field f8=new Field("MAIL",mail);
		record.addField(f8);
		Field f9=new Field("TELEFONO",telefono);
		record.addField(f9);
		Field f19=new Field("MOVIL",movil);
		record.addField(f19);
		
		return record;
	}
}
