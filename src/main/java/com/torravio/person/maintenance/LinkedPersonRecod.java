/*
 * Keeps the reverse side of person-to-person links in step with the links submitted in
 * TPERSONAVINCULACIONES. For each submitted record, executeNormal looks up the related link type
 * and builds a clone with the two persons swapped. It gives that clone a version and a sequence
 * and passes it to createNewRecord, which either expires the current reverse link or creates or
 * updates it from the clone. The submitted record itself only gets a missing sequence filled in. A
 * VERSIONCONTROL of -1 selects the expire path, which for type 007 also changes both persons'
 * cestadocivil.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tlinkingperson;
import com.torravio.hb.persistence.person.TlinkingpersonKey;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.hb.persistence.person.natural.TbasicinformationnaturalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.util.Clonador;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Mantiene relaciones del cliente
 */
public class LinkedPersonRecod extends MaintenanceCommand
{

	/**
	 * Highest versioncontrol over all rows of one directed link and type; it is 0 when none exist.
	 */
	private static String hqlVERSIONCONTROL = "SELECT coalesce(max(tlp.versioncontrol),0) "
			+ "FROM com.torravio.hb.persistence.person.Tlinkingperson tlp "
			+ "WHERE tlp.pk.cpersona=:cpersona "
			+ " and tlp.pk.cpersona_vinculada=:cpersonavin "
			+ " and tlp.pk.ctipovinculacion=:ctipo";

	/**
	 * Maps a link type to its related type, which is used for the reverse link.
	 */
	private static String hqlPERSONLINKED = "SELECT t.ctipovinculacion_relacionada "
			+ "FROM com.torravio.hb.persistence.gene.Tlinkingtypeid t "
			+ "WHERE t.pk = :ctipovinculacion";

	/**
	 * Highest link sequence of a person over all link rows and validity dates.
	 */
	private static String hqlSECUENCIA = "SELECT coalesce(max(tlp.spersonavinculacion),0) "
			+ "FROM com.torravio.hb.persistence.person.Tlinkingperson tlp "
			+ "WHERE tlp.pk.cpersona=:cpersona";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tbl = pDetail.findTableByName("TPERSONAVINCULACIONES");

