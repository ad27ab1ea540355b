/*
 * Saves new address-detail rows for one person from the request table "tDETALLEDIR" and, at most
 * once per call, from "tDIRDETALLE". For each record, executeNormal gets the next detail sequence
 * for the person from getSecuencia, which returns the highest stored sequence plus one. It then
 * looks up that key with the default expiry stamp as the end of validity. A row is inserted only
 * when no row exists for that key and both property type and observations are present. The first
 * insert also calls secondDetail, which repeats the same steps for "tDIRDETALLE" records with the
 * address number fixed at 1.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Taddresspersondetail;
import com.torravio.hb.persistence.person.TaddresspersondetailKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;

public class UserDetailAddressTeller extends MaintenanceCommand {
	
	/**
	 * HQL that returns the highest detail sequence stored for one person across all address
	 * numbers, or null when the person has none; getSecuencia binds it.
	 */
	public static String HQL_SDIRECCION_DETALLE= "SELECT max(t.pk.sdirecciondetalle) FROM com.torravio.hb.persistence.person.Taddresspersondetail t WHERE "   +       
    "t.pk.cpersona=:cpersona " ;
	
	
    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        Table table;
        table = detail.findTableByAlias("tDETALLEDIR");
        if (table != null) {
        	
        	  // Person code and address number come from the detail's top-level fields, not from
        	  // each record, so every record in the table is written against the same person and
        	  // address.
        	  Integer cpersona=(Integer) BeanManager.convertObject(detail.findFieldByName("CPERSONA").getValue() ,  Integer.class);
        	  Integer numerdireccion=(Integer) BeanManager.convertObject(detail.findFieldByName("NUMDIR").getValue() ,  Integer.class);						
     		 
            // fhasta is the open-ended expiry stamp that forms part of the key, and fdesde is the
            // database's current time, stored as the start of validity.
            Timestamp fhasta=ApplicationDates.getDefaultExpiryTimestamp();
        	Timestamp fdesde=ApplicationDates.getInstance().getDataBaseTimestamp();
        	// Guards secondDetail so it runs no more than once per call, however many records are
        	// inserted.
        	boolean secondDone=false;
        	for (Record rec:table.getRecords()) {
        		
        	// The sequence is requeried for every record. For example, with a stored maximum of 3,
        	// the first record gets key sequence 4.
        	Integer secuencia=getSecuencia( cpersona ) ;
    		TaddresspersondetailKey tdirecciondetallekey=new TaddresspersondetailKey(cpersona, numerdireccion, secuencia, fhasta);  
    		Taddresspersondetail tdirecciondetalle= (Taddresspersondetail) Helper.getSession().get(Taddresspersondetail.class, tdirecciondetallekey);
    		
    		// A row that already exists under this key is left untouched.
    		if (tdirecciondetalle==null) {
    		String tipoinmueb=(String) rec.findFieldByName("CTIPOINMUEBLE").getValue();
        	String observacion=(String) rec.findFieldByName("OBSERVACIONES").getValue();  
          	  // Records missing either the property type or the observations are skipped with no
          	  // error.
          	  if  (tipoinmueb!=null && observacion!=null) {
        		  // The property type arrives as a string and is converted to Integer before the
        		  // entity is built.
        		  Integer tipoinmueble=(Integer) BeanManager.convertObject(tipoinmueb ,  Integer.class);
        		  tdirecciondetallekey=new TaddresspersondetailKey(cpersona, numerdireccion, secuencia, fhasta);       		
        		  tdirecciondetalle= new Taddresspersondetail(tdirecciondetallekey,fdesde,tipoinmueble);
        		  tdirecciondetalle.setObservaciones(observacion);
        		  Helper.saveOrUpdate(tdirecciondetalle);
        		  
        		 Table secondTable=detail.findTableByAlias("tDIRDETALLE");
        	           if (secondTable!=null && !secondDone) {			  
        	        	  
        	        	   secondDetail(detail);
        	        	   secondDone=true;
        	        	   
        	           }
        	 		  
        	 		  
        	 	      }
        	 		} 	 
        	 	 }
             } 
        return detail;
        }    	

    
    
    /**
     * Writes address-detail rows from "tDIRDETALLE" by the same rules as executeNormal, but always
     * under address number 1. It returns the same detail it received.
     */
    public Detail secondDetail(Detail detail) throws Exception {   
 	   Table table;
 	   table = detail.findTableByAlias("tDIRDETALLE");
 	   Integer cpersona=(Integer) BeanManager.convertObject(detail.findFieldByName("CPERSONA").getValue() ,  Integer.class);
	   Integer numerdireccion=1 ;
	 		 
     Timestamp fhasta=ApplicationDates.getDefaultExpiryTimestamp();
	Timestamp fdesde=ApplicationDates.getInstance().getDataBaseTimestamp();
	
 	   if 	(table!=null) {
 		   
 	    for (Record rec:table.getRecords()) {
 	    	
         
     	// Same sequence rule as executeNormal: the stored maximum for the person plus one, or 1
     	// when there is none.
     	Integer secuencia=getSecuencia( cpersona ) ;
 		TaddresspersondetailKey tdirecciondetallekey=new TaddresspersondetailKey(cpersona, numerdireccion, secuencia, fhasta);  
 		Taddresspersondetail tdirecciondetalle= (Taddresspersondetail) Helper.getSession().get(Taddresspersondetail.class, tdirecciondetallekey);
 		
 		if (tdirecciondetalle==null) {
 		String tipoinmueb=(String) rec.findFieldByName("CTIPOINMUEBLE").getValue();
     	String observacion=(String) rec.findFieldByName("OBSERVACIONES").getValue();  
       	  if  (tipoinmueb!=null && observacion!=null) {
     		  Integer tipoinmueble=(Integer) BeanManager.convertObject(tipoinmueb ,  Integer.class);
     		  tdirecciondetallekey=new TaddresspersondetailKey(cpersona, numerdireccion, secuencia, fhasta);       		
     		  tdirecciondetalle= new Taddresspersondetail(tdirecciondetallekey,fdesde,tipoinmueble);
     		  tdirecciondetalle.setObservaciones(observacion);
     		  Helper.saveOrUpdate(tdirecciondetalle);
     		  
     		  
     				  
     	      }
     		} 	 
     	 }
        } 
      	
      	return detail;
 	   
 	   
 	   
    }
 	
    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        // Nothing written by executeNormal is removed on reverse.
        return null;
    }
    
    /**
     * Returns the stored maximum plus one, or 1 when the query yields null because the person has
     * no detail rows. For example, a maximum of 7 gives 8.
     */
    public Integer getSecuencia(Integer cpersona) throws Exception {
    	Integer numero=0;
    	Integer secuencia=0;
    	UtilHB utilHB= new UtilHB();
		utilHB.setSentence(HQL_SDIRECCION_DETALLE);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setReadonly(true);	
		secuencia=(Integer) utilHB.getObject();
  	    if (secuencia!=null) {
    		 numero=secuencia;
    		 numero++;
    	  }else {
    		 numero=1;
    	  }
			  
  	    return numero;
    	
    }
        
    /**
     * Counts whole days between two stamps by dividing the millisecond difference by 86,400,000,
     * with truncation toward zero. Stamps 23 hours apart in either order give 0, and therefore
     * true, even across midnight; 25 hours gives 1 and false.
     */
    private boolean sameDay(Timestamp pFrom, Timestamp pTo)
			throws Exception {
		long diff = (pTo.getTime() - pFrom.getTime()) / 86400000L;
		return diff == 0;
    }   
    
}
