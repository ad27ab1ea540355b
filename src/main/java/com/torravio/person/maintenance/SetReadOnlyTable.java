/*
 * Locks the table aliased tpersona1 as read-only when any of its records has a null
 * identification; otherwise the detail passes through unchanged.
 */
package com.torravio.person.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class SetReadOnlyTable extends MaintenanceCommand
{
    private static final long serialVersionUID = 1L;
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception
    {
        Table tperson = pDetail.findTableByAlias("tpersona1");
        
        if( tperson != null )
        {
            // Si algun registro no tiene identificacion, la tabla queda de solo lectura
            for (Record r : tperson.getRecords())
            {
                // The method returns at the first null identification and skips the remaining
                // records, since one missing value is enough to lock the table.
                String identificacion = (String) BeanManager.convertObject(r.findFieldByNameCreate(
                        "IDENTIFICACION").getValue(), String.class);
                if (identificacion == null) {
                    tperson.setReadonly(true);
                    return pDetail;
                }
            }
        }

        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }
}
