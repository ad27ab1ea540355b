/*
 * Assigns the SACTIVO sequence to each row of the TNATURALOTROSACTIVOS table that arrives without
 * one, continuing from the highest SACTIVO already stored for the person. executeNormal reads that
 * maximum once, through a read-only HQL query keyed by the first unnumbered row's CPERSONA. It
 * then increments a local counter for every unnumbered row in table order, and executeReverse
 * leaves the detail unchanged.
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

public class ActiveOtherreNatural extends MaintenanceCommand {

    /**
     * HQL returning the current maximum SACTIVO for one person, or null when that person has no
     * stored rows.
     */
    public static String hqlotrosnaturales = "SELECT max(t.pk.sactivo) "
            + "FROM com.torravio.hb.persistence.person.natural.Tactiveotherrenatural t "
            + "WHERE t.pk.cpersona= :cpersona";

    /**
     * Starts true and is set false once a stored maximum is adopted; nothing in this class sets it
     * back, so later calls on a reused instance ignore the query result and count from 1.
     */
    private boolean indi = true;

    private String sactivo = "SACTIVO";

    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla = pDetail.findTableByName("TNATURALOTROSACTIVOS");

        if (tabla == null) {
            return pDetail;
        }

        Integer numero = 0;

        for (Record rec : tabla.getRecords()) {
            // A row is numbered only when SACTIVO is null or its text is empty; rows that already
            // carry a value keep it and do not advance the counter.
            if (!((rec.findFieldByName(sactivo).getValue() != null &&
                    rec.findFieldByName(sactivo).getStringValue()
                       .compareTo("") != 0) ||
                    (rec.findFieldByName(sactivo).getValue() != null &&
                    !rec.findFieldByName(sactivo).getValue().toString().equals("")))) {
                Field cpersona = rec.findFieldByName("CPERSONA");
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("cpersona",
                    (Integer) BeanManager.convertObject(cpersona.getValue(),
                        Integer.class));

                // The query runs only while the counter is still zero, so every later row reuses
                // the first row's person; a stored maximum of 4 and three new rows gives 5, 6 and
                // 7, and no stored rows gives 1, 2 and 3.
                if (numero == 0) {
                    UtilHB utilHB = new UtilHB();
                    utilHB.setSentence(hqlotrosnaturales);
                    utilHB.setParametersValue(parameters);
                    utilHB.setReadonly(true);

                    Object secuencia = utilHB.getObject();

                    if ((secuencia != null) && indi) {
                        numero = (Integer) secuencia;
                        indi = false;
                    }
                }

                numero++;
                rec.findFieldByName(sactivo).setValue(numero);
            }
        }
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
