/*
 * Mirrors each incoming legal-person link as its counterpart record seen from the linked person's
 * side. executeNormal reads the fields of every TPERSONAVINCULACIONES record, maps the link type
 * to its related type through findLinkingType, and passes everything to createNewRecord.
 * createNewRecord keys Tlinkingperson by linked person, person, related type and the default
 * expiry timestamp, then either expires that record or creates or updates it with the debt limit
 * and link date, depending on the version control value.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tlinkingperson;
import com.torravio.hb.persistence.person.TlinkingpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;

public class LinkedPersonRecodJUR extends MaintenanceCommand
{

    private static String hqlPERSONLINKEDJUR="SELECT t.ctipovinculacion_relacionada FROM com.torravio.hb.persistence.gene.Tlinkingtypesid t WHERE t.pk = :ctipovinculacion";

    /*
     * (non-Javadoc)
     * @see com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com.torravio.dto.management.Detail)
     */
    @Override
	public Detail executeNormal(Detail pDetail) throws Exception
    {
    	Table tbl=pDetail.findTableByName("TPERSONAVINCULACIONES");
        if(tbl!=null)
        {
        for(Record r:tbl.getRecords())
        {
        	Integer cperson=r.findFieldByNameCreate("CPERSONA").getIntegerValue();
      
        	Object objclinperson=r.findFieldByNameCreate("CPERSONA_VINCULADA").getValue();
        	// The linked person code is converted with BeanManager instead of read with
        	// getIntegerValue, so any raw value BeanManager can convert is accepted as an Integer.
        	Integer clinkPerson=(Integer)BeanManager.convertObject(objclinperson, Integer.class);
        	
        	String ctype1=r.findFieldByNameCreate("CTIPOVINCULACION").getStringValue();
        	
        	BigDecimal limite=r.findFieldByNameCreate("LIMITEENDEUDAMIENTO").getBigDecimalValue();
        	
        	Date fvinculacion=(Date)BeanManager.convertObject(r.findFieldByNameCreate("FVINCULACION").getValue(), Date.class);
        	
        	Object obj2 = r.findFieldByNameCreate("VERSIONCONTROL").getValue(); 
            // A missing version control value becomes an empty string, so createNewRecord never
            // compares null; a value of -1 arrives as the string "-1".
            obj2 = obj2 != null ? obj2.toString() : "";  
            String versioncontrol=obj2.toString();
           String ctype2=findLinkingType(ctype1);
          createNewRecord(ctype2, cperson, clinkPerson,limite,fvinculacion,versioncontrol);
        }
        }
        
        return pDetail;
    }

    /**
     * Busca el tipo de vinculacion relacionado al tipo dado.
     */
    public String findLinkingType(String clinkingType) throws Exception
    {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hqlPERSONLINKEDJUR);
        utilHB.setString("ctipovinculacion", clinkingType);
        utilHB.setReadonly(true);
        // The single query result is turned into a string; this related type, not the one
        // received, goes into the link key.
        String ctipoRelacionada=utilHB.getObject().toString();
        return ctipoRelacionada;    
    }

    /**
     * Caduca la vinculacion inversa si versioncontrol es "-1"; si no, la crea o actualiza.
     */
    public void createNewRecord(String clinkingType2,Integer cperson,Integer cpersonLinked,BigDecimal limite,Date fvinculacion,String versioncontrol) throws Exception
    {
// Only the exact string "-1" expires the counterpart link; any other value, including an empty
// one, creates or updates it.
if (versioncontrol.compareTo("-1")==0){
    		TorravioLogger.getLogger().warn("VERSION CONTROL PRUEBA= "+versioncontrol);
    	// The default expiry timestamp in the key selects only the version whose end timestamp is
    	// that default.
    	TlinkingpersonKey tlinkedid2= new TlinkingpersonKey(cpersonLinked, cperson, clinkingType2, ApplicationDates.getDefaultExpiryTimestamp());
        Tlinkingperson tlink2= (Tlinkingperson) Helper.getBean(Tlinkingperson.class, tlinkedid2);
        if (tlink2!=null){
        	Helper.expire(tlink2);
        }
    	}else{
    TlinkingpersonKey tlinkedid= new TlinkingpersonKey(cpersonLinked, cperson, clinkingType2, ApplicationDates.getDefaultExpiryTimestamp());
    Tlinkingperson tt = (Tlinkingperson) Helper.getBean(Tlinkingperson.class,tlinkedid);
    if(tt==null)
	{
        // A missing counterpart link is built with the database timestamp, then given the debt
        // limit and link date.
        tt= new Tlinkingperson(tlinkedid, ApplicationDates.getInstance().getDataBaseTimestamp());
        tt.setLimiteendeudamiento(limite);
        tt.setFvinculacion(fvinculacion);
    	Helper.saveOrUpdate(tt);
	}
    else
    {
    	tt.setFvinculacion(fvinculacion);
        tt.setLimiteendeudamiento(limite);
    	Helper.saveOrUpdate(tt);	
    }
    	}
    }

	/**
	 * Reversal undoes no link and returns the detail unchanged.
	 */
	@Override
	public Detail executeReverse(Detail detail) throws Exception 
    {
		return detail;
	}


   
}
