/*
 * Fills empty IDENTIFICACION fields in the detail's tables with a CPERSONA value. It runs as the
 * normal step of a maintenance command whose reversal does nothing.
 */
package com.torravio.person.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Completa la primera IDENTIFICACION vacia de cada tabla con el CPERSONA del primer registro encontrado sin
 * identificacion.
 */
public class InsertIdentifyingEconomicGroups extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        this.setIdentificacion(pDetail);
        return pDetail;

    }

    /**
     * break leaves only the inner loop, so at most one record per table is changed, and records
     * without the field are skipped. id is captured once, from the first qualifying record's
     * CPERSONA, and is then reused for later tables, so every filled field receives that same
     * value.
     */
    public void setIdentificacion(Detail pDetail) throws Exception {
        Object id = "";
        for (Table t : pDetail.getTables()) {
            for (Record r : t.getRecords()) {
                Field f = r.findFieldByName("IDENTIFICACION");
                if (f != null && f.getValue() == null) {
                    if (id.toString().compareTo("") == 0) {
                        id = r.findFieldByName("CPERSONA").getValue();
                    }
                    f.setValue(id);
                    break;
                }
            }
        }
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
