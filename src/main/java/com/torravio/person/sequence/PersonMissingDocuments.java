/*
 * Numbers the records of TPERSONADOCUMENTOSFALTANTES whose SDOCUMENTOFALTANTE is empty. Numbering
 * continues after the highest missing-document sequence stored for the CPERSONA of the first such
 * record. A read-only HQL query run once per execution supplies that maximum, and the reverse step
 * returns the detail unchanged.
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

/**
 * Genera la secuencia de los documentos faltantes de la persona
 */
public class PersonMissingDocuments extends MaintenanceCommand {

    /**
     * Unlike the query in MissingDocumentsIncome, this one has no fhasta filter, so every stored
     * row of the person counts toward the maximum.
     */
    private static String HQL_SDOCUMENTOSFALTANTES = "SELECT max(t.pk.sdocumentofaltante) FROM com.torravio.hb.persistence.person.Tfaildocumentperson t WHERE t.pk.cpersona = :cpersona";
    /**
     * Set to false after the first non-null maximum is adopted; while it is false, the query
     * result is ignored.
     */
    boolean indi = true;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla = pDetail.findTableByName("TPERSONADOCUMENTOSFALTANTES");

        Integer numero = 0;

        for (Record rec : tabla.getRecords()) {

            // Blankness is judged on the string value: null or empty means the record needs a
            // number.
            if ((rec.findFieldByName("SDOCUMENTOFALTANTE").getStringValue() == null || rec.findFieldByName("SDOCUMENTOFALTANTE").getStringValue().compareTo("") == 0) 
                    && (rec.findFieldByName("SDOCUMENTOFALTANTE").getStringValue() == null || rec.findFieldByName("SDOCUMENTOFALTANTE").getStringValue().toString().equals(""))) {

                Field cpersona = rec.findFieldByName("CPERSONA");
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("cpersona", (Integer) BeanManager.convertObject(cpersona.getValue(), Integer.class));

                if (numero == 0) {
                    UtilHB utilHB = new UtilHB();
                    utilHB.setSentence(HQL_SDOCUMENTOSFALTANTES);
                    utilHB.setParametersValue(parameters);
                    utilHB.setReadonly(true);

                    Object secuencia = utilHB.getObject();
                    if (secuencia != null && indi) {
                        numero = (Integer) secuencia;
                        indi = false;
                    }
                }
                // Example: a stored maximum of 2 gives the first two blank records 3 and 4;
                // without stored rows, numbering begins at 1.
                numero++;

                rec.findFieldByName("SDOCUMENTOFALTANTE").setValue(numero);
            }
        }
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
