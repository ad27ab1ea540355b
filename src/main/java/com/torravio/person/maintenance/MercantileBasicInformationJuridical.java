/*
 * Copies each person's commercial registry number from the request's TPERSONADOCUMENTOS table into
 * that person's current juridical basic information row. For each record it reads CPERSONA and
 * NUMEROREGISTRO, then runs the HQL query for the row whose fhasta equals the default expiry
 * timestamp. It either updates that row or creates one keyed by the person and that timestamp, and
 * both paths save the number as text. The reverse step returns the detail unchanged.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical;
import com.torravio.hb.persistence.person.juri.TbasicinformationjuridicalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;
import java.util.Iterator;

/**
 * Funcion para actualizar la informacion de la persona juridica
 */
public class MercantileBasicInformationJuridical extends MaintenanceCommand {

	/**
	 * Consulta de la informacion basica vigente de la persona juridica
	 */
	public static String HQL_JURIDICOINFORMACIONBASICA = "FROM com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical t " +
			"WHERE t.pk.cpersona = :cpersona and t.pk.fhasta = :fhasta";
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com.torravio.dto.management.Detail)
	 */
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		// Only this table of the detail is read, and each of its records stands for one person and
		// one registry number.
		Table table2 = detail.findTableByName("TPERSONADOCUMENTOS");
		Iterator<Record> rec = table2.getRecords().iterator();
		while (rec.hasNext()) {
			Record r = rec.next();
			Integer cpersona = (Integer) BeanManager.convertObject(r.findFieldByName("CPERSONA").getValue(), Integer.class);
			Integer nregistro = (Integer) BeanManager.convertObject(
					r.findFieldByName("NUMEROREGISTRO").getValue(), Integer.class);
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_JURIDICOINFORMACIONBASICA);
			// The same timestamp is the query filter and, on the insert path, the new key's
			// fhasta, so a row created here is the one the next lookup finds.
			Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
			utilHB.setInteger("cpersona", cpersona);
			utilHB.setTimestamp("fhasta", fhasta);
			// A null result sends control to the insert branch below.
			Tbasicinformationjuridical tbasicinformationjuridical = (Tbasicinformationjuridical) utilHB.getObject();
			if (tbasicinformationjuridical != null) {
				// String.valueOf turns the Integer into decimal text, for example 1524 becomes
				// "1524", and a null number becomes the text "null".
				tbasicinformationjuridical.setRegistromercantil(String.valueOf(nregistro));				
				Helper.saveOrUpdate(tbasicinformationjuridical);
			} else {
				// A new row gets only its key and the registry number, and its other columns keep
				// their defaults.
				tbasicinformationjuridical = new Tbasicinformationjuridical();
				TbasicinformationjuridicalKey tbasicinformationjuridicalkey = new TbasicinformationjuridicalKey(cpersona,
						fhasta);
				tbasicinformationjuridical.setPk(tbasicinformationjuridicalkey);
				tbasicinformationjuridical.setRegistromercantil(String.valueOf(nregistro));					
				Helper.saveOrUpdate(tbasicinformationjuridical);
			}

		}
		return detail;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com.torravio.dto.management.Detail)
	 */
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
