/*
 * Pages the identification types that are current at the default expiry date. The list can be
 * filtered by a code pattern, a description pattern and a comma-separated list of allowed codes.
 * getStructureField reads the criteria, and addCondition adds one HQL clause for each criterion
 * that is present. The same null checks then decide which parameters are bound, so the query text
 * and its bindings stay in step. ScrollToPage copies the code and description into the
 * TTIPOSIDENTIFICACION table.
 */
package com.torravio.person.query;

import java.util.ArrayList;
import java.util.List;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.Query;
import org.hibernate.ScrollableResults;

public class LOVSecondaryIdentification extends QueryCommand {
	
    private static final String HQL = "select t.pk.ctipoidentificacion, t.descripcion "+
    	  "from com.torravio.hb.persistence.person.Tidentificationtypes t "+ 
    	  "where t.pk.fhasta=:fhasta";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		 Table tbl=pDetail.findTableByName("TTIPOSIDENTIFICACION");
		 ScrollableResults rs = getStructureField(tbl);
		 String[] pColumns = { "CTIPOIDENTIFICACION", "DESCRIPCION" };
	     new ScrollToPage(rs, tbl, pColumns);
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

    /**
     * The code and description are LIKE patterns used exactly as given, so any wildcards must come
     * from the caller.
     */
    private String addCondition(String ctipoid, String desc, String campos) {
		String hql_final = "select t.pk.ctipoidentificacion, t.descripcion "+
    	                   "from com.torravio.hb.persistence.person.Tidentificationtypes t "+ 
    	                   "where t.pk.fhasta=:fhasta";
		if( ctipoid != null ) {
		   hql_final += " and t.pk.ctipoidentificacion like :ctipoid ";
		}

		if( desc != null ) {
		   hql_final += " and t.descripcion like :desc ";
		}
		
		// A null or empty list adds no IN clause, leaving the codes unrestricted.
		if( campos != null && campos.length() > 0 ) {
		   hql_final += " and t.pk.ctipoidentificacion in (:campos) ";
		}
		return hql_final;
	}
    
	private ScrollableResults getStructureField(Table structurefield)throws Exception {
		    String ctipoidentificacion = null;
		    String descripcion = null;
		    List<String> rest = new ArrayList<String>();
		    String campos = null;
		    // The criteria are read in order, and the first failure skips the rest. A missing
		    // DESCRIPCION criterion therefore leaves campos null even when CAMPOS is set. "CI,PA"
		    // becomes the list [CI, PA]. Parts are not trimmed, so "CI, PA" yields " PA".
		    try {
				ctipoidentificacion = (String) structurefield.findCriterionByName("CTIPOIDENTIFICACION").getValue();
		    	descripcion = (String) structurefield.findCriterionByName("DESCRIPCION").getValue();
		    	campos = (String) structurefield.findCriterionByName("CAMPOS").getValue();
		    	String[] arrayCampos = campos.split(",");
		    	for( int i = 0; i <= arrayCampos.length-1; i++ )
		    		rest.add(arrayCampos[i]);
		    } catch (Exception e) {
		            //Sin criterios se consulta con los valores obtenidos hasta aqui
		    }
		Query query = Helper.getSession().createQuery(addCondition(ctipoidentificacion, descripcion, campos));
		query.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		if( ctipoidentificacion != null ) {
			query.setString("ctipoid", ctipoidentificacion);
		}
		if( descripcion != null ) {
			query.setString("desc", descripcion);
		}
		// This repeats the test in addCondition, so :campos is bound exactly when the clause
		// exists.
		if( campos != null && campos.length() > 0 ) {
			query.setParameterList("campos", rest);
		}
		ScrollableResults rs = null;
		query.setReadOnly(true);
		// Pages are 1-based. Page 4 with 10 requested records starts at row 30 and fetches up to
		// 11 rows.
		if (structurefield.getPageNumber() > 1) {
			query.setFirstResult((structurefield.getPageNumber() - 1)
					* structurefield.getRequestedRecords());
		}
		query.setMaxResults(structurefield.getRequestedRecords() + 1);
		rs = query.scroll();
		return rs;
	}

}
