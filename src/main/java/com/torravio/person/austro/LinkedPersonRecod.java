/*
 * Maintains links between pairs of persons. For each row of the TPERSONAVINCULACIONES table in an
 * incoming Detail, it works out the opposite linking type and builds the mirror row (linked person
 * back to person) in a second table, which it adds to the same Detail. Types flagged as charges
 * (escargo '1') take the company's special linking type as their mirror type. Rows of the special
 * type itself are not mirrored: they fill in, update or expire the pair's existing charge rows
 * instead. A version control of "-1" switches most helpers from writing rows to expiring them and
 * sending notifications, which run as a separate transaction on a clone of the Detail. Rows are
 * looked up by key at the default expiry timestamp, and two instance fields carry sequence numbers
 * from one record to the next.
 */
package com.torravio.person.austro;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.KnownCommonFields;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.gene.Tlinkingtype;
import com.torravio.hb.persistence.gene.TlinkingtypeKey;
import com.torravio.hb.persistence.gene.Tlinkingtypeid;
import com.torravio.hb.persistence.person.Tlinkingperson;
import com.torravio.hb.persistence.person.TlinkingpersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.hb.persistence.person.natural.TbasicinformationnaturalKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.maintenance.ExecuteTransactionCancel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.SQLQuery;
import org.hibernate.type.StringType;

/**
 * executeNormal does all the work; executeReverse hands back its input unchanged.
 */
public class LinkedPersonRecod extends MaintenanceCommand {
	
	/**
	 * Upper-case values are record field names; the lower-case ones (cpersonavinculada, fhasta,
	 * cpersona) are named parameters bound into the queries below.
	 */
	private static final String CPERSONA  = "CPERSONA";
	private static final String CPERSONA_VINCULADA = "CPERSONA_VINCULADA";
	private static final String CPERSONA_VINCULADA_PARAM = "cpersonavinculada";
	private static final String FHASTA_PARAM = "fhasta";
	private static final String CTIPOVINCULACION = "CTIPOVINCULACION";
	private static final String SPERSONAVINCULACION = "SPERSONAVINCULACION";
	private static final String REPRESENTANTELEGAL = "REPRESENTANTELEGAL";
	private static final String CPERSON = "cpersona";
	
	/**
	 * Sequence numbers kept between records of one executeNormal call. Nothing resets them, so
	 * they also survive between calls on the same instance.
	 */
	private Integer secuenciapersona = 0;
	private Integer secuenciapersonavinculada = 0;

	/**
	 * Highest sequence among one person's rows at the given fhasta, with 0 when there are none.
	 * secuencia adds one, so a person with no rows gets 1 and one whose maximum is 7 gets 8.
	 */
	private static String hqlSECUENCIA ="SELECT coalesce(max(tlp.spersonavinculacion),0) " +
			"FROM com.torravio.hb.persistence.person.Tlinkingperson tlp " +
			"WHERE tlp.pk.cpersona=:cpersona and tlp.pk.fhasta=:fhasta";
	
	/**
	 * Rows from cpersona to cpersona_vinculada, in that direction only, at the given fhasta, whose
	 * type is flagged escargo '1'. actualizaCargo, verifyExistCharge and caducarCargo all run this
	 * query.
	 */
	private static String hqlREGISTROSACADUCAR ="FROM com.torravio.hb.persistence.person.Tlinkingperson tlp " + 
			    "  WHERE tlp.pk.cpersona= :cpersona " +
			    " and tlp.pk.cpersona_vinculada = :cpersonavinculada " +
			    " and  tlp.pk.fhasta = :fhasta " +
			    " and tlp.pk.ctipovinculacion IN  (select ttv.pk from com.torravio.hb.persistence.gene.Tlinkingtypeid ttv  " +
			    " where ttv.escargo = '1')";
	
	/**
	 * Native SQL form of the query above. It uses table and column names instead of entity
	 * properties and returns only the type codes.
	 */
	private static String hqlREGISTRONOTF = "select tlp.ctipovinculacion " +
            "FROM tpersonavinculaciones tlp  " +
            "WHERE tlp.cpersona=:cpersona " +
            " and tlp.cpersona_vinculada =:cpersonavinculada " +
            " and fhasta =:fhasta " +
            "and  tlp.ctipovinculacion IN (select ttv.ctipovinculacion from  ttiposvinculacionid ttv  where ttv.escargo = '1')";
	
