/*
 * Returns the fingerprint type, with its description, that holds a requested priority order.
 * consultarOrden maps the ORDENPRIORIDAD criterion to a fingerprint type code, and type 1 is used
 * when none matches. consultarHuella then reads that type's rows, which ScrollToPage loads into
 * the table.
 */
package com.torravio.person.austro.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.type.StringType;

public class OrderPriorityFingers extends QueryCommand {

	private String sqlTTIPOSHUELLASID="select th.ctipohuelladigital from ttiposhuelladigitalid th where ordenprioridad=:ordenprioridad";	
	private String sqlFINGERNAME="select ctipohuelladigital,descripcion from ttiposhuelladigital  where  ctipohuelladigital=:ctipohuella and fhasta=:fhasta";
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		
		Table table = pDetail.findTableByName("TTIPOSHUELLADIGITAL");
		
		if (table != null) {			
			Object objtipo = table.findCriterionByName("ORDENPRIORIDAD").getValue();			
			// A missing criterion value is sent as empty text rather than null.
			String tipo=objtipo!=null?objtipo.toString():"";	
			String ctipo =consultarOrden(tipo);
			if("".equals(ctipo)){
				ctipo="1";
			}
			ScrollableResults rs= consultarHuella(ctipo);
			final String[] pColumns = { "CTIPOHUELLADIGITAL", "DESCRIPCION" };
		    // The object itself is not kept; its construction is what fills the table from the
		    // scroll with the two listed columns.
		    new ScrollToPage(rs, table, pColumns);
			
		}
		return pDetail;
	}
	


	public String consultarOrden(String orden) throws Exception{
		SQLQuery qry = Helper.createSQLQuery(sqlTTIPOSHUELLASID);	
		qry.addScalar("ctipohuelladigital", new StringType());			
		qry.setString("ordenprioridad", orden);			
		String ctipo="";		
		// When several rows share the order, the loop leaves the code of the last one returned; no
		// rows give empty text.
		List<String> list = qry.list();
		if(!list.isEmpty()){
			for(String ctipoh: list){
				ctipo = ctipoh.toString();	
			}
		}
		return ctipo;
	}
	
	public ScrollableResults consultarHuella(String ctipo) throws Exception{
		SQLQuery qry = Helper.createSQLQuery(sqlFINGERNAME);	
		qry.addScalar("ctipohuelladigital", new StringType());
		qry.addScalar("descripcion", new StringType());			
		qry.setString("ctipohuella", ctipo);	
		// Only rows whose fhasta equals the default expiry timestamp are matched.
		qry.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());		
		ScrollableResults rs =null;
		qry.setReadOnly(true);
		rs = qry.scroll();	
		return rs;
	}

	
}
