/*
 * Lists the members of a group person, meaning the people linked to the group in
 * tpersonavinculaciones with ctipovinculacion '090'. The list is filtered by identification and
 * legal-name prefixes and by fhasta. execute reads the criteria from the TPERSONA table, and
 * getMemberGroup builds and scrolls a native SQL query. ScrollToPage then writes the eight columns
 * back into that same table. Without a TPERSONA table, the Detail is returned untouched.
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

public class GroupMembersGet extends QueryCommand {

    /**
     * The subquery selects the cpersona_vinculada values of the group, and the outer query filters
     * them by prefix on identification and legal name.
     */
    private static final String SQL_LINKEDPERSON = "select tp.identificacion, tp.nombrelegal, tp.ctipopersona, tp.cpersona, " +
    											   "tp.ctipoidentificacion, tp.ccategoriatrato, tp.ctipobanca, tp.ctiposegmento " +
    											   "from tpersona tp where tp.cpersona in " +
    											   "(select pv.cpersona_vinculada from tpersonavinculaciones pv " +
    											   "where pv.ctipovinculacion='090' and pv.cpersona= :ppersonaGrupo) " +
    											   "and tp.identificacion like :identified " +
    											   "and tp.nombrelegal like :name " +
    											   "and tp.fhasta= :pfhasta";

    
    public Detail execute(Detail pDetail) throws Exception {
    	Table Tperson = null;
    	ScrollableResults rs = null;
    	Tperson = pDetail.findTableByName("TPERSONA");
	    if (Tperson != null) {
	    	rs = this.getMemberGroup(Tperson);
	    	// These names are listed in the same order as the columns of the SELECT.
	    	String[] pColumns = new String[] { "IDENTIFICACION",
                    "NOMBRELEGAL","CTIPOPERSONA","CPERSONA","CTIPOIDENTIFICACION",
                    "CCATEGORIATRATO","CTIPOBANCA","CTIPOSEGMENTO" };
    		new ScrollToPage(rs, Tperson, pColumns);
	    }
    	return pDetail;
    }
    
    
	private ScrollableResults getMemberGroup(Table Tperson) throws Exception {
		String identification = "";
		String name = "";
		Integer cpersona = null;
		
			SQLQuery sql = null;
			ScrollableResults rs = null;
			
			// If either criterion is missing, the error is only logged. IDENTIFICACION is read
			// first, so if it fails, both filters stay "" and both patterns become "%".
			try {
				identification = Tperson.findCriterionByName("IDENTIFICACION").getValue().toString();	
			    name = Tperson.findCriterionByName("NOMBRELEGAL").getValue().toString();
			} catch (Exception e) {
				TorravioLogger.getLogger().error(e,e);
			}
			// CPERSONA is read outside the try, so a failure here propagates to the caller.
			cpersona = (Integer) BeanManager.convertObject(Tperson.findCriterionByName("CPERSONA").getValue(), Integer.class);
			
			sql = Helper.getSession().createSQLQuery(SQL_LINKEDPERSON);
			

		    sql.setInteger("ppersonaGrupo", cpersona.intValue());
		    // A trailing wildcard turns the criterion into a prefix match, so "17" becomes "17%".
		    sql.setString("identified", identification + "%");
		    sql.setString("name", name + "%");
		    sql.setDate("pfhasta", ApplicationDates.getDefaultExpiryDate());
			
			// The scroll is read-only; its rows are consumed by ScrollToPage in execute.
			sql.setReadOnly(true);
			rs = sql.scroll();
			
			return rs;

	}
}