	/**
	 * Key, version, sequence, type and representative fields. They are never copied between a
	 * record and a Tlinkingperson bean and are left out of cloned mirror records, because each
	 * side sets them itself.
	 */
	private static final Set<String> campos = new HashSet<String>();

   static {
		campos.add(CPERSONA);
		campos.add(CPERSONA_VINCULADA);
		campos.add(KnownCommonFields.VERSIONCONTROL.name());

		campos.add(SPERSONAVINCULACION);
		campos.add(CTIPOVINCULACION);
		campos.add(KnownCommonFields.FHASTA.name());
		campos.add(REPRESENTANTELEGAL);
		
   }

	@SuppressWarnings("unchecked")
	public Detail executeNormal(Detail pDetail) throws Exception {
		   
		// Without this table the Detail is returned untouched.
		Table tbl= pDetail.findTableByName("TPERSONAVINCULACIONES");
		
		if (tbl!=null){
			tbl.clearEmptyRecords();
			// The representative flag comes from the table criterion, not from each record. It
			// ends up as a String, empty when the criterion is absent.
			Object objreplegal = tbl.findCriterionByName(REPRESENTANTELEGAL);
			objreplegal = objreplegal != null ? objreplegal.toString() : ""; 

		Record r2 = new Record(); 
		// Mirror rows are collected in a second writable table with the same name and alias
		// tpervin_clon1. It is added to the Detail after the loop, even when empty.
		Table tpervin= new Table("TPERSONAVINCULACIONES", "tpervin_clon1");
		tpervin.setReadonly(false);
	
		for(Record r: tbl.getRecords()){
			Integer cperson = r.findFieldByNameCreate(CPERSONA).getIntegerValue();
			Object objclinperson = r.findFieldByNameCreate(CPERSONA_VINCULADA).getValue();
			Integer clinkPerson = (Integer) BeanManager.convertObject(objclinperson, Integer.class);
			String ctype1 = r.findFieldByNameCreate(CTIPOVINCULACION).getStringValue(); 
			Object objsec = r.findFieldByNameCreate(SPERSONAVINCULACION).getStringValue();	
			Object objversion = r.findFieldByNameCreate(KnownCommonFields.VERSIONCONTROL.name()).getValue();
			// Turning a missing version into an empty String keeps the "-1" comparisons below from
			// ever receiving null.
			objversion = objversion != null ? objversion.toString() : "";
			String versioncontrol = objversion.toString();
			
			// Read again for every record. verifyCode throws PER104 when the parameter does not
			// name an existing linking type, which aborts the whole request.
			String specialLinked=ParameterHelper.getInstance().obtainParameterText("VINCULACIONESPECIAL", pDetail.getCompany());
			this.verifyCode(specialLinked);
			
			String ctype2 =findLinkingType(pDetail.getLanguage(), ctype1, specialLinked);
			
			// For the special type, the persons are passed swapped, so the charge queries run with
			// the linked person as cpersona. No mirror is produced because ctype2 is cleared.
			if (ctype1.equals(specialLinked)){
				copletRecord(r, cperson, clinkPerson, ctype1, versioncontrol);
				caducarCargo(pDetail, clinkPerson, cperson, ctype1, versioncontrol);
				actualizaCargo(r, clinkPerson, cperson, versioncontrol);
				ctype2 = null;
			}
			
				// With "-1" the mirror row is expired instead of written. caducarBean receives the
				// linked person first, so it looks up the row from the linked person back to this
				// one.
				if (ctype2 !=null){
					if ("-1".equals(versioncontrol)) 
						caducarBean(pDetail, clinkPerson, cperson, ctype1, ctype2);
					else{
					     // In this branch versioncontrol is never "-1", so existRecord returns
					     // true and r2 is always added.
					     r2 = clonarRecord(r, versioncontrol);
					     setVinculacionContraria(r2, r, cperson, clinkPerson, ctype2, ctype1, objreplegal, objsec, versioncontrol);
					     boolean exist = existRecord(pDetail, cperson, clinkPerson, ctype1, ctype2, versioncontrol, specialLinked);
                         if (exist)
                        	 tpervin.addRecord(r2);
					}
				}
				// Overwritten for every record, so after the loop the Detail holds the last
				// record's linked person.
				pDetail.findFieldByNameCreate(CPERSONA_VINCULADA).setValue(clinkPerson);
			}
			pDetail.addTable(tpervin);
		}
		return pDetail;
	}

