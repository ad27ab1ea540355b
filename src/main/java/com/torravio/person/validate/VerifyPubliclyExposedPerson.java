/*
 * For each record in the table named by the command parameter, looks up the record's
 * IDENTIFICACION in public exposure data. On a match, it marks the person's current additional
 * natural info as holding public office. A missing table, no match or no additional info row
 * leaves data unchanged, and the flag is never cleared here.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tpublicexpositionperson;
import com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural;
import com.torravio.hb.persistence.person.natural.TadditionalinformationnaturalKey;
import com.torravio.person.helper.PersonHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class VerifyPubliclyExposedPerson extends MaintenanceCommand {
    private static final long serialVersionUID = 1L;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
		Table t=pDetail.findTableByName(getParameter());
		Tpublicexpositionperson publicexposition=null;
        if(t!=null){
            for(Record r:t.getRecords()){
			    // A new PersonHelper is built for each record, and the lookup runs once per
			    // identification.
			    publicexposition=new PersonHelper().consultaExpPublica(r.findFieldByNameCreate("IDENTIFICACION").getStringValue());
                if(publicexposition!=null){
				    // CPERSONA is read as a string and converted to Integer; with the default
				    // expiry timestamp it keys the current additional info row.
				    TadditionalinformationnaturalKey additionalKey = new TadditionalinformationnaturalKey((Integer) BeanManager.convertObject(r.findFieldByNameCreate("CPERSONA").getStringValue(), Integer.class),ApplicationDates.getDefaultExpiryTimestamp());
				    Tadditionalinformationnatural additional = (Tadditionalinformationnatural) Helper.getBean(Tadditionalinformationnatural.class, additionalKey);
				    // Persons without a current additional natural info row are skipped silently.
				    if(additional!=null){
				    additional.setOcupacargopublico("1");
				    Helper.update(additional);
				    }
                }
            }
        }
		return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
	return pDetail;
    }
}
