/*
 * Numbers new personal references: each record of TPERSONAREFERENCIASPERSONALES without an
 * SREFERENCIAPERSONAL gets the next number after the highest one stored for the person, and
 * records already numbered keep theirs. When the table is absent the request is returned
 * unchanged.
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
 * @see el comando coloca la secuencia de referencia personales para las
 *      personas naturales
 */
public class PersonalReferenceNatural extends MaintenanceCommand {
    static public String hqlSREFERENCIAPERSONAL="SELECT max(t.pk.sreferenciapersonal) "
            +"FROM com.torravio.hb.persistence.person.Tpersonalreferenceperson t "
            +"WHERE t.pk.cpersona = :cpersona";
    /**
     * Instance state: cleared once a stored maximum has been adopted, and while false a queried
     * maximum is not used, so numbering starts again from 1.
     */
    public boolean indi = true;

    /**
     * @param pDetail
     *            Objeto DTO
     * @return Objeto DTO con los cambios necesarios
     */
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla = pDetail.findTableByName("TPERSONAREFERENCIASPERSONALES");
        Integer numero = 0;
        if (tabla!= null){
        for (Record rec : tabla.getRecords()) {
            // A value counts as present unless it is null or an empty string.
            if (((rec.findFieldByName("SREFERENCIAPERSONAL").getValue() != null
                    && rec.findFieldByName("SREFERENCIAPERSONAL").getStringValue().compareTo("") !=0)
                    || (rec.findFieldByName("SREFERENCIAPERSONAL").getValue() != null
                            && !rec.findFieldByName("SREFERENCIAPERSONAL").getValue().toString().equals("")))) {
                continue;
            }
            Field cpersona = rec.findFieldByName("CPERSONA");
            Object secuencia;
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("cpersona", BeanManager.convertObject(cpersona.getValue(), Integer.class));
            // The maximum is read only for the first record to number, using that record's
            // CPERSONA; later records continue from it. Example: a stored maximum of 3 and two
            // unnumbered records give 4 and 5; with no stored rows they get 1 and 2.
            if (numero == 0) {
                UtilHB utilHB = new UtilHB();
                utilHB.setSentence(hqlSREFERENCIAPERSONAL);
                utilHB.setParametersValue(parameters);
                utilHB.setReadonly(true);
                secuencia = (Object) utilHB.getObject();
                if (secuencia != null && indi) {
                    numero = (Integer) secuencia;
                    indi = false;
                }
            }
            numero++;
            rec.findFieldByName("SREFERENCIAPERSONAL").setValue(numero); 
        }
        }
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
