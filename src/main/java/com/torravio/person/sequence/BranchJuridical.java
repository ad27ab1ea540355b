/*
 * Assigns SJURIDICOSUCURSAL numbers to rows of TJURIDICOSUCURSALES that have none, continuing
 * after the highest number stored for the person. executeNormal reads the table without a null
 * check and fetches the stored maximum once for the first unnumbered row's CPERSONA. It then
 * increments a local counter for each unnumbered row, and executeReverse changes nothing.
 */
package com.torravio.person.sequence;

import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.HashMap;
import java.util.Map;

public class BranchJuridical extends MaintenanceCommand {

    public static String hqlSJURIDICOSUCURSAL = "SELECT max(t.pk.sjuridicosucursal) "
            + "FROM com.torravio.hb.persistence.person.juri.Tbranchjuridical t "
            + "WHERE t.pk.cpersona = :cpersona";

    /**
     * Cleared when a stored maximum is adopted and not restored in this class, so later calls on a
     * reused instance number from 1.
     */
    private boolean indi = true;

    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla = pDetail.findTableByName("TJURIDICOSUCURSALES");
        Integer numero = 0;

        for (Record rec : tabla.getRecords()) {
            // Unlike the sibling commands, this test looks only at getStringValue: a null or empty
            // string marks the row for numbering.
            if (!((rec.findFieldByName("SJURIDICOSUCURSAL").getStringValue() != null &&
                    rec.findFieldByName("SJURIDICOSUCURSAL").getStringValue()
                       .compareTo("") != 0))) {
                Field cpersona = rec.findFieldByName("CPERSONA");
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("cpersona",
                    BeanManager.convertObject(cpersona.getValue(),
                        Integer.class));

                // A stored maximum of 5 gives new branches 6, 7 and so on; with no stored branches
                // the count starts at 1.
                if (numero == 0) {
                    UtilHB utilHB = new UtilHB();
                    utilHB.setSentence(hqlSJURIDICOSUCURSAL);
                    utilHB.setParametersValue(parameters);
                    utilHB.setReadonly(true);

                    Object secuencia = utilHB.getObject();

                    if ((secuencia != null) && indi) {
                        numero = (Integer) secuencia;
                        indi = false;
                    }
                }

                numero++;
                rec.findFieldByName("SJURIDICOSUCURSAL").setValue(numero);
            }
        }
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
