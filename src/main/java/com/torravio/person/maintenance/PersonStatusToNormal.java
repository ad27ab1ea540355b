/*
 * Sets the status of the person's current Tperson row (fhasta equals the default expiry timestamp)
 * to "1" and saves it. Nothing is done when the CPERSONA field, its value or the row is missing.
 * The reverse step returns the Detail unchanged.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class PersonStatusToNormal extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;

	public Detail executeNormal(Detail pDetail) throws Exception {
		Tperson tpersona = null;
		Field f_cperson = pDetail.findFieldByName("CPERSONA");
		if (f_cperson!=null && f_cperson.getIntegerValue() !=null){
			TpersonKey aKey=new TpersonKey(f_cperson.getIntegerValue(), ApplicationDates.getDefaultExpiryTimestamp());
			tpersona = (Tperson) Helper.getSession().get(Tperson.class, aKey);
			// Only an existing current row is changed; no row is ever created here.
			if (tpersona!=null){
				tpersona.setCestatuspersona("1");
				Helper.saveOrUpdate(tpersona);
			}	
		}
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}

}
