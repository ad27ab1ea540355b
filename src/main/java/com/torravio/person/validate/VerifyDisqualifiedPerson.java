/*
 * Checks each record of the table named by this command's parameter. It looks up the record's
 * IDENTIFICACION among bulletin-listed persons through PersonHelper and stops with PER021 at the
 * first match on control list INHBLT. A missing table passes unchecked.
 */
package com.torravio.person.validate;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tbulletinperson;
import com.torravio.person.helper.PersonHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class VerifyDisqualifiedPerson extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    public Detail executeNormal(Detail pDetail) throws Exception {
        Table t = pDetail.findTableByName(this.getParameter());
        Tbulletinperson involvedPerson=null;
            
        if (t != null) {
            for (Record r : t.getRecords()) {
                involvedPerson = new PersonHelper().consultaPerBoletinadas(r.findFieldByNameCreate("IDENTIFICACION").getStringValue());
                if(involvedPerson!=null)
                {
                    // A listing under any other control list lets the record pass, and the loop
                    // continues with the next identification.
                    if(involvedPerson.getPk().getClistacontrol().compareTo("INHBLT")==0)
                    {
                        throw new TorravioException("PER021","CLIENTE SE ENCUENTRA INHABILITADO");
                    }
                }
            }             
        }
        return pDetail;      
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
