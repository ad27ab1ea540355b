/*
 * Person lookup for a list of values. It returns identification, legal name, code and id type for
 * persons whose id type is outside a fixed exclusion list and whose fhasta equals a literal. Type,
 * id type, identification and legal name must start with the given criteria. execute needs
 * IDENTIFICACION or NOMBRELEGAL; when both are empty, it sets the page number to -1 and runs no
 * query. Otherwise getStructureField builds and scrolls the paged query, and ScrollToPage copies
 * the rows into TPERSONA.
 */
package com.torravio.person.query;

import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Consulta de los datos de la vista
 */
public class LOVDataPerson extends QueryCommand {

    /**
     * The fhasta value and the excluded id types are literals in the SQL, while the four prefix
     * filters are bound parameters.
     */
    public String                        sqlPerson                   = "SELECT  PER.IDENTIFICACION, "
    														   		 +"PER.NOMBRELEGAL,  "
    														   		 +"PER.CPERSONA,  "
    														   		 +"PER.CTIPOIDENTIFICACION   "
    														   		 +"FROM TPERSONA PER  "
    														   		 +"WHERE PER.CTIPOIDENTIFICACION     NOT IN('RUC','CIC')      AND PER.FHASTA = '2999-12-31 00:00:00'     "
    														   		 +"AND PER.CTIPOPERSONA LIKE :tipoPersona      "
    														   		 +"AND PER.CTIPOIDENTIFICACION LIKE :tipoIdentificacion     "
    														   		 +"AND PER.IDENTIFICACION LIKE :identificacion     "
    														   		 +"AND PER.NOMBRELEGAL LIKE :nombrelegal ";

    public Detail execute(Detail pDetail) throws Exception {
    	Table structurefield = null;
    	ScrollableResults rsdatos=null;
    	String identificacion=null;
   	    String nombrelegal=null;
   	  
	    structurefield = pDetail.findTableByName("TPERSONA");
	    
	    if (structurefield != null) {
        	// A missing criterion or a null value throws inside the try and is treated as an empty
        	// string.
        	try{
        		identificacion=structurefield.findCriterionByName("IDENTIFICACION").getValue().toString();
	    	}catch(Exception e)
	    	{
	    		identificacion="";
	    	}
	    	try{	
	    		nombrelegal=structurefield.findCriterionByName("NOMBRELEGAL").getValue().toString();
	    	}catch(Exception e)
	    	{
	    		nombrelegal="";
	    	}
	    	  
	    	// With both values empty, the page becomes -1 and no record is added; an
	    	// identification of "09" alone is enough to run the query.
	    	if (identificacion.compareTo("")==0 && nombrelegal.compareTo("")==0)
	    //sin identificacion ni nombrelegal no se consulta
	    	{
	    		structurefield.setPageNumber(-1);
	    	}
	       	else
	       	{
		        rsdatos = getStructureField(structurefield);
		        String[] pColumns = new String[] { "IDENTIFICACION",
                        "NOMBRELEGAL","CPERSONA","CTIPOIDENTIFICACION" };
		        new ScrollToPage(rsdatos, structurefield, pColumns);
		        
	       	}
		    
	    }
	    
    return pDetail;
    }
    
    

    private ScrollableResults getStructureField(Table structurefield) throws Exception{
    	String ctipopersona=null;
        String ctipoidentificacion=null;
        String identificacion=null;
        String nombrelegal=null;
        ScrollableResults rsdatos=null;
        
        // All four criteria are read again here, each independently, and any missing one becomes
        // "".
        try{
    		ctipopersona = structurefield.findCriterionByName("CTIPOPERSONA").getValue().toString();
        	
    	}catch(Exception e)
    	{
    		ctipopersona="";
    	}
    	try{	
    		ctipoidentificacion = structurefield.findCriterionByName("CTIPOIDENTIFICACION").getValue().toString();
        	
    	}catch(Exception e)
    	{
    		ctipoidentificacion="";
    	}
    	try{	
    		identificacion = structurefield.findCriterionByName("IDENTIFICACION").getValue().toString();
        	
    	}catch(Exception e)
    	{
    		identificacion="";
    	}
    	try{	
    		nombrelegal = structurefield.findCriterionByName("NOMBRELEGAL").getValue().toString();
        	
    	}catch(Exception e)
    	{
    		nombrelegal="";
    	}
    	
    	 SQLQuery sql=Helper.getSession().createSQLQuery(sqlPerson);
    	 
    	 
    	 
         // A trailing "%" is added to each value: an empty value becomes "%", matching any
         // non-null value, and "PEREZ" becomes "PEREZ%".
         sql.setString("tipoPersona",ctipopersona+"%");
         sql.setString("tipoIdentificacion",ctipoidentificacion+"%");
         sql.setString("identificacion",identificacion+"%");
         sql.setString("nombrelegal",nombrelegal+"%");
         sql.setReadOnly(true);
         // For page 3 with 10 requested records, the first 20 rows are skipped; page 1 starts at
         // the first row.
         if(structurefield.getPageNumber().intValue() > 1) sql.setFirstResult((structurefield.getPageNumber().intValue() - 1) * structurefield.getRequestedRecords().intValue());
         // One row beyond the requested count is fetched, so 11 for 10.
         sql.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
         rsdatos = sql.scroll();
    	
        return rsdatos;
        
    }

}
