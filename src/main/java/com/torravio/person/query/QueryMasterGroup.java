/*
 * Finds the master of the economic group that the CPERSONA_VINCULADA field belongs to and adds its
 * CPERSONA, IDENTIFICACION and NOMBRELEGAL fields to the detail. The master is a current person
 * with mastergrupo '1' that has a link row pointing to the given person. A null scroll raises
 * PER019; an empty result adds no fields and does not raise.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.ScrollableResults;

public class QueryMasterGroup extends QueryCommand{

	/**
	 * Joins person and link on person code and fhasta. tp is the owner of the link, so the input
	 * person must appear as cpersona_vinculada.
	 */
	public static final String HQL_SELECT_ECONOMIC_GROUP = "select tp.pk.cpersona, tp.identificacion, tp.nombrelegal "
		   + "from com.torravio.hb.persistence.person.Tperson tp, com.torravio.hb.persistence.person.Tlinkingperson tv "
		   + "where tp.pk.cpersona  =tv.pk.cpersona  "
		   + "and   tp.pk.fhasta    =tv.pk.fhasta "
		   + "and   tp.pk.fhasta=:fhasta  "
		   + "and   tv.pk.cpersona_vinculada=:cpersona_vinculada "
		   + "and   tp.mastergrupo='1'";
	
	
    /**
     * Consulta para traer el master del grupo economico
     */
	public Detail execute(Detail pDetail) throws Exception {
		Integer cpersonavin = (Integer) BeanManager.convertObject(pDetail.findFieldByName("CPERSONA_VINCULADA").getValue(),Integer.class);
		ScrollableResults sr = this.getCountMaster(cpersonavin);
		if(sr != null){
			// If several masters match, only the first row returned is used.
			if(sr.next()){
		    	Object[] obj = (Object[])sr.get();
		    	Field field = new Field("CPERSONA",obj[0]);
		    	Field field1 = new Field("IDENTIFICACION",obj[1]);
		    	Field field2 = new Field("NOMBRELEGAL",obj[2]);
		    	pDetail.addField(field);
		    	pDetail.addField(field1);
		    	pDetail.addField(field2);
		    }
			
		}else{
			throw new TorravioException("PER019","EL GRUPO ECONOMICO SELECCIONADO, NO TIENE MASTER.");
		}
		
		return pDetail;
	}
	
	
	 /**
	  * No reverse step; the detail is returned unchanged.
	  */
	 public Detail executeReverse(Detail pDetail) throws Exception
	 {
	        return pDetail;
	 }
	 
	 /**
	  * Binds the linked person code and the default expiry timestamp and returns a read-only
	  * scroll.
	  */
	 private ScrollableResults getCountMaster(Integer cpersonavin) throws Exception
	    {
	    	UtilHB utilHB  = new UtilHB();
	    	utilHB.setSentence(HQL_SELECT_ECONOMIC_GROUP);
	    	utilHB.setInteger("cpersona_vinculada", cpersonavin);	
	    	utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
	    	utilHB.setReadonly(true);
	    	return utilHB.getScroll();
	    	
	    }

}
