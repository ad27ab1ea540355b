/*
 * Looks up the legal name of a financial institution from the COD_BANCO field and adds it to the
 * detail as DES_BANCO. Only current records of the listed institution types are searched. If the
 * scroll is null, execute throws PER018. If the scroll has no rows, nothing is added and the
 * detail is returned as it came.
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

public class QueryEntityFinancial extends QueryCommand
{
	/**
	 * Joins juridical basic info, person and institution type on the person and institution type
	 * keys. All three rows must share the bound fhasta, and only the types ADF, BAN, FIN, COP and
	 * MUT are accepted.
	 */
	public static final String HQL_SELECT_ETITY_BANK= "select b.nombrelegal "
    			   + "from com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical a, com.torravio.hb.persistence.person.Tperson b, "
				   + "com.torravio.hb.persistence.person.juri.Tinstitutiontype c "
				   + "where a.pk.cpersona = b.pk.cpersona  "
				   + "and a.ctipoinstitucion = c.pk.ctipoinstitucion  "
				   + "and a.ctipoinstitucion in ('ADF','BAN','FIN','COP','MUT') "
				   + " and a.pk.fhasta  =b.pk.fhasta  and a.pk.fhasta  =c.pk.fhasta"
				   + " and b.pk.fhasta  =c.pk.fhasta  and a.pk.fhasta  =:fhasta "
				   + "and a.codigoinstitucion=:codigoinstitucion ";

    /**
     * Consulta para traer las instituciones financieras asociadas
     */
	public Detail execute(Detail pDetail) throws Exception {
		String codbanco = (String) BeanManager.convertObject(pDetail.findFieldByName("COD_BANCO").getValue(),String.class);
		ScrollableResults sr = this.getCountMaster(codbanco);
		if(sr != null){
			// Only the first row is read; any further matches are ignored.
			if(sr.next()){
		    	Object[] obj = (Object[])sr.get();
		    	Field field = new Field("DES_BANCO",obj[0]);
		    	pDetail.addField(field);
		    }
			
		}else{
			throw new TorravioException("PER018","PERSONA BOLETINADA NO TIENE ASIGNADO ENTIDAD FINANCIERA");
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
	  * Binds the institution code and the default expiry timestamp and returns a read-only scroll.
	  */
	 private ScrollableResults getCountMaster(String cinstitucion) throws Exception
	    {
	    	UtilHB utilHB  = new UtilHB();
	    	utilHB.setSentence(HQL_SELECT_ETITY_BANK);
	    	utilHB.setString("codigoinstitucion", cinstitucion);	
	    	utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
	    	utilHB.setReadonly(true);
	    	return utilHB.getScroll();
	    	
	    }
}
