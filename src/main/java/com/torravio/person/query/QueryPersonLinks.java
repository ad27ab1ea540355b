/*
 * Fills a Detail request with a person's link data. execute reads the person id from the
 * PERSONANATURAL field into the cpersona field, then runs four native SQL queries in a fixed
 * order, and each query binds the same cpersona and fhasta parameters through addQueryParameters.
 * The first two queries write single values into named fields of the Detail. The last two load
 * paged lists into the VINCULACIONESPROPIAS and VINCULACIONESTERCEROS tables through one shared
 * record builder. The Detail passed in is changed in place and returned.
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

import java.util.Date;
import java.util.List;

import org.hibernate.SQLQuery;

public class QueryPersonLinks extends QueryCommand { 

	private static final long serialVersionUID = 1L;

	/**
	 * Fragment that ends a select list and opens the FROM clause, so it must follow a column alias
	 * and its trailing comma.
	 */
	private static final String TPERSONA_VINCULACIONES_JOIN = "cpersona from tpersonavinculaciones tpv ";
	
	/**
	 * Uses an unqualified fhasta, so inside a join or subquery it applies to the
	 * tpersonavinculaciones row in scope; every use binds to the same :fhasta value.
	 */
	private static final String FHASTA_CONDITION = "and fhasta=:fhasta ";
	
	private static final String UNION_ALL_SENTENCE = "UNION ALL ";
	
	/**
	 * Returns one label and one person id. Four UNION ALL branches check the person's own links
	 * with cpersona_vinculada=2, links of persons joined to it by code '023' in either direction,
	 * and links of anyone who points at it. ORDER BY ORDEN DESC inside the subquery, followed by
	 * ROWNUM=1, keeps the branch row with the highest ORDEN. For example, rows with ORDEN 0 and 2
	 * yield the ORDEN 2 label. The DUAL row adds a fallback of 'NO VINCULADO' with id 0, and the
	 * outer ROWNUM = 1 keeps a single row.
	 */
	private final String TIPO_VINCULACION_SQL = 
												"SELECT * FROM( " +
												"SELECT TIPOVINCULACION aTipoVinculacion, cpersona acPersonaV FROM( " +
												"SELECT * FROM( " +
												"select case when ctipovinculacion='003' then 0 " +
												            "WHEN ctipovinculacion='029' then 1 " +
												            "WHEN ctipovinculacion='030' then 2 " +
												            "END AS ORDEN, " +
												"case when ctipovinculacion='003' then 'COLABORADOR J.E.P.' " +
												 "WHEN ctipovinculacion='029' then 'VINCULADO POR ADMINISTRACION' " +
												 "WHEN ctipovinculacion='030' then 'VINCULADO POR PRESUNCION' " +
												 "END AS TIPOVINCULACION,  " +
												 TPERSONA_VINCULACIONES_JOIN +
												"where cpersona=:cpersona " +
												FHASTA_CONDITION +
												"and tpv.cpersona_vinculada=2 " +
												"and tpv.ctipovinculacion in ('003','029','030') " +
												UNION_ALL_SENTENCE +
												"select case WHEN ctipovinculacion='003' then 0 " +
															"END AS ORDEN, " +
												"case when ctipovinculacion='003' then 'CONYUGUE COLABORADOR JEP' " +
												            "end AS TIPOVINCULACION, " +
												TPERSONA_VINCULACIONES_JOIN +
												"where cpersona IN ( " +
												"select cpersona from tpersonavinculaciones tpv " +
												"where cpersona_vinculada=:cpersona " +
												"and ctipovinculacion='023' " +
												FHASTA_CONDITION +
												"AND CPERSONA_VINCULADA<>2 ) " +
												FHASTA_CONDITION +
												"and tpv.cpersona_vinculada=2 " +
												"and tpv.ctipovinculacion in ('003') " +
												UNION_ALL_SENTENCE +
												"select case WHEN ctipovinculacion='003' then 0 " +
												            "END AS ORDEN, " +
												"case when ctipovinculacion='003' then 'CONYUGUE COLABORADOR JEP' " +
												            "end AS TIPOVINCULACION," +
												TPERSONA_VINCULACIONES_JOIN +
												"where cpersona IN ( " +
												"select CPERSONA_VINCULADA from tpersonavinculaciones tpv " +
												"where cpersona=:cpersona " +
												"and ctipovinculacion='023'" +
												FHASTA_CONDITION +
												"AND CPERSONA_VINCULADA<>2) " +
												FHASTA_CONDITION +
												"and tpv.cpersona_vinculada=2 " +
												"and tpv.ctipovinculacion in ('003') " +
												UNION_ALL_SENTENCE +
												"select case WHEN ctipovinculacion='029' then 1 " +
												            "WHEN ctipovinculacion='030' then 2 " +
												            "END AS ORDEN, " +
												"case WHEN ctipovinculacion='029' then 'VINCULADO INDIRECTO POR ADMINISTRACION' " +
												"WHEN ctipovinculacion='030' then 'VINCULADO INDIRECTO POR PRESUNCION' " +
												"END AS TIPOVINCULACION, " +
												"cpersona " +
												"from tpersonavinculaciones tpv " +
												"where cpersona IN " +
												"(select CPERSONA from tpersonavinculaciones tpv " +
												"where cpersona_vinculada=:cpersona " +
												FHASTA_CONDITION +
												"AND CPERSONA_VINCULADA<>2) " +
												FHASTA_CONDITION +
												"and tpv.cpersona_vinculada=2 " +
												"and tpv.ctipovinculacion in ('029','030')) " +
												"ORDER BY ORDEN DESC) " +
												"WHERE ROWNUM=1 " +
												UNION_ALL_SENTENCE +
												"SELECT 'NO VINCULADO',0 " +
												"FROM DUAL) " +
												"WHERE ROWNUM = 1";

	/**
	 * Lists only the three link codes that TIPO_VINCULACION_SQL ranks, and requires both the link
	 * row and the type row to match :fhasta.
	 */
	private final String DATOS_VINCULACION_SQL = 
												"select ttv.ctipovinculacion aCODVIN, " +
												"ttv.descripcion aDESC, " +
												"tpv.fvinculacion aFVINC, " +
												"tpv.observaciones aOBSER " +
												"from tpersonavinculaciones tpv, ttiposvinculacion ttv " +
												"where cpersona=:cpersona " +
												"and tpv.ctipovinculacion = ttv.ctipovinculacion " +
												"and (tpv.ctipovinculacion='003' or tpv.ctipovinculacion='030' or tpv.ctipovinculacion='029') " +
												"and tpv.fhasta=:fhasta " +
												"and ttv.fhasta=:fhasta";
	
	 /**
	  * Links the person owns (tpv.cpersona is the person), showing the linked party's
	  * identification and name. It leaves out the three codes handled above. The column order must
	  * match fillDetailVinculacionesSocio.
	  */
	 private final String VINCULACIONES_SOCIO_SQL = 
												"select tper.identificacion aCEDVINV, " +
												"tper.nombrelegal aCODVINV, " +
												"ttv.descripcion aDESCV, " +
												"tpv.fvinculacion aFVINCV, " +
												"tpv.observaciones aOBSERV " +
												"from tpersonavinculaciones tpv, tpersona tper, ttiposvinculacion ttv " +
												"where tpv.cpersona=:cpersona " +
												"and tper.cpersona=tpv.cpersona_vinculada " +
												"and ttv.ctipovinculacion=tpv.ctipovinculacion " +
												"and tpv.ctipovinculacion <> '003' " +
												"and tpv.ctipovinculacion <> '030' " +
												"and tpv.ctipovinculacion <> '029' " +
												"and tpv.fhasta=:fhasta " +
									            "and tper.fhasta=:fhasta " +
												"and ttv.fhasta=:fhasta"; 
	 /**
	  * Reverse direction: rows where the person is the linked party, showing the owner's data. It
	  * has no link type filter, and its column positions match VINCULACIONES_SOCIO_SQL so the same
	  * record builder can be reused.
	  */
	 private final String VINCULACIONES_PARA_SOCIO_SQL = 
												"select tper.identificacion aCEDVINS, " +
												"tper.nombrelegal aCODVINVS, " +
												"ttv.descripcion aDESCVS, " +
												"tpv.fvinculacion aFVINCVS, " +
												"tpv.observaciones aOBSERVS " +
												"from tpersonavinculaciones tpv, tpersona tper, ttiposvinculacion ttv " +
												"where cpersona_vinculada=:cpersona " +
												"and ttv.ctipovinculacion=tpv.ctipovinculacion " +
												"and tper.cpersona= tpv.cpersona " +
												"and tpv.fhasta=:fhasta " +
                                                "and tper.fhasta=:fhasta " +
												"and ttv.fhasta=:fhasta";

	/**
	 * Set by execute before any query runs; addQueryParameters reads it for every statement.
	 */
	private Integer cpersona;

	/**
	 * Shared page number, overwritten by each paged method before it computes its offset.
	 */
	private Integer npg=1;

    /**
     * The order matters only in that cpersona must be assigned first. The four lookups write to
     * separate fields and tables, and an exception from any of them stops the later ones.
     */
    public Detail execute(Detail pDetail) throws Exception {
		//fill necessary fields for search condition
		cpersona = pDetail.findFieldByName("PERSONANATURAL").getIntegerValue();
		obtenerTipoVinculacion(pDetail);
        obtenerDatosVinculacion(pDetail);
        obtenerVinculacionesSocio(pDetail);
        obtenerVinculacionesParaSocio(pDetail);
        return pDetail;
    }
    
    /**
	 * Add the necessary parameters to input SQL query
	 * @param query	SQL to add parameters
	 */
	private void addQueryParameters(SQLQuery query) {
		// Hibernate binds a named parameter at each place it occurs, which covers the many
		// :cpersona and :fhasta uses in TIPO_VINCULACION_SQL.
		query.setInteger("cpersona", cpersona);
		query.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());	
	}
	
    private void obtenerTipoVinculacion(Detail pDetail) throws Exception {
		SQLQuery query = Helper.createSQLQuery(TIPO_VINCULACION_SQL);
		addQueryParameters(query);
		List<Object[]> tipoVinculacion = query.list();
		// Because of the DUAL fallback, this query normally returns a row, and only its first
		// column (the label) is stored.
		if (!tipoVinculacion.isEmpty()) {
		    Object tipo[] = tipoVinculacion.get(0);
			pDetail.findFieldByName("TIPOVINCULACION").setValue(tipo[0]);
		}
    }
    
    private void obtenerDatosVinculacion(Detail pDetail) throws Exception {
		SQLQuery query = Helper.createSQLQuery(DATOS_VINCULACION_SQL);
		addQueryParameters(query);
		List<Object[]> datosVinculacion=query.list();
		// Only the first returned row is copied; with no match, the four fields keep whatever
		// values they had.
		if (!datosVinculacion.isEmpty()) {
		    Object datos[] = datosVinculacion.get(0);
		    
		    pDetail.findFieldByName("CVINCULACION").setValue(datos[0]);
		    pDetail.findFieldByName("DESCRIPCION").setValue(datos[1]);
		    pDetail.findFieldByName("FECHAVINCULACION").setValue(datos[2]);
		    pDetail.findFieldByName("OBSERVACIONES").setValue(datos[3]);
		}
    }
    
    
    private void obtenerVinculacionesSocio(Detail pDetail) throws Exception {
		SQLQuery query = Helper.createSQLQuery(VINCULACIONES_SOCIO_SQL);
		// Pages are ten rows long. Page npg starts at offset (npg - 1) * 10, so page 3 reads rows
		// 20 to 29 and page 1 starts at 0.
		npg = pDetail.findTableByName("VINCULACIONESPROPIAS").getPageNumber();
		query.setMaxResults(10);
	    query.setFirstResult(((npg - 1) * 10));
	    
		addQueryParameters(query);
                
        Table tbl = pDetail.findTableByName("VINCULACIONESPROPIAS");
		List<Object[]> list = query.list();
		// Cleared only after list() returns, so a failing query leaves the previous page's records
		// in place.
		tbl.clearRecords();
		
		int x = 0; 
	    for (Object[] objects : list) {
			fillDetailVinculacionesSocio(objects, tbl);
			x++;
		}
	    // setMaxResults caps x at 10, so this test reports whether the page came back full, and
	    // "1" is the table's more-pages flag.
	    if (x >= 10) {
	        tbl.setHasMorePages("1");
	    } else {
	        tbl.setHasMorePages("0");
	    }
    }

    /**
     * Converts the five columns by position (identification, name, type description, date,
     * observations) into one Record appended to the given table, so both paged queries must keep
     * this column order.
     */
    private void fillDetailVinculacionesSocio(Object[] objects, Table temp) throws Exception {
		String cedula=(String)BeanManager.convertObject(objects[0],String.class);
		String nombre=(String)BeanManager.convertObject(objects[1],String.class);    
		String tipo=(String)BeanManager.convertObject(objects[2],String.class);
		Date fecha=(Date)BeanManager.convertObject(objects[3],Date.class);    
		String observaciones=(String)BeanManager.convertObject(objects[4],String.class);

		Record record = new Record();
	    Field f1 = new Field("CEDULA",cedula); 
	    record.addField(f1);
	    Field f2 = new Field("NOMBRE",nombre); 
	    record.addField(f2);
	    Field f3 = new Field("TIPO",tipo); 
	    record.addField(f3);
	    Field f4 = new Field("FECHA",fecha); 
	    record.addField(f4);
	    Field f5 = new Field("OBSERVACIONES",observaciones); 
	    record.addField(f5);
	    temp.addRecord(record);
    }
    
    private void obtenerVinculacionesParaSocio(Detail pDetail) throws Exception {
		SQLQuery query = Helper.createSQLQuery(VINCULACIONES_PARA_SOCIO_SQL);
		// Reads its own table's page number, replacing the value left in npg by the previous
		// method.
		npg = pDetail.findTableByName("VINCULACIONESTERCEROS").getPageNumber();
		query.setMaxResults(10);
	    query.setFirstResult(((npg - 1) * 10));
	    
		addQueryParameters(query);
        
        Table tbl = pDetail.findTableByName("VINCULACIONESTERCEROS");
		List<Object[]> list = query.list();
		tbl.clearRecords();
		
		int x = 0;
        for (Object[] objects : list) {
			fillDetailVinculacionesSocio(objects, tbl);
			x++;
		}
	    // Same full-page rule as the owned-links table: exactly ten rows sets the flag to "1", and
	    // fewer sets it to "0".
	    if (x >= 10) {
	        tbl.setHasMorePages("1");
	    } else {
	        tbl.setHasMorePages("0");
	    }
    }
    
}
