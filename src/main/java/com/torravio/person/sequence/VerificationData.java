/*
 * Assigns SPERSONAVERIFICADATOS sequence numbers to records of TPERSONAVERIFICACIONDATOS that
 * arrive without one, then adds a field named 493009 with value 1 to the detail. The highest
 * stored sequence for the first unnumbered record's CPERSONA is read once through a read-only HQL
 * query. Each unnumbered record then receives the next value from a local counter. When the table
 * is absent, the detail is returned unchanged and no field is added. executeReverse is a no-op.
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

public class VerificationData extends MaintenanceCommand {
    public static String hqlSPERSONAVERIFICADATOS = "SELECT max(t.pk.spersonaverificadatos) "
            + "FROM com.torravio.hb.persistence.person.Tdateverificationperson t WHERE t.pk.cpersona = :cpersona";
    /**
     * The stored max is taken only while this flag is true, and the flag turns false after the
     * first time. executeNormal does not reset it.
     */
    private boolean indi = true;

    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla = pDetail.findTableByName("TPERSONAVERIFICACIONDATOS");
        Integer numero = 0;
        String SPERSONAVERIFICADATOS = "SPERSONAVERIFICADATOS";
        if (tabla != null) {
            for (Record rec : tabla.getRecords()) {
                if ((rec.findFieldByName(SPERSONAVERIFICADATOS).getValue() != null && rec.findFieldByName(SPERSONAVERIFICADATOS).getStringValue().compareTo("") != 0)
                        || (rec.findFieldByName(SPERSONAVERIFICADATOS).getValue() != null && !rec.findFieldByName(SPERSONAVERIFICADATOS).getValue().toString()
                                .equals(""))) {
                    continue;
                }
                Field cpersona = rec.findFieldByName("CPERSONA");
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("cpersona", BeanManager.convertObject(cpersona.getValue(), Integer.class));
                // The query runs only while the counter is still zero. A person with a stored max
                // of 4 gets 5, 6 and so on for new records, and a null max leaves zero, so
                // numbering starts at 1.
                if (numero.intValue() == 0) {
                    UtilHB utilHB = new UtilHB();
                    utilHB.setSentence(hqlSPERSONAVERIFICADATOS);
                    utilHB.setParametersValue(parameters);
                    utilHB.setReadonly(true);
                    Object secuencia = utilHB.getObject();
                    if (secuencia != null && indi) {
                        numero = (Integer) secuencia;
                        indi = false;
                    }
                }
                rec.findFieldByName(SPERSONAVERIFICADATOS).setValue(++numero);
            }
            // Added once per call, after all records are numbered, and only when the table exists.
            pDetail.addField(new Field("493009", 1));
        }
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
