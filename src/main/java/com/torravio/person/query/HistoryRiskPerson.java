/*
 * Returns the rating history of a natural-person prospect: every TPROSPECTONATURALES row with the
 * requested identification, ordered by fhasta. execute removes table tprospectonaturales1 from the
 * request and runs the generic QueryProcessor over the rest. It then pages the history query into
 * the TPROSPECTONATURALES table through ScrollToPage and adds that table back to the Detail.
 * Without that table, the request is returned as received.
 */
package com.torravio.person.query;

import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.loc.Tnaturalprospect;
import com.torravio.hb.persistence.loc.TnaturalprospectKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.processor.query.QueryProcessor;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class HistoryRiskPerson extends QueryCommand
{

	private static final long serialVersionUID = 1L;
	/**
	 * Only the identification is filtered, with no fhasta condition, so every stored version of
	 * the prospect is listed.
	 */
	private static final String SQL_PROSPECTHISTORY="SELECT A.IDENTIFICACION, A.PRIMERNOMBRE, A.APELLIDOPATERNO, A.RESULTADOCALIFICACION, A.FDESDE, A.FHASTA, A.CUSUARIO,A.OBSERVACIONES "
			+"FROM TPROSPECTONATURALES A "
			+"WHERE A.IDENTIFICACION = :id "
			+"ORDER BY A.FHASTA";  

    public Detail execute(Detail pDetail) throws Exception
    { 
    	Table prospect = null;
    	TnaturalprospectKey tprospectkey=null;
    	Tnaturalprospect tprospect=null;
    	
    	ScrollableResults rs = null;
    	prospect = pDetail.findTableByName("TPROSPECTONATURALES");
	    if (prospect == null) {
	        return pDetail;
	    }
    		// The removal happens before QueryProcessor runs, so that run sees the Detail without
    		// this table.
    		pDetail.removeTable("tprospectonaturales1");
	    	QueryProcessor query = new QueryProcessor();
	    	query.execute(pDetail);
        		rs = this.getTransactions(prospect);
        		String[] pColumns = new String[] { "IDENTIFICACION",
                        "PRIMERNOMBRE","APELLIDOPATERNO","RESULTADOCALIFICACION","FDESDE","FHASTA",
                        "CUSUARIO","OBSERVACIONES" };
        		new ScrollToPage(rs, prospect, pColumns);
        		pDetail.addTable(prospect);
    	return pDetail;
    }
    
	
    private ScrollableResults getTransactions(Table table) throws Exception
	{
		SQLQuery sql = null;
		ScrollableResults rs = null;
		sql = Helper.createSQLQuery(SQL_PROSPECTHISTORY);
		TnaturalprospectKey prospect=null;
		// The IDENTIFICACION criterion must be present; if it is absent or null, the exception
		// propagates to execute.
		sql.setString("id", table.findCriterionByName("IDENTIFICACION")
                .getValue().toString());
		sql.setReadOnly(true);
		
		// For page 3 with 10 requested records, the first 20 rows are skipped; for page 1 or
		// lower, nothing is skipped.
		if(table.getPageNumber().intValue() > 1) sql.setFirstResult((table.getPageNumber().intValue() - 1) * table.getRequestedRecords().intValue());             
        // Max size result
		sql.setMaxResults(table.getRequestedRecords().intValue() + 1);
	    
		rs = sql.scroll();
		return rs;
	}
    
}
