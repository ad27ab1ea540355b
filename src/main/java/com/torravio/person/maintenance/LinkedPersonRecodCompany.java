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

/**
 * Maintenance class personas jurídicas vinculaciones
 */
public class LinkedPersonRecodCompany extends MaintenanceCommand
{

    /**
     *  Consulta para retornar el tipo de vinculacion de la vinculacion que se ingreso
     */
    private static String hqlPERSONLINKED="SELECT t.ctipovinculacion_relacionada FROM com.torravio.hb.persistence.gene.Tlinkingtypeid t WHERE t.pk = :ctipovinculacion";

    /**
     * Metodo que se encarga de guardar los datos con sus tipos de vinculaciones necesarios para ser vinculados de manera correcta
     */
    @Override
	public Detail executeNormal(Detail pDetail) throws Exception
    {
    	// Without a TPERSONAVINCULACIONES table the detail passes through unchanged; each record
    	// in it writes one inverse link.
    	Table tbl=pDetail.findTableByName("TPERSONAVINCULACIONES");
        if(tbl!=null)
        {
        for(Record r:tbl.getRecords())
        {
        	Integer cperson=r.findFieldByNameCreate("CPERSONA").getIntegerValue();
      
        	Object objclinperson=r.findFieldByNameCreate("CPERSONA_VINCULADA").getValue();
        	// CPERSONA_VINCULADA may arrive in another type, so it is converted rather than read
        	// with getIntegerValue.
        	Integer clinkPerson=(Integer)BeanManager.convertObject(objclinperson, Integer.class);
        	
        	String ctype1=r.findFieldByNameCreate("CTIPOVINCULACION").getStringValue();
        	
        	BigDecimal montoAport=r.findFieldByNameCreate("MONTOAPORTACIONES").getBigDecimalValue();
        	
        	BigDecimal paticipacionCap=r.findFieldByNameCreate("PARTICIPACIONCAPITALSOCIAL").getBigDecimalValue();
        	
        	Object obj2 = r.findFieldByNameCreate("VERSIONCONTROL").getValue(); 
            // A missing VERSIONCONTROL becomes an empty string, so createNewRecord never gets null
            // and such a record takes the create or update path.
            obj2 = obj2 != null ? obj2.toString() : "";  
            String versioncontrol=obj2.toString(); 
           // The stored link uses the related type of the entered one, not the entered type
           // itself.
           String ctype2=findLinkingType(ctype1);
          createNewRecord(ctype2, cperson, clinkPerson,montoAport,paticipacionCap,versioncontrol);
          // Set on every pass, so after the loop the detail holds the last record's linked person.
          pDetail.findFieldByNameCreate("CPERSONA_VINCULADA").setValue(clinkPerson);
        }
        }
        
        return pDetail;
    }

    /**
     * Metodos que busca el tipos de vicnulacion
     * @param clinkingType ctipovinculacion
     * @return String retorna el typo de salida
     * @throws Exception
     */
    public String findLinkingType(String clinkingType) throws Exception
    {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hqlPERSONLINKED);
        utilHB.setString("ctipovinculacion", clinkingType);
        utilHB.setReadonly(true);
        String ctipoRelacionada=utilHB.getObject().toString();
        return ctipoRelacionada;    
    }
    /**
     * Metodo para que guarde los datos necesarios en la base de datos para vincular 
     * @param clinkingType2 tipo de persosnas en la tabla 
     * @param cperson Codigo de persona
     * @param cpersonLinked codigo de persona vinculada
     * @param montoCap monto de aportaciones
     * @param participacion participacion del capital social
     * @param versioncontrol versioncontrol
     * @throws Exception
     */
    public void createNewRecord(String clinkingType2,Integer cperson,Integer cpersonLinked,BigDecimal montoCap,BigDecimal participacion,String versioncontrol) throws Exception
    {
    	// "-1" expires the current inverse link, if any; any other value creates or updates it.
    	if (versioncontrol.compareTo("-1")==0){
    		TorravioLogger.getLogger().warn("VERSION CONTROL PRUEBA= "+versioncontrol);
    	// Key order is linked person first, then person, with the default expiry timestamp
    	// selecting the current row.
    	TlinkingpersonKey tlinkedid2= new TlinkingpersonKey(cpersonLinked, cperson, clinkingType2, ApplicationDates.getDefaultExpiryTimestamp());
        Tlinkingperson tlink2= (Tlinkingperson) Helper.getBean(Tlinkingperson.class, tlinkedid2);
        if (tlink2!=null){
        	Helper.expire(tlink2);
        }
    	}else{
    TlinkingpersonKey tlinkedid= new TlinkingpersonKey(cpersonLinked, cperson, clinkingType2, ApplicationDates.getDefaultExpiryTimestamp());
    Tlinkingperson tt = (Tlinkingperson) Helper.getBean(Tlinkingperson.class,tlinkedid);
    // Both branches write the same two amounts; only a new row gets the database timestamp.
    if(tt==null)
	{
        tt= new Tlinkingperson(tlinkedid, ApplicationDates.getInstance().getDataBaseTimestamp());
        tt.setMontoaportaciones(montoCap);
        tt.setParticipacioncapitalsocial(participacion);
    	Helper.saveOrUpdate(tt);
	}
    else
    {
    	tt.setMontoaportaciones(montoCap);
        tt.setParticipacioncapitalsocial(participacion);
    	Helper.saveOrUpdate(tt);	
    }
    	}
    }
    /**
     *  Genera el reverso del comando de mantenimiento
     */
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}


   
}
