/*
 * Copies level-2 data verifications of a person onto the person linked to them. executeNormal
 * clones each TPERSONAVERIFICACIONDATOS record and, for level 2, passes the clone with the person
 * and record sequence to procesLinkedPerson. That finds the link with that sequence, maps its type
 * to the related type, and looks up the counterpart link from the linked person's side with
 * finSecuence. When found, the clone is rewritten to the linked person and the counterpart's
 * sequence, and createUpdate saves a new verification entry for that person, numbered by
 * getSecuence.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tdateverificationperson;
import com.torravio.hb.persistence.person.TdateverificationpersonKey;
import com.torravio.hb.persistence.person.Tlinkingperson;
import com.torravio.hb.persistence.person.TlinkingpersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.util.Clonador;

import java.sql.Timestamp;

public class LinkedPersonVerifyData extends MaintenanceCommand
{

    /**
     *  Consulta para retornar el tipo de vinculacion de la vinculacion que se ingreso
     */
    private static String hqlPERSONLINKED="SELECT t.ctipovinculacion_relacionada FROM com.torravio.hb.persistence.gene.Tlinkingtypeid t WHERE t.pk = :ctipovinculacion";
    /**
     * Finds the linked person and link type of a person's link with a given sequence, limited to
     * rows whose fhasta equals the bound timestamp.
     */
    public static final String HQL_PERSONAVINCULADA = "SELECT tlp.pk.cpersona_vinculada,tlp.pk.ctipovinculacion FROM com.torravio.hb.persistence.person.Tlinkingperson tlp WHERE tlp.pk.cpersona = :cpersona and spersonavinculacion=:secuencia and fhasta=:fhasta";
    /**
     * Highest verification sequence stored for a person; null when the person has none.
     */
    public static String hqlSPERSONAVERIFICADATOS = "SELECT max(t.pk.spersonaverificadatos) FROM com.torravio.hb.persistence.person.Tdateverificationperson t WHERE t.pk.cpersona = :cpersona";
    /**
     * Replica la verificacion de datos de nivel 2 en la persona vinculada.
     */
    @Override
	public Detail executeNormal(Detail pDetail) throws Exception
    {
    	Table tbl=pDetail.findTableByName("TPERSONAVERIFICACIONDATOS");
    	
        if(tbl!=null)
        {
        	Record r2=new Record();
        for(Record r:tbl.getRecords())
        {
        	// Every record is cloned before the level check; procesLinkedPerson rewrites fields of
        	// the clone only, so the record left in the detail keeps the original person and
        	// sequence.
        	r2=(Record)Clonador.clonar(r);
        	Integer cnievlinfo=r.findFieldByNameCreate("CNIVELINFORMACION").getIntegerValue();
        	// Only information level 2 is replicated; other levels are skipped.
        	if(cnievlinfo.compareTo(new Integer(2))==0)
        	{
        	Integer cperson=r.findFieldByNameCreate("CPERSONA").getIntegerValue();
        	Integer secregistro=r.findFieldByNameCreate("SECUENCIAREGISTRO").getIntegerValue();
        	procesLinkedPerson(r2,cperson,secregistro);
        	}
        }
        
        }
        
        return pDetail;
    }

  
    
    public void procesLinkedPerson(Record record,Integer cperson,Integer secuencia) throws Exception
    {
   	 UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_PERSONAVINCULADA);
        utilHB.setInteger("cpersona", cperson);
        utilHB.setInteger("secuencia", secuencia);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        // getObject gives one result row as Object[]; with no matching link it is null and nothing
        // is written.
        Object[] result=(Object[])utilHB.getObject();
        if(result!=null)
        {
        Integer clinkindperson=(Integer)BeanManager.convertObject(result[0].toString(), Integer.class);
        String ctype=result[1].toString();
        String ctipovincualcion=findLinkingType(ctype);
        // Roles are swapped here: the linked person comes first and the original person second,
        // with the related type, to reach the counterpart link.
        Integer secuence=finSecuence(clinkindperson, cperson,ctipovincualcion);
        // -1 means no counterpart link was found, so no verification is replicated.
        if(secuence!=-1)
        {
        	record.findFieldByNameCreate("CPERSONA").setValue(clinkindperson);
        	record.findFieldByNameCreate("SECUENCIAREGISTRO").setValue(secuence);
        	createUpdate(record, clinkindperson, secuence);
        }
        }
 
    }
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
     * Metodo que retorna la secuencia
     * @param cperson
     * @param clinkedperson
     * @return
     * @throws Exception
     */
    public Integer finSecuence(Integer cperson,Integer clinkedperson,String ctype) throws Exception
    {
    	// Stays -1 when no link matches, otherwise becomes that link's spersonavinculacion.
    	Integer sec=-1;
TlinkingpersonKey tlinkedid= new TlinkingpersonKey(cperson, clinkedperson, ctype,ApplicationDates.getDefaultExpiryTimestamp());
Tlinkingperson tt = (Tlinkingperson) Helper.getBean(Tlinkingperson.class,tlinkedid);
	if (tt!=null){
        sec=tt.getSpersonavinculacion();
	}
	return sec;
    }
    
    public void createUpdate(Record record,Integer clinkPerson,Integer sec) throws Exception
    {
        ValidateState validate=new ValidateState();
        TpersonKey tpersonid=new TpersonKey(clinkPerson,ApplicationDates.getDefaultExpiryTimestamp());
        Tperson tperson=(Tperson)Helper.getBean(Tperson.class, tpersonid);
        String cusr=record.findFieldByNameCreate("CUSUARIO").getStringValue();
        Object obj1=record.findFieldByNameCreate("FVERIFICACION").getValue();
        Timestamp fverification=(Timestamp)BeanManager.convertObject(obj1, Timestamp.class);
        // The key uses the linked person's own person type, fixed level 2, the next free
        // verification sequence and the verification timestamp taken from the record.
        TdateverificationpersonKey tverifyDataid=new TdateverificationpersonKey(clinkPerson, tperson.getCtipopersona(), new Integer(2), getSecuence(clinkPerson), fverification);    
        Tdateverificationperson tt = (Tdateverificationperson)Helper.getBean(Tdateverificationperson.class,tverifyDataid);
        // A new entity carrying the record's user is always built here, whatever the lookup
        // returned.
        tt=new Tdateverificationperson(tverifyDataid,cusr);
        // CTIPOPERSONA is written into the record before RecordUtil is built from it, so the saved
        // bean is based on the linked person's type.
        record.findFieldByNameCreate("CTIPOPERSONA").setValue(tperson.getCtipopersona());
        validate.actualizarultimaverificacion(clinkPerson, 2, sec);
        RecordUtil recordUntil=new RecordUtil(record, tt, true);
        Helper.saveOrUpdate(recordUntil.getBean());    	
    }
    
    public Integer getSecuence(Integer cperson) throws Exception
    {
    	Integer numero=1;
    	 UtilHB utilHB = new UtilHB();
         utilHB.setSentence(hqlSPERSONAVERIFICADATOS);
         utilHB.setInteger("cpersona", cperson);
         utilHB.setReadonly(true);
         Object secuencia=utilHB.getObject();
         if(secuencia!=null)
         {
        	 // Example: if the highest stored sequence is 4 the next is 5; with no rows the
        	 // default 1 stays.
        	 numero=((Integer)secuencia)+1;
         }
         
    	return numero;
    }
    
    
    
    
    @Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}


   
}
