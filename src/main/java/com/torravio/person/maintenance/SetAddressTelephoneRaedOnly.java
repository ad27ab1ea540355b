/*
 * Marks the detail's tables aliased DETALLEDIR and DIRECCION as read-only in the normal direction,
 * leaving everything else in the detail as it was.
 */
package com.torravio.person.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class SetAddressTelephoneRaedOnly extends MaintenanceCommand
{

    public Detail executeNormal(Detail detail) throws Exception
    {
        Table table = detail.findTableByAlias("DETALLEDIR");
        if (table != null)
        {
            table.setReadonly(true);
        }
        // The same local is reused for the second lookup, and each alias is checked for null on
        // its own, so a detail holding only one of the two tables still gets that one locked.
        table = detail.findTableByAlias("DIRECCION");
        if (table != null)
        {
            table.setReadonly(true);
        }
        return detail;

    }

    public Detail executeReverse(Detail detail) throws Exception
    {
        return null;
    }

}
