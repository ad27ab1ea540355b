/*
 * Sets CESTATUSPERSONA to "12" on the first TPERSONA record, depending on the Detail's NUEVO flag
 * and PERSON_SCORE; NUEVO "0" skips everything.
 */
package com.torravio.person.validate.ofac;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class PersonStatus extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	public Detail executeNormal(Detail pDetail) throws Exception {
		if (pDetail.findFieldByName("NUEVO").getStringValue().equalsIgnoreCase("0")) {
			return pDetail;
		}
		Table tperson = pDetail.findTableByName("TPERSONA");
		Integer score = (Integer) BeanManager.convertObject(pDetail.findFieldByName("PERSON_SCORE").getStringValue(),
		        Integer.class);
		Record recperson = null;
		if (tperson != null) {
			if (tperson.getRecords().iterator().hasNext()) {
				recperson = tperson.getRecords().iterator().next();

				// With NUEVO "1", a score below 75 keeps the status: 74 returns unchanged, while
				// 75 or more sets "12". Any NUEVO value other than "0" or "1" sets the status
				// whatever the score.
				if (pDetail.findFieldByName("NUEVO").getStringValue().equalsIgnoreCase("1")) {
					if (score < 75) {
						return pDetail;
					}
				}

				recperson.findFieldByName("CESTATUSPERSONA").setValue("12");
			}
		}

		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}
}
