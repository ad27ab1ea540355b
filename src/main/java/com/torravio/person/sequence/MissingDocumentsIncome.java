/*
 * Records a missing-document entry when a person document's delivery date is after the database's
 * accounting date. executeNormal reads the first record of TPERSONADOCUMENTOS and gets the next
 * missing-document sequence for its person from getSecuenciaDocumentosFaltantes. It then saves a
 * Tfaildocumentperson row keyed by person, that sequence and the default expiry timestamp. A
 * detail without that table is returned unchanged, and the reverse step does nothing.
 */
package com.torravio.person.sequence;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tfaildocumentperson;
import com.torravio.hb.persistence.person.TfaildocumentpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.Iterator;

/**
 * Registra un documento faltante cuando la fecha de entrega es posterior a la fecha contable
 */
public class MissingDocumentsIncome extends MaintenanceCommand {
	/**
	 * Highest sdocumentofaltante among the person's rows whose fhasta equals the default expiry
	 * date.
	 */
	private static final String HQLSDOCUMENTOSFALTANTES = "SELECT max(t.pk.sdocumentofaltante) FROM com.torravio.hb.persistence.person.Tfaildocumentperson t WHERE "
		+ "t.pk.cpersona = :cpersona and t.pk.fhasta=:fhasta";
	
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tbldata;
		Record rec;
		Date fcontable;
		Integer cpersona,ctipodocumentopersona;
		String ctipopersona,cusuario;
		
		cusuario = pDetail.getUser();
		tbldata = pDetail.findTableByName("TPERSONADOCUMENTOS");
		if (tbldata==null)
		   return pDetail;
		rec = null;
		// Only the first record of the table is examined; any further records are ignored.
		Iterator<Record> it=tbldata.getRecords().iterator();
		if (it.hasNext()) {
			rec = it.next();
		}
		Date fentrega=(Date)BeanManager.convertObject(rec.findFieldByName("FENTREGA").getValue(),Date.class);
		cpersona =(Integer)BeanManager.convertObject(rec.findFieldByName("CPERSONA").getValue(),Integer.class);
		ctipopersona =(String)rec.findFieldByName("CTIPOPERSONA").getValue();
		ctipodocumentopersona=(Integer)BeanManager.convertObject(rec.findFieldByName("CTIPODOCUMENTOPERSONA").getValue(),Integer.class);
		fcontable=ApplicationDates.getInstance().getDataBaseDate();
		// The sequence is computed before the date comparison, so the query runs even when nothing
		// is saved.
		Integer secuencia=getSecuenciaDocumentosFaltantes(cpersona);
		// Only a strictly later delivery counts; delivery on the accounting date itself records
		// nothing.
		if (fentrega.compareTo(fcontable)>0) {
			TfaildocumentpersonKey tdocfaltanteskey= new TfaildocumentpersonKey(cpersona,secuencia,ApplicationDates.getDefaultExpiryTimestamp());
			Tfaildocumentperson tdocfaltantes= new Tfaildocumentperson(tdocfaltanteskey,ctipopersona,ctipodocumentopersona,ApplicationDates.getInstance().getDataBaseTimestamp());
			tdocfaltantes.setCtipopersona(ctipopersona);
			tdocfaltantes.setCtipodocumentopersona(ctipodocumentopersona);
			tdocfaltantes.setCusuario(cusuario);
			Helper.save(tdocfaltantes);
		}
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	
	public Integer getSecuenciaDocumentosFaltantes(Integer cpersona) throws Exception {
        Integer secuencia = 0;
        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQLSDOCUMENTOSFALTANTES);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
        utilHB.setReadonly(true);

        Object obj = utilHB.getObject();

        // Example: a stored maximum of 5 returns 6; with no matching rows the maximum is null and
        // the result is 1.
        if (obj != null) {
        	secuencia = (Integer)obj;
            secuencia++;
        } else
            secuencia = 1;

        return secuencia;
    }
}
