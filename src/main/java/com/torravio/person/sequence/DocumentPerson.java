/*
 * Numbers new person documents in TPERSONADOCUMENTOS by giving each record with a blank
 * SDOCUMENTOPERSONA the next value after the stored maximum for its CPERSONA. One query object is
 * reused, and the maximum is read again only when the person differs from the previous numbered
 * record. The reverse step does nothing.
 */
package com.torravio.person.sequence;

import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * Setea la secuencia de los documentos de la persona
 * 
 * 
 */
public class DocumentPerson extends MaintenanceCommand {

	public static final String HQL_SDOCUMENTOPERSONA = "SELECT max(t.pk.sdocumentopersona) FROM com.torravio.hb.persistence.person.Tdocumentperson t "
			+ "WHERE t.pk.cpersona = :cpersona";

	/**
	 * ejecucion normal del comando
	 */
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		Table tabla = pDetail.findTableByName("TPERSONADOCUMENTOS");
		if (tabla == null) {
			return pDetail;
		}
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_SDOCUMENTOPERSONA);
		// Person of the last numbered record; consecutive records of the same person keep counting
		// in memory, so with a stored maximum of 2 they get 3 and 4.
		String lastCperson = null;
		Integer secuencia = null;
		for (Record rec : tabla.getRecords()) {
			Field fSdocPersona = rec.findFieldByName("SDOCUMENTOPERSONA");
			if (fSdocPersona != null) {
				if (fSdocPersona.getValue() == null
						|| !StringUtils.isNotBlank(fSdocPersona
								.getStringValue())) {
					Field fCpersona = rec.findFieldByName("CPERSONA");
					if (fCpersona != null && fCpersona.getValue() != null
							&& !StringUtils.isBlank(fCpersona.getStringValue())) {
						if (lastCperson == null
								|| !lastCperson.equals(fCpersona
										.getStringValue())) {
							utilHB.setInteger("cpersona",
									fCpersona.getIntegerValue());
                            utilHB.setReadonly(true);
							Object value = utilHB.getObject();
							// No stored documents gives a null maximum, so numbering starts at 1.
							secuencia = value == null ? 0 : (Integer) value;
						}
						rec.findFieldByName("SDOCUMENTOPERSONA").setValue(
								++secuencia);
						lastCperson = fCpersona.getStringValue();
					} else {
						// A blank CPERSONA ends processing at once, leaving later records
						// unnumbered.
						return pDetail;
					}
				}
			}
		}
		return pDetail;
	}

	/**
	 * ejecucion inversa
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
