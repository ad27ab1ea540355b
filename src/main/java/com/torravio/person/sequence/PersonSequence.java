/*
 * Assigns a person code from a database sequence to every CPERSONA field left empty in any table
 * of the request, so all new rows in one request share one identifier.
 */
package com.torravio.person.sequence;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class PersonSequence extends MaintenanceCommand {

    /**
     * Constructor de la clase
     */
    public PersonSequence() {

    }

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        setCpersonInTable(pDetail);
        return pDetail;
    }

    public void setCpersonInTable(Detail pDetail) throws Exception {
        Integer cpersona = null;
        for (Table t : pDetail.getTables()) {
            for (Record r : t.getRecords()) {
                Field f = r.findFieldByName("CPERSONA");
                if (f != null && f.getValue() == null) {
                    // The sequence is read only when the first empty field is found, so a request
                    // with no empty CPERSONA consumes no sequence value.
                    if (cpersona == null) {
                        cpersona = Helper.nextValue("SPERSONAID");
                    }
                    // Falls back to 1 if the sequence yields null.
                    f.setValue(cpersona != null ? cpersona : 1);
                }
            }
        }
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
