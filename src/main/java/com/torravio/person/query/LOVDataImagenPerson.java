/*
 * Fills the table aliased TEMP with one page of persons, each with the image id from their
 * additional natural information. setFilters copies the three LIKE filters and the page number
 * from TEMP's criteria into instance fields. executeQuery runs the native SQL with those fields
 * and a fixed page size of ten, and fillDetail converts each row to strings and appends it to
 * TEMP. Because the filters and the page live in fields, each call overwrites them before
 * querying.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Realiza una consulta de las personas vs imagenes
 */
public class LOVDataImagenPerson extends QueryCommand {

    /**
     * Page number taken from TEMP; it is 1-based, as used by the offset in executeQuery.
     */
    private Integer npg=1;
    
    
    /**
     * The left outer join keeps persons that have no additional information row; for them
     * cimagen_foto comes back null. Both tables are restricted to the same :fhasta.
     */
    public String SQL = "Select persona.cPersona, persona.ctipopersona, persona.identificacion, persona.nombrelegal, persona.numerosocio, adicional.cimagen_foto "+
    "from   tPersona persona  left outer join tNaturalInformacionAdicional adicional on  persona.cPersona =adicional.cPersona  and  adicional.fHasta = :fhasta "+
    "where persona.fHasta = :fhasta  and persona.nombrelegal like :nombrelegal "+
    "and persona.numerosocio like :numsocio and persona.identificacion like  :identificacion "+
    "order by persona.nombrelegal ";
	/**
	 * The "%%" defaults match any non-null value. Criteria are passed to LIKE as given, with no
	 * wildcard appended, so a value without % matches only exactly.
	 */
	private String nombrelegal = "%%";
	private String numsocio = "%%";
	private String identificacion = "%%";

	@Override
	public Detail execute(Detail detail) throws Exception {
		setFilters(detail);
		return detail;
	}

	private void setFilters(Detail detail) throws Exception {
        Table table = detail.findTableByAlias("TEMP");
        // The criterion values are cast to String, so a value of another type throws
        // ClassCastException.
        nombrelegal = (String) table.findCriterionByName("NOMBRELEGAL").getValue();
        numsocio    = (String) table.findCriterionByName("NUMEROSOCIO").getValue();
        identificacion    = (String) table.findCriterionByName("IDENTIFICACION").getValue();
        if(nombrelegal==null){
        	nombrelegal = "%%";
        }
        if(identificacion==null){
        	identificacion = "%%";
        }
        if(numsocio == null){
        	numsocio = "%%";
        }
        System.out.println("NOMBRE LEGAL: "+nombrelegal+"  NUMEROS SOCIO "+numsocio+"  IDENTIFICACON: "+identificacion);
        npg  = table.getPageNumber();
        executeQuery(detail,table);
		
	}

	
	private void executeQuery(Detail detail,Table temp) throws Exception{
		System.out.println("-------------- executeQuery 1");
		 SQLQuery query=Helper.createSQLQuery(SQL);
		 query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		
		query.setMaxResults(10);
		// Page 3 skips 20 rows and returns at most 10. The page size is fixed at ten and does not
		// come from the table's requested records.
		query.setFirstResult((npg-1)*10);
		
		query.setString("numsocio", numsocio);
		query.setString("identificacion", identificacion);
		query.setString("nombrelegal", nombrelegal);
	
		 // list() loads the whole page at once, and each Object[] follows the SELECT column order.
		 List<Object[]> list=query.list();

		 for (Object[] objects : list) {
			fillDetail(objects,temp);
		}
		
		
	}
	

	private void fillDetail(Object[] objects, Table temp) throws Exception {
		// Every column, including the numeric person code, is converted to String through
		// BeanManager, so all fields of the record are strings.
		String cpersona=(String)BeanManager.convertObject(objects[0], String.class);
		String cTipoPersona=(String)BeanManager.convertObject(objects[1], String.class);
		String cidentificacion=(String)BeanManager.convertObject(objects[2], String.class);
		String nombreLegal=(String)BeanManager.convertObject(objects[3], String.class);
		String numeroSocio=(String)BeanManager.convertObject(objects[4], String.class);
		String cimagen=(String)BeanManager.convertObject(objects[5], String.class);

		Record record=new Record();
		Field f1=new Field("CPERSONA", cpersona);
		record.addField(f1);
		Field f2=new Field("CTIPOPERSONA", cTipoPersona);
		record.addField(f2);
		Field f3=new Field("IDENTIFICACION", cidentificacion);
		record.addField(f3);
		Field f4=new Field("NOMBRELEGAL", nombreLegal);
		record.addField(f4);
		Field f5=new Field("NUMEROSOCIO", numeroSocio);
		record.addField(f5);
		Field f6=new Field("CIMAGEN", cimagen);
		record.addField(f6);
		
		
		temp.addRecord(record);
		
	}
	
}
