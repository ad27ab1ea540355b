/*
 * Gives rows of TPERSONACONTINGENTES that lack SCONTINGENTEPERSONA the next numbers after the
 * highest one stored for the person. executeNormal requires the table to be present and queries
 * the stored maximum once for the first unnumbered row's CPERSONA. It then increments a local
 * counter for each unnumbered row in table order, and executeReverse returns the detail as given.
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

public class ContingentPerson extends MaintenanceCommand {
    public static String HQL_SCONTINGENTE =
            "SELECT max(t.pk.scontingentepersona) " +
            "FROM com.torravio.hb.persistence.person.Tcontingentperson t " +
            "WHERE t.pk.cpersona = :cpersona";
    /**
     * Package-visible flag, cleared when a stored maximum is adopted and never reset in this
     * class, so later calls on a reused instance count from 1.
     */
    boolean indi=true;
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla = pDetail.findTableByName("TPERSONACONTINGENTES");
        Integer secuencia=0;

        for (Record rec : tabla.getRecords()) {
            // A null or empty SCONTINGENTEPERSONA selects the row; existing values are kept and do
            // not move the counter.
            if (!((rec.findFieldByName("SCONTINGENTEPERSONA").getValue() != null &&
                    rec.findFieldByName("SCONTINGENTEPERSONA").getStringValue()
                       .compareTo("") != 0)||
                       (rec.findFieldByName("SCONTINGENTEPERSONA").getValue()!=null && !rec.findFieldByName("SCONTINGENTEPERSONA").getValue().toString().equals("")))) {
                Field cpersona = rec.findFieldByName("CPERSONA");
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("cpersona",(Integer) BeanManager.convertObject(cpersona.getValue(),Integer.class));

                // With a stored maximum of 0 or no stored rows, two new rows get 1 and 2; with a
                // stored maximum of 6 they get 7 and 8.
                if (secuencia == 0) {
                    UtilHB utilHB = new UtilHB();
                    utilHB.setSentence(HQL_SCONTINGENTE);
                    utilHB.setParametersValue(parameters);
                    utilHB.setReadonly(true);

                    Object secuenciaAux = utilHB.getObject();

                    if ((secuenciaAux!=null) && indi) {
                        secuencia = (Integer) secuenciaAux;
                        indi=false;
                    }
                }

                secuencia++;
                rec.findFieldByName("SCONTINGENTEPERSONA").setValue(secuencia);
            }
        }
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