	/**
	 * Expires the row from cperson to clinkPerson of type ctype2, when it exists at the default
	 * expiry timestamp. It then notifies with persons and types reversed; when no such row exists,
	 * nothing happens.
	 */
	@SuppressWarnings("unchecked")
	public void caducarBean(Detail pDetail, Integer cperson, Integer clinkPerson, String ctype1, String ctype2) throws Exception{
		Tlinkingperson beancaducar = obtenerVinculacion(cperson, clinkPerson, ctype2);
		if (beancaducar !=null){
			Helper.expire(beancaducar);
			crearCamposNotificacion(pDetail, clinkPerson, cperson, ctype2, ctype1);
		}	
	}
	
	/**
	 * Fills the record from its own stored row (cperson, clinkPerson, ctype1), so the later
	 * actualizaCargo call writes complete data back; it is skipped for "-1". VERSIONCONTROL is
	 * cleared. Fields in campos, or already present in the record, keep the record's value. Every
	 * other mapped property is read through its getter by lower-cased name and stored under the
	 * upper-cased name.
	 */
	@SuppressWarnings("unchecked")
	public void copletRecord(Record r, Integer cperson, Integer clinkPerson, String ctype1, String versioncontrol) throws Exception{
		
		if ("-1".equals(versioncontrol)) return;
		
		TlinkingpersonKey tlinkedid1 = new TlinkingpersonKey(cperson, clinkPerson, ctype1, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tlinkingperson tlink1 = (Tlinkingperson) Helper.getBean(Tlinkingperson.class, tlinkedid1);
		if (tlink1 !=null){
			List<String> fields = HbSession.getInstance().getFields(Tlinkingperson.class);
			r.findFieldByNameCreate(KnownCommonFields.VERSIONCONTROL.name()).setValue(null);
			for (String f1 : fields) {
				if (campos.contains(f1.toUpperCase()) || (r.findFieldByName(f1.toUpperCase()) !=null)) continue;
				Method m = BeanManager.getBeanGetterMethod(tlink1, f1.toLowerCase());
				Object obj = m.invoke(tlink1);
				r.findFieldByNameCreate(f1.toUpperCase()).setValue(obj);
	        }
		}
	}
	
	/**
	 * Copies each non-campos field of the record onto every charge row between cperson and
	 * clinkPerson, saving each row separately; skipped for "-1". A field the record lacks is
	 * created on read before its value is written to the bean.
	 */
	@SuppressWarnings("unchecked")
	public void actualizaCargo(Record r,  Integer cperson,  Integer clinkPerson, String versioncontrol) throws Exception{
		
		if ("-1".equals(versioncontrol)) return;
		
		UtilHB utilHB = new UtilHB();        	        	        
        utilHB.setSentence(hqlREGISTROSACADUCAR);
        utilHB.setInteger(CPERSON, cperson);
        utilHB.setInteger(CPERSONA_VINCULADA_PARAM, clinkPerson);
        utilHB.setTimestamp(FHASTA_PARAM, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        if (!utilHB.getList(false).isEmpty()){
        	List<Tlinkingperson> listtapd = utilHB.getList(false);
        	for (Tlinkingperson tpervin:listtapd){
				List<String> fields = HbSession.getInstance().getFields(Tlinkingperson.class);
				for (String f1 : fields) {
					if (campos.contains(f1.toUpperCase())) continue;
				    Object obj = r.findFieldByNameCreate(f1.toUpperCase()).getValue();
				    BeanManager.setBeanAttributeValue(tpervin, f1.toLowerCase(),obj);
				 }
				Helper.saveOrUpdate(tpervin);
        	}
        }
	}
	
	/**
	 * Checks only that the code exists as a Tlinkingtypeid; none of its flags are inspected.
	 */
	@SuppressWarnings("unchecked")
	public void verifyCode(String code) throws Exception{
		Tlinkingtypeid tlinkedid = (Tlinkingtypeid) Helper.getBean(Tlinkingtypeid.class, code);
		if (tlinkedid == null)
			throw new TorravioException("PER104", "TIPO DE VINCULACION PARA REPRESENTANTE LEGAL NO SE HA PODIDO DETERMINAR",new Object[0]);
	}
	
	/**
	 * Builds a new record from the fields outside campos. VERSIONCONTROL is in campos, so it is
	 * copied only through the second test, when versioncontrol is "-1"; that case also sets FHASTA
	 * to the default expiry timestamp. Key, type and sequence are left for setVinculacionContraria
	 * to fill.
	 */
	public Record clonarRecord(Record rec,String versioncontrol) throws Exception {
		Record newRecord = new Record();
		for (Field f : rec.getFields()) {
			String name = f.getName().toUpperCase();
			
			if (!KnownCommonFields.VERSIONCONTROL.name().equals(name) && !campos.contains(name)) newRecord.addField(new Field(f.getName(), f.getValue()));
			if (KnownCommonFields.VERSIONCONTROL.name().equals(name) && "-1".equals(versioncontrol))  {
				newRecord.addField(new Field(f.getName(), f.getValue()));
				newRecord.findFieldByNameCreate("FHASTA").setValue(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			}
		}
		return newRecord;
	}
	
	
	/**
	 * For any version other than "-1" this returns true without a lookup. For "-1" it returns
	 * false when the reverse row (clinkPerson to cperson, type ctype2) is missing, or when
	 * verifyExistCharge finds several charge rows. Only when the result is still true does it send
	 * a notification.
	 */
	public boolean existRecord(Detail pDetail, Integer cperson, Integer clinkPerson, String ctype1, String ctype2, String versioncontrol, String specialLinked) throws Exception{
		boolean exist = true;
		if (versioncontrol.compareTo("-1")==0){
			TlinkingpersonKey tlinkedid2 = new TlinkingpersonKey(clinkPerson, cperson, ctype2, ApplicationDates.getDefaultExpiryTimestamp());
			Tlinkingperson  tlink2 = (Tlinkingperson) Helper.getBean(Tlinkingperson.class, tlinkedid2);
			if (tlink2 ==null ) exist = false;
			if(verifyExistCharge(cperson, clinkPerson, versioncontrol)) exist = false;
			
			if (exist) crearCamposNotificacion(pDetail, cperson, clinkPerson, ctype1, ctype2); 
		}
		
		return exist;
	}
	
	/**
	 * True only for "-1" with at least two charge rows between the pair. For example, one row
	 * gives false and two give true.
	 */
	@SuppressWarnings("unchecked")
	public boolean verifyExistCharge(Integer cperson,  Integer clinkPerson, String versioncontrol) throws Exception{
		boolean exist = false;
		
		if (!"-1".equals(versioncontrol)) return false;
		
		UtilHB utilHB = new UtilHB();        	        	        
        utilHB.setSentence(hqlREGISTROSACADUCAR);
        utilHB.setInteger(CPERSON, cperson);
        utilHB.setInteger(CPERSONA_VINCULADA_PARAM, clinkPerson);
        utilHB.setTimestamp(FHASTA_PARAM, ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        List list = utilHB.getList(false);
        if (!list.isEmpty()){
           exist = (list.size()>1);
        }
		return exist;
	}
	
	/**
	 * Acts only for "-1": it sends the notifications first, then expires every charge row between
	 * the pair.
	 */
	@SuppressWarnings("unchecked")
	public void caducarCargo(Detail pDetail, Integer cperson,  Integer clinkPerson, String ctype1, String versioncontrol) throws Exception{
		if (versioncontrol.compareTo("-1")==0){
			notifyOficial(pDetail, cperson, clinkPerson, ctype1);
			UtilHB utilHB = new UtilHB();        	        	        
            utilHB.setSentence(hqlREGISTROSACADUCAR);
            utilHB.setInteger(CPERSON, cperson);
            utilHB.setInteger(CPERSONA_VINCULADA_PARAM, clinkPerson);
            utilHB.setTimestamp(FHASTA_PARAM, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            utilHB.setReadonly(true);
            utilHB.setReadonly(true);
            if (!utilHB.getList(false).isEmpty()){
            	List<Tlinkingperson> listtapd = utilHB.getList(false);
            	for (Tlinkingperson tpervin:listtapd){
        		    Helper.expire(tpervin);
            	 }
            }
		}
	}
	
	/**
	 * Turns the clone r2 into the mirror row by swapping the persons and setting type ctype2. When
	 * that mirror already exists and r2 has no version, r2 takes the stored version and FHASTA.
	 */
	@SuppressWarnings("unchecked")
	public void setVinculacionContraria(Record r2, Record r, Integer cperson, Integer clinkPerson, String ctype2, String ctype1, 
			                     Object objreplegal, Object objsec, String version) throws Exception{
		r2.findFieldByNameCreate(CPERSONA).setValue(clinkPerson);
		r2.findFieldByNameCreate(CPERSONA_VINCULADA).setValue(cperson);
		r2.findFieldByNameCreate(CTIPOVINCULACION).setValue(ctype2);
		
		Tlinkingperson tpvmodificada = obtenerVinculacion(clinkPerson, cperson, ctype2);
		if (tpvmodificada != null &&  (r2.findFieldByNameCreate(KnownCommonFields.VERSIONCONTROL.name()).getValue() == null)){
			r2.findFieldByNameCreate(KnownCommonFields.VERSIONCONTROL.name()).setValue(tpvmodificada.getVersioncontrol());
			r2.findFieldByNameCreate(KnownCommonFields.FHASTA.name()).setValue(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);		
		}
		// The mirror's sequence is set only when positive. Example: if linked person 20 has no
		// mirror row and a highest sequence of 3, the mirror gets 4.
		secuenciapersonavinculada = getlLinkedPersonSecuence(clinkPerson, cperson, ctype2, true);
		if (secuenciapersonavinculada>0)
			r2.findFieldByNameCreate(SPERSONAVINCULACION).setValue(secuenciapersonavinculada);
		
		// The original record gets a sequence only when it arrived without one. The value is
		// remembered in secuenciapersona for the next record.
		if (objsec==null){
			secuenciapersona = getlLinkedPersonSecuence(cperson,clinkPerson, ctype1, false);
			r.findFieldByNameCreate(SPERSONAVINCULACION).setValue(secuenciapersona);			
		}	
	}
	
	/**
	 * Returns the row for this direction and type at the default expiry timestamp, or null.
	 */
	@SuppressWarnings("unchecked")
	public Tlinkingperson obtenerVinculacion(Integer cperson,  Integer clinkedperson, String ctype){

		TlinkingpersonKey tlinkedid = new TlinkingpersonKey(cperson, clinkedperson, ctype, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tlinkingperson tpv = (Tlinkingperson) Helper.getBean(Tlinkingperson.class, tlinkedid);
		
		return tpv;
	}
	
	/**
	 * The result is true exactly when that row exists.
	 */
	@SuppressWarnings("unchecked")
	public boolean vericaRegistro(Integer cperson,  Integer clinkedperson, String ctype, String version) throws Exception{
		boolean find = false;
		
		if ("-1".equals(version))
			find = false;
		
		TlinkingpersonKey tlinkedid = new TlinkingpersonKey(cperson, clinkedperson, ctype, ApplicationDates.getDefaultExpiryTimestamp());
		Tlinkingperson tt = (Tlinkingperson) Helper.getBean(Tlinkingperson.class, tlinkedid);
		if (tt !=null) find = true;
		return find;
	}
	
	/**
	 * An existing row returns its own sequence, or secuencia when it has none. A missing direct
	 * row (esvinculada false) that follows an earlier one in this instance gets the previous
	 * number plus one; otherwise secuencia is used. Example: the first new direct row gets 5 from
	 * secuencia, and the next gets 6 without querying.
	 */
	@SuppressWarnings("unchecked")
	public Integer getlLinkedPersonSecuence(Integer cperson,  Integer clinkedperson, String ctype, boolean esvinculada) throws Exception{
		
		TlinkingpersonKey tlinkedid = new TlinkingpersonKey(cperson, clinkedperson, ctype, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tlinkingperson tt = (Tlinkingperson) Helper.getBean(Tlinkingperson.class, tlinkedid);
		if (tt !=null)
			if (tt.getSpersonavinculacion()!=null)
				return tt.getSpersonavinculacion();
			else return secuencia(cperson);
		
		else{
			if (secuenciapersona>0 && !esvinculada){
				return secuenciapersona+1;
			}
			else return secuencia(cperson);
		}
	}
	
	public Integer secuencia(Integer cperson){
		UtilHB utilHB = new UtilHB();        	        	        
		utilHB.setSentence(hqlSECUENCIA);
		utilHB.setInteger(CPERSON, cperson);
		utilHB.setTimestamp(FHASTA_PARAM, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);
		// coalesce makes an empty set yield 0, so the result is at least 1.
		return (Integer) BeanManager.convertObject(utilHB.getObject(), Integer.class) + 1;
	}
	
	/**
	 * A type flagged escargo '1' yields specialLinked. Any other known type yields its related
	 * type, which may be null. An unknown code yields null, and executeNormal then writes no
	 * mirror.
	 */
	@SuppressWarnings("unchecked")
	public String findLinkingType(String idioma ,String clinkingType, String specialLinked) throws Exception {
			String ctipoVinculacion = null;	 
			Tlinkingtypeid tlinkedid =  (Tlinkingtypeid) Helper.getBean(Tlinkingtypeid.class, clinkingType);
			if (tlinkedid !=null){
				if ("1".equals(tlinkedid.getEscargo())) return specialLinked;
				ctipoVinculacion = tlinkedid.getCtipovinculacion_relacionada();				
			}
		    return ctipoVinculacion;
	}
	
	/**
	 * Only for type "007": sets cestadocivil to 1 on each person's natural-person record that
	 * exists at the default expiry timestamp, saving each one separately.
	 */
	@SuppressWarnings("unchecked")
	public void updateMaritalStaus(Integer cpersona,  Integer cpersonLinked, String ctype) throws Exception
	{
		if("007".equals(ctype))
		{
		  TbasicinformationnaturalKey tnatinfoid = new TbasicinformationnaturalKey(cpersona, ApplicationDates.getDefaultExpiryTimestamp());
		  Tbasicinformationnatural tt = (Tbasicinformationnatural) Helper.getBean(Tbasicinformationnatural.class, tnatinfoid);
		  if (tt!=null)
		  {
			  tt.setCestadocivil(1);
			  Helper.saveOrUpdate(tt);	
		  }
		  
		  TbasicinformationnaturalKey tnatinfoid2 = new TbasicinformationnaturalKey(cpersonLinked, ApplicationDates.getDefaultExpiryTimestamp());
		  Tbasicinformationnatural tt2 = (Tbasicinformationnatural) Helper.getBean(Tbasicinformationnatural.class, tnatinfoid2);
		  if (tt2!=null)
		  {
			  tt2.setCestadocivil(1);
			  Helper.saveOrUpdate(tt2);
		  }
		}
	}
	
	
	/**
	 * Sends a notification by filling fields on the object returned by pDetail.cloneMe and running
	 * transaction 04/7430/01 on it. It returns silently when either person is missing, but throws
	 * PER105 when getParameter returns null.
	 */
	public void crearCamposNotificacion(Detail pDetail, Integer cperson,  Integer clinkPerson, String ctype1, String ctype2) throws Exception{
		Tperson tpersonIndirecta = getDataPerson(clinkPerson);
		Tperson tpersonDirecta = getDataPerson(cperson);

		Detail detail = pDetail.cloneMe();
	    if (tpersonIndirecta == null ||  tpersonDirecta == null) return;         
	        
		Object nombreNotificacion = getParameter();
		if (nombreNotificacion == null)
			throw new TorravioException("PER105", "PARÁMETRO NO DEFINIDO PARA ENVÍO DE CORREO",new Object[0]);
				 		
	    detail.findFieldByNameCreate("_NOTIFICATION_").setValue(nombreNotificacion);
		// The indirect fields describe clinkPerson with ctype1, and the officer is taken from this
		// person. The direct fields further down describe cperson with ctype2.
		detail.findFieldByNameCreate("- - PERSONAINDIRECTA - -").setValue("");
		detail.findFieldByNameCreate("TIPO_IDENTIFICACIONINDIRECTA").setValue(tpersonIndirecta.getCtipoidentificacion());
        detail.findFieldByNameCreate("IDENTIFICACIONINDIRECTA").setValue(tpersonIndirecta.getIdentificacion());
        detail.findFieldByNameCreate("NOMBRESINDIRECTA").setValue(tpersonIndirecta.getNombrelegal()); 
        // Written as code, " - ", description; an unknown type leaves the description empty.
        detail.findFieldByNameCreate("TIPO_VINCULACIONINDIRECTA").setValue(ctype1 + " - " +  getTypeDesc(ctype1,detail.getLanguage()));
        detail.findFieldByNameCreate("OFICIAL").setValue(tpersonIndirecta.getCusuario_oficialpersona());
        detail.findFieldByNameCreate("- - PERSONADIRECTA - -").setValue("");
		detail.findFieldByNameCreate("TIPO_IDENTIFICACIONDIRECTA").setValue(tpersonDirecta.getCtipoidentificacion());
        detail.findFieldByNameCreate("IDENTIFICACIONDIRECTA").setValue(tpersonDirecta.getIdentificacion());
        detail.findFieldByNameCreate("NOMBRESDIRECTA").setValue(tpersonDirecta.getNombrelegal()); 
        detail.findFieldByNameCreate("TIPO_VINCULACIONDIRECTA").setValue(ctype2 + " - " + getTypeDesc(ctype2,detail.getLanguage()));
        // Written as user code, " - ", legal name, with the name empty when it cannot be resolved.
        detail.findFieldByNameCreate("USUARIOMODIFICADOR").setValue(detail.getUser() + " - " +getNameUser(detail.getUser()));
		detail.findFieldByNameCreate("LINKNUMERMESSAJEDETAIL").setValue(detail.getMessageId());

		// A failing notification transaction is only logged, so it never aborts the maintenance
		// that triggered it.
		try{
	    	ExecuteTransactionCancel executeTransactionCancel = new ExecuteTransactionCancel();
	    	executeTransactionCancel.execute(detail,"04","7430","01" );
	    }
	    catch(Exception e){
	     TorravioLogger.getLogger().error(e);	
		}
	}

	/**
	 * Returns the person at the default expiry timestamp, or null.
	 */
	@SuppressWarnings("unchecked")
	public Tperson getDataPerson(Integer cperson) throws Exception {
		TpersonKey tpersonKey = new TpersonKey(cperson, ApplicationDates.getDefaultExpiryTimestamp());
    	return (Tperson) Helper.getBean(Tperson.class, tpersonKey);
	}
	
	/**
	 * Returns the empty String when the user or the user's person record is missing.
	 */
	@SuppressWarnings("unchecked")
	public String getNameUser(String user) throws Exception {
		String namePerson = "";
		TuserKey tuserKey = new TuserKey(user, ApplicationDates.getDefaultExpiryTimestamp());
		Tuser tuser =  (Tuser) Helper.getBean(Tuser.class, tuserKey);
		if (tuser != null){
			Tperson tperson = getDataPerson(tuser.getCpersona()); 
			if (tperson !=null)
				namePerson = tperson.getNombrelegal();
		}
		return namePerson;
	}
	
	/**
	 * Returns the empty String when the type has no description in that language.
	 */
	@SuppressWarnings("unchecked")
	   public String getTypeDesc(String type, String cidioma)throws Exception { 
	      String descripcion = ""; 
	      
	      TlinkingtypeKey tlinkey =  new TlinkingtypeKey(cidioma, type, ApplicationDates.getDefaultExpiryTimestamp());
	      Tlinkingtype tlink = (Tlinkingtype) Helper.getBean(Tlinkingtype.class, tlinkey);
	      if (tlink !=null) 
	    	  descripcion = tlink.getDescripcion(); 
	      
	      return descripcion; 
	   }

    /**
     * Finds the charge types between the pair with native SQL and notifies with one of them as
     * ctype2. When none are found, no notification is sent.
     */
    @SuppressWarnings("unchecked")
	public void notifyOficial(Detail pDetail, Integer cperson,  Integer clinkPerson, String ctype1) throws Exception{
    	List <String> list = new ArrayList<String>();
    	
		SQLQuery qry = Helper.createSQLQuery(hqlREGISTRONOTF);
		// Declaring the scalar as String makes list() return Strings for the loop below.
		qry.addScalar("ctipovinculacion", new StringType());   		
		qry.setInteger(CPERSON, cperson);
		qry.setInteger(CPERSONA_VINCULADA_PARAM, clinkPerson);
		qry.setTimestamp(FHASTA_PARAM, ApplicationDates.getDefaultExpiryTimestamp());
		list =  qry.list();
		
		// only the first matching linking type is notified
		if (!list.isEmpty())
		   	for (String str : list) {
		   		crearCamposNotificacion(pDetail, cperson, clinkPerson, ctype1, str);
		   		break;
			}
    }
   
   /**
    * Reversal changes nothing and returns the Detail as received.
    */
   public Detail executeReverse(Detail detail) throws Exception {
      return detail;
   }
}