		if (tbl != null) {

			tbl.clearEmptyRecords();
			Object objreplegal = tbl.findCriterionByName("REPRESENTANTELEGAL");

			// Normalised to a string so that a missing criterion compares as empty below.
			objreplegal = objreplegal != null ? objreplegal.toString() : "";

			Record r2 = new Record();
			// Holds, per person, the last sequence handed out to a new link in this call, so that
			// two new links of one person in the same request do not both get the same maximum
			// plus 1.
			Map<Integer, Integer> assignedSec = new HashMap<Integer, Integer>();
			for (Record r : tbl.getRecords())
			{
				Integer cperson = r.findFieldByNameCreate("CPERSONA").getIntegerValue();
				
				Object objclinperson = r.findFieldByNameCreate("CPERSONA_VINCULADA").getValue();

				Integer clinkPerson = (Integer)BeanManager.convertObject(objclinperson, Integer.class);
					
				String ctype1 = r.findFieldByNameCreate("CTIPOVINCULACION").getStringValue();
				
				// A null here marks a submitted link without a sequence; that triggers assignment
				// further down.
				Object objsec = r.findFieldByNameCreate("SPERSONAVINCULACION").getStringValue();
				
				Object obj2 = r.findFieldByNameCreate("VERSIONCONTROL").getValue();
				
				obj2 = obj2 != null ? obj2.toString() : "";

				String versioncontrol = obj2.toString();
				// The reverse link is built on a clone so that swapping persons and type leaves
				// the submitted record intact.
				r2 = (Record) Clonador.clonar(r);
				String ctype2 = findLinkingType(ctype1);

				// The reverse clone carries the highest version already stored for the reversed
				// link, or 0.
				Integer version = setVersion(clinkPerson, cperson, ctype2);

				if (!"".equals(objreplegal))
					r2.findFieldByNameCreate("REPRESENTANTELEGAL").setValue(""); //NO SE VA A GUARDAR ESTE DATO

				r2.findFieldByNameCreate("CPERSONA").setValue(clinkPerson);
				r2.findFieldByNameCreate("CPERSONA_VINCULADA").setValue(cperson);
				r2.findFieldByNameCreate("CTIPOVINCULACION").setValue(ctype2);
				r2.findFieldByNameCreate("VERSIONCONTROL").setValue(version);
				
				// Reuses the active reverse link's sequence when it has one, otherwise the next
				// free sequence of clinkPerson.
				Integer secuencia = getlLinkedPersonSecuence(clinkPerson,cperson,ctype2);
				
				r2.findFieldByNameCreate("SPERSONAVINCULACION").setValue(secuencia);

				if(objsec==null){
					
					secuencia = getlLinkedPersonSecuence(cperson,clinkPerson,ctype1);
					Tlinkingperson tlp = (Tlinkingperson) Helper.getBean(Tlinkingperson.class, new TlinkingpersonKey(cperson, clinkPerson, ctype1, ApplicationDates.getDefaultExpiryTimestamp()));
					// Only links without an active stored sequence use the map. With a database
					// maximum of 3 for person 10, the first new link gets 4 and is recorded; a
					// second one also computes 4, sees 4 <= 4 and becomes 5.
					if (tlp == null || tlp.getSpersonavinculacion() == null) {
						Integer last = assignedSec.get(cperson);
						if (last != null && secuencia <= last) {
							secuencia = last + 1;
						}
						assignedSec.put(cperson, secuencia);
					}
					r.findFieldByNameCreate("SPERSONAVINCULACION").setValue(secuencia);
					
				}
				
				Date fcontable = pDetail.getAccountingDate();

				// Only the reverse clone is saved here; r is changed solely through its
				// SPERSONAVINCULACION.
				createNewRecord(r2, cperson, clinkPerson, ctype2, versioncontrol,pDetail.getUser(),fcontable);
				
				// Overwritten on each pass, so the detail ends up holding the last record's linked
				// person.
				pDetail.findFieldByNameCreate("CPERSONA_VINCULADA").setValue(clinkPerson);
				
			}
		}

