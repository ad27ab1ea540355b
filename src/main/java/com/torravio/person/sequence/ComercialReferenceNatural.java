/*
 * Numbers the SREFERENCIACOMERCIAL field of TNATURALREFERENCIASCOMERCIALES rows that have none,
 * continuing from the highest commercial reference stored for the person. When the table exists,
 * executeNormal reads the stored maximum once with the first unnumbered row's CPERSONA. It then
 * hands out consecutive numbers in table order. A missing table returns the detail unchanged, as
 * does executeReverse.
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

public class ComercialReferenceNatural extends MaintenanceCommand {

    public static String hqlSREFERENCIACOMERCIAL = "SELECT max(t.pk.sreferenciacomercial) "
            + "FROM com.torravio.hb.persistence.person.natural.Tcomercialreferencenatural t "
            + "WHERE t.pk.cpersona = :cpersona";

    /**
     * Turns false once a stored maximum is taken and stays false for the instance's life, so later
     * calls on the same instance ignore the query result and start at 1.
     */
    private boolean indi = true;
    private static final String SREFERENCIACOMERCIAL = "SREFERENCIACOMERCIAL";

    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla = pDetail.findTableByName("TNATURALREFERENCIASCOMERCIALES");
        Integer numero = 0;

        if (tabla != null) {
            for (Record rec : tabla.getRecords()) {
                // A null or empty SREFERENCIACOMERCIAL marks a row for numbering; rows already
                // numbered neither change nor move the counter.
                if (!((rec.findFieldByName(SREFERENCIACOMERCIAL).getValue() != null &&
                        rec.findFieldByName(SREFERENCIACOMERCIAL).getStringValue().compareTo("") != 0) ||
                        (rec.findFieldByName(SREFERENCIACOMERCIAL).getValue() != null &&
                        !rec.findFieldByName(SREFERENCIACOMERCIAL).getValue().toString().equals("")))) {
                    Field cpersona = rec.findFieldByName("CPERSONA");
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("cpersona",BeanManager.convertObject(cpersona.getValue(), Integer.class));

                    // Because the query runs only while the counter is zero, every unnumbered row
                    // is treated as the first row's person; a stored maximum of 2 with three new
                    // rows yields 3, 4 and 5.
                    if (numero == 0) {
                        UtilHB utilHB = new UtilHB();
                        utilHB.setSentence(hqlSREFERENCIACOMERCIAL);
                        utilHB.setParametersValue(parameters);
                        utilHB.setReadonly(true);

                        Object secuencia = utilHB.getObject();

                        if ((secuencia != null) && indi) {
                            numero = (Integer) secuencia;
                            indi = false;
                        }
                    }

                    numero++;
                    rec.findFieldByName(SREFERENCIACOMERCIAL).setValue(numero);
                }
            }
        }
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {

        return pDetail;
    }
}
