/*
 * Numbers new real-estate records in TNATURALINMUEBLES: each record whose SINMUEBLE is null or
 * empty gets the next value after the highest one stored. The maximum is read through
 * getMaxSequence once, using the CPERSONA of the first new record. Later new records continue from
 * it in memory, and the reverse step returns the detail unchanged.
 */
package com.torravio.person.sequence;

import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Secuencia de los inmuebles de la persona natural
 */
public class EstateNatural extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;
    
    public static final String HQLSESTADO = "SELECT max(t.pk.sinmueble) "
            + "FROM com.torravio.hb.persistence.person.natural.Testatenatural t "
            + "WHERE t.pk.cpersona = :cpersona";

    /**
     * executeNormal
     */
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        String sequencefield = "SINMUEBLE";
        Table tabla = pDetail.findTableByName("TNATURALINMUEBLES");
        if (tabla == null) {
            return pDetail;
        }
        Integer numero = 0;
        for (Record rec : tabla.getRecords()) {
            // Records that already carry a non-empty sequence are skipped and do not move the
            // counter.
            if (rec.findFieldByName(sequencefield).getValue() != null
                    && !rec.findFieldByName(sequencefield).getValue().toString()
                            .equals("")) {
                continue;
            }
            Field cpersona = rec.findFieldByName("CPERSONA");
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("cpersona", BeanManager.convertObject(
                    cpersona.getValue(), Integer.class));
            // After the first increment the counter is at least 1, so this query runs only once
            // per call; a stored maximum of 2 gives new records 3, 4 and so on.
            if (numero.intValue() == 0) {
                numero = getMaxSequence(parameters);
            }
            numero++;
            rec.findFieldByName(sequencefield).setValue(
                    numero);

        }
        return pDetail;
    }

    /**
     * executeReverse
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
    
    /**
     * Runs HQLSESTADO with the given person parameter and returns the stored maximum, or the zero
     * constant when the person has no real estate, which makes numbering start at 1.
     */
    private Integer getMaxSequence(Map<String, Object> parameters) throws Exception {
        Integer returnvalue = Constant.BD_ZERO_INTEGER;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(EstateNatural.HQLSESTADO);
        utilHB.setParametersValue(parameters);
        utilHB.setReadonly(true);
        Object secuencia = utilHB.getObject();
        if (secuencia != null) {
            returnvalue = (Integer) secuencia;
        }
        return returnvalue;
    }

}
