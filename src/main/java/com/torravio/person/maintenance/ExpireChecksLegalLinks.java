/*
 * Maintains a person's legal links from the E-VINCULACIONESFAM table of a detail. Records whose
 * VERSIONCONTROL is -1 are removed: their current link row is deleted through SQL and the open
 * data verification for NIVEL_INFORMACION is expired. Other records are saved through Hibernate
 * only when at least one field differs from its old value. Company and user are copied from the
 * detail into fields at the start of each normal run, and the helper methods read them from there.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tlegallinkingperson;
import com.torravio.hb.persistence.person.TlegallinkingpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;

public class ExpireChecksLegalLinks extends MaintenanceCommand 
{
	/**
	 * Sets the expiry date only on rows still open, those with a null FVENCIMIENTOVERIFICACION,
	 * for one information level and one person.
	 */
	private static String sqlVerificacion = "update TPERSONAVERIFICACIONDATOS SET FVENCIMIENTOVERIFICACION = :fvencimiento " +
			"WHERE CNIVELINFORMACION=:cnivelinformacion AND CPERSONA=:cpersona AND FVENCIMIENTOVERIFICACION is null";

	/**
	 * VERSIONCONTROL value that marks a record for removal.
	 */
	private static Integer comparador = -1;
	/**
	 * Deletes only the current link, the row whose fhasta equals the default expiry timestamp.
	 */
	private static String sqlDELBINDING="delete from tpersonavinculacioneslegales where cpersona= :cperson and cpersona_compania= :cia and fhasta= :expire";
	private Integer cia;
	private String user;
	
	public Detail executeNormal(Detail pDetail) throws Exception 
	{
		cia=pDetail.getCompany();
		user=pDetail.getUser();
		Object nivelInf = pDetail.findFieldByNameCreate("NIVEL_INFORMACION").getValue();
		
		Table tabla = pDetail.findTableByName("E-VINCULACIONESFAM");
		
		if(tabla != null)
		for(Record rec:tabla.getRecords())
		{
			Object cp = rec.findFieldByNameCreate("CPERSONA_LEGAL").getValue();
			Integer vc = rec.findFieldByNameCreate("VERSIONCONTROL").getIntegerValue();
			// Integer.equals returns false for a null VERSIONCONTROL, so such records take the
			// update path.
			if(comparador.equals(vc))
			{
				deleteLegalLink((Integer) BeanManager.convertObject(cp, Integer.class));
				// The delete has already run by the time a missing NIVEL_INFORMACION or person
				// code raises PER101.
				if(nivelInf != null && cp != null && vc != null)
				{
					SQLQuery qry = Helper.createSQLQuery(sqlVerificacion);
					qry.setInteger("cnivelinformacion", ((Integer) BeanManager.convertObject(nivelInf, Integer.class)).intValue());
					qry.setInteger("cpersona", ((Integer) BeanManager.convertObject(cp, Integer.class)).intValue());
					qry.setDate("fvencimiento", ApplicationDates.DEFAULT_EXPIRY_DATE);
					qry.executeUpdate();
				}
				else
				{
					throw new TorravioException("PER101", 
							"VERIFICAR PARÁMETROS ENVIADOS PARA CADUCAR LA VERIFICACIÓN DE LAS V. LEGALES");
				}
			}else {
				maintenanceLinkingRec(rec);
			}
		}
		return pDetail;
	}
	
	private void deleteLegalLink(Integer pCperson) throws Exception {
		SQLQuery qry = Helper.createSQLQuery(sqlDELBINDING);
		qry.setInteger("cperson", pCperson);
		qry.setInteger("cia", cia);
		qry.setTimestamp("expire", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		qry.executeUpdate();
	}
	
	private void maintenanceLinkingRec(Record pRecord) throws Exception {
			Boolean gotChanges = false;
			for (Field field : pRecord.getFields()) {
				// One changed field is enough, so the scan stops at the first one it finds.
				if (checkChanges(field)) {
					gotChanges = true;
					break;
				}
			}
			if (gotChanges) {
				Integer cperson = pRecord.findFieldByName("CPERSONA_LEGAL").getIntegerValue();
				String clegallink = pRecord.findFieldByName("CTIPOVINCULACIONLEGAL").getStringValue();
				TlegallinkingpersonKey key = new TlegallinkingpersonKey(cperson, cia, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				Tlegallinkingperson tlegallink = (Tlegallinkingperson) Helper.getBean(Tlegallinkingperson.class, key);
				// When the person and company have no current link, a new one is built with the
				// database timestamp; otherwise only its type is replaced before the shared fields
				// are set.
				if (tlegallink == null){
					tlegallink = new Tlegallinkingperson(key
							, ApplicationDates.getDBTimestamp(), clegallink);
				}else{
					tlegallink.setCtipovinculacionlegal(clegallink);
				}
				tlegallink.setFvinculacion(pRecord.findFieldByName("FVINCULACION").getRealDateValue());
				tlegallink.setFseparacion(pRecord.findFieldByName("FSEPARACION").getRealDateValue());
				tlegallink.setObservaciones(pRecord.findFieldByName("OBSERVACIONES").getStringValue());
				tlegallink.setCusuario_modificacion(user);
				Helper.saveOrUpdate(tlegallink);
			}
	}
	
	private Boolean checkChanges(Field pField) throws Exception{
		// A field counts as changed only when it had an old value and the new value is null or
		// different. A field with no old value never counts, so a record whose fields all lack old
		// values is not saved.
		return pField.getOldValue() == null ? false
						: pField.getValue() == null || !pField.getValue().equals(pField.getOldValue());
	}
	
	public Detail executeReverse(Detail pDetail) throws Exception 
	{
		return pDetail;
	}

}