		return pDetail;
	}

	/**
	 * Reads rather than writes: it returns the stored maximum version for the directed link, and a
	 * null type is bound as an empty string.
	 */
	public Integer setVersion(Integer cperson, Integer clinkedperson, Object ctype) throws Exception {
		Integer version = 0;

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hqlVERSIONCONTROL);
		utilHB.setInteger("cpersona", cperson);
		utilHB.setInteger("cpersonavin", clinkedperson);
		ctype = ctype == null ? "" : ctype;
		utilHB.setString("ctipo", (String) BeanManager.convertObject(ctype, String.class));
		utilHB.setReadonly(true);

		Object secuencia = utilHB.getObject();

		if (secuencia != null)
			version = (Integer) secuencia;

		return version;
	}
	
	/**
	 * Looks first for the active link (default expiry). If it has a sequence, that number is
	 * returned unchanged, so repeated saves keep their numbers.
	 */
	public Integer getlLinkedPersonSecuence(Integer cperson, Integer clinkedperson, String ctype) throws Exception {
		
		Integer sec = 1;
		
		/*Buscar sec si existe el registro*/

            TlinkingpersonKey tlinkedid = new TlinkingpersonKey(cperson, clinkedperson, ctype, ApplicationDates.getDefaultExpiryTimestamp());

            Tlinkingperson tt = (Tlinkingperson) Helper.getBean(Tlinkingperson.class, tlinkedid);

			if(tt!=null && tt.getSpersonavinculacion()!=null){
				
				sec = tt.getSpersonavinculacion();
				
				return sec;
				
			}
			
		/* se obtiene la siguiente secuencia de la persona */
		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hqlSECUENCIA);
		utilHB.setInteger("cpersona", cperson);
		utilHB.setReadonly(true);

		Object secuencia = utilHB.getObject();

		// For example, a maximum of 7 yields 8; since coalesce gives 0 for a person without links,
		// the result is then 1.
		if (secuencia != null){
			
			sec = (Integer) secuencia;       
			sec = sec+1;
			
		}

		return sec;
		
	}

	/**
	 * Returns the related type as a String for the given link type code.
	 */
	public String findLinkingType(String clinkingType) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hqlPERSONLINKED);
		utilHB.setString("ctipovinculacion",clinkingType);
		utilHB.setReadonly(true);

		return (String) BeanManager.convertObject(utilHB.getObject(),String.class);
	}

	public void createNewRecord(Record r2, Integer cperson,Integer clinkPerson, String ctype2,String versioncontrol, String usr,Date fcontable) throws Exception 
	{
		// se realiza el expire del anterior registro 
		// si la version control es -1

		if(versioncontrol.compareTo("-1")==0)
		{
			TorravioLogger.getLogger().warn("VERSION CONTROL PRUEBA= "+versioncontrol);
            TlinkingpersonKey tlinkedid2 = new TlinkingpersonKey(clinkPerson, cperson, ctype2,
                    ApplicationDates.getDefaultExpiryTimestamp());

            Tlinkingperson tlink2 = (Tlinkingperson) Helper.getBean(Tlinkingperson.class, tlinkedid2);

            if(tlink2 != null) {
                // Only the active reverse link is expired; with none present, the call goes
                // straight on to the marital-status update.
                Helper.expire(tlink2);
            }

            //Se actualiza el estado civil 
			updateMaritalStaus(cperson,clinkPerson,ctype2);

		}
		
		else
		{

            TlinkingpersonKey tlinkedid = new TlinkingpersonKey(clinkPerson, cperson, ctype2,
                    ApplicationDates.getDefaultExpiryTimestamp());

            Tlinkingperson tt = (Tlinkingperson) Helper.getBean(Tlinkingperson.class, tlinkedid);

			// A new link records the user as both inserting and modifying user, while an existing
			// one only changes the modifying user. In both cases FMODIFICACION gets the accounting
			// date of the detail.
			if(tt == null){
                tt = new Tlinkingperson(tlinkedid, ApplicationDates.getInstance().getDataBaseTimestamp());
				r2.findFieldByNameCreate("CUSUARIO_MODIFICACION").setValue(usr);
				r2.findFieldByNameCreate("FMODIFICACION").setValue(fcontable);
				r2.findFieldByNameCreate("CUSUARIO_INGRESO").setValue(usr);
                // The bean produced by RecordUtil from the clone r2 and tt is what gets saved.
                RecordUtil recordUntil = new RecordUtil(r2, tt, true);
                Helper.saveOrUpdate(recordUntil.getBean());

            } else {

				r2.findFieldByNameCreate("CUSUARIO_MODIFICACION").setValue(usr);
				r2.findFieldByNameCreate("FMODIFICACION").setValue(fcontable);
                RecordUtil recordUntil = new RecordUtil(r2, tt, true);
                Helper.saveOrUpdate(recordUntil.getBean());
			}


		}
	}

	public void updateMaritalStaus(Integer cpersona, Integer cpersonLinked, String ctype) throws Exception{

        // Only type 007 has an effect: each person's current basic-information row gets
        // cestadocivil 1, and a person without such a row is skipped.
        if("007".equals(ctype)){

            TbasicinformationnaturalKey tnatinfoid = new TbasicinformationnaturalKey(cpersona,
                    ApplicationDates.getDefaultExpiryTimestamp());

            Tbasicinformationnatural tt = (Tbasicinformationnatural) Helper.getBean(Tbasicinformationnatural.class, tnatinfoid);

            if (tt != null) {
                tt.setCestadocivil(1);
                Helper.saveOrUpdate(tt);
            }

            TbasicinformationnaturalKey tnatinfoid2 = new TbasicinformationnaturalKey(cpersonLinked,
                    ApplicationDates.getDefaultExpiryTimestamp());

            Tbasicinformationnatural tt2 = (Tbasicinformationnatural) Helper.getBean(Tbasicinformationnatural.class, tnatinfoid2);

            if (tt2 != null) {
                tt2.setCestadocivil(1);
                Helper.saveOrUpdate(tt2);
            }

        }

    }

    @Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
