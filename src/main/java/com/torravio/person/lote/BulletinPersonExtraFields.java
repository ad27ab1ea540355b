/*
 * Before later steps run, fills in a missing registration date on each record of the
 * TPERSONASBOLETINADAS table in the incoming detail by copying the record's FPROCESO value into
 * FREGISTRO. executeReverse returns the detail unchanged.
 */
package com.torravio.person.lote;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.apache.commons.lang.StringUtils;

public class BulletinPersonExtraFields extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table table = pDetail.findTableByName("TPERSONASBOLETINADAS");

        // A detail without this table passes through untouched.
        if (table == null) {
            return pDetail;
        }
        for (Record record : table.getRecords()) {
            Field fProceso = record.findFieldByName("FPROCESO");
            // Only records whose FPROCESO is present and not blank are changed; the others keep
            // FREGISTRO as it is.
            if (fProceso != null && fProceso.getValue() != null && !StringUtils.isBlank(fProceso.getStringValue())) {
                Field fRegistro = record.findFieldByName("FREGISTRO");
                // Sin fecha de registro se toma la fecha de proceso
                if (fRegistro == null || fRegistro.getValue() == null || StringUtils.isBlank(fRegistro.getStringValue())) {
                    // findFieldByNameCreate adds FREGISTRO when the record lacks it. A non-blank
                    // existing value is never overwritten.
                    record.findFieldByNameCreate("FREGISTRO").setValue(fProceso.getValue());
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
