/*
 * Fills STRABAJO on TNATURALTRABAJO records that arrive with a null STRABAJO. For each such
 * record, it adds the record's position among the unnumbered records to the stored maximum
 * STRABAJO for that record's CPERSONA. getSequence reads that maximum with a read-only HQL query.
 * executeReverse returns the detail unchanged.
 */
package com.torravio.person.sequence;

import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class WorkNatural extends MaintenanceCommand {

    /**
     * coalesce makes a person with no rows yield 0 rather than null, so that person's first new
     * row gets 1.
     */
    private static final String HQL_SWORKNATURAL = "SELECT coalesce(max(t.pk.strabajo),0) "
            + "  FROM com.torravio.hb.persistence.person.natural.Tworknatural t "
            + " WHERE t.pk.cpersona = :cpersona";

    public Detail executeNormal(Detail detail) throws Exception {
        Table tabla = detail.findTableByName("TNATURALTRABAJO");
        if (tabla != null) {
            int num = 0;
            for (Record record : tabla.getRecords()) {
                Integer cpersona = record.findFieldByName("CPERSONA").getIntegerValue();
                if (record.findFieldByName("STRABAJO").getValue() == null) {
                    // num counts unnumbered records across the whole table, so a stored max of 3
                    // and two new rows give 4 and 5. The query runs again for every such record.
                    num++;
                    record.findFieldByName("STRABAJO").setValue(getSequence(cpersona) + num);
                }
            }
        }
        return detail;
    }

    public Integer getSequence(Integer cpersona) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_SWORKNATURAL);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setReadonly(true);
        return (Integer) utilHB.getObject();
    }

    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
