/*
 * Numbers new rows of the TNATURALVEHICULOS table in the SVEHICULO field. When the table is
 * present, executeNormal skips records whose SVEHICULO already holds a non-empty value. For the
 * first record that needs a number, it fetches the person's current highest SVEHICULO once through
 * getMaxSequence. Each remaining unnumbered record then gets the next value from a local counter.
 * getMaxSequence is public and runs a read-only HQL max query with the given parameter map.
 * executeReverse does nothing.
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
 * ASIGNA SECUENCIAS A UNA TABLA VEHICULOS -TNATURALVEHICULOS-
 */
public class VehicleNatural extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;
	private static final String HQLSVEHICULO = ""
			+ "SELECT max(t.pk.svehiculo) "
			+ "FROM com.torravio.hb.persistence.person.natural.Tvehiclenatural t WHERE t.pk.cpersona = :cpersona";

    /**
     * {@inheritDoc}
     */
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla = pDetail.findTableByName("TNATURALVEHICULOS");
        // A request without vehicle rows passes through unchanged.
        if (tabla == null) {
            return pDetail;
        }
        Integer numero = 0;
        String sequencefieldname="SVEHICULO";
        for (Record rec : tabla.getRecords()) {
            // A value counts as empty when it is null or its string form is empty; anything else
            // is kept as sent.
            if (!(rec.findFieldByName(sequencefieldname).getValue() == null
                    || rec.findFieldByName(sequencefieldname).getValue().toString().equals(""))) {
                continue;
            }
            Field cpersona = rec.findFieldByName("CPERSONA");
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("cpersona", BeanManager.convertObject(cpersona.getValue(), Integer.class));
            // The query runs once, since after the first increment the counter is at least 1. With
            // a stored max of 2 and three new records, they get 3, 4 and 5.
            if (numero.intValue() == 0) {
            	numero=getMaxSequence(parameters);
            }
                rec.findFieldByName(sequencefieldname).setValue(++numero);
        }
        return pDetail;
    }

    /**
     * {@inheritDoc}
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
    	/**
    	 * Falls back to the zero constant when max() returns null, which happens when the person
    	 * has no vehicles stored.
    	 */
    	public Integer getMaxSequence(Map <String,Object>parameters)throws Exception{
    	Integer returnvalue=Constant.BD_ZERO_INTEGER;
               UtilHB utilHB = new UtilHB();
               utilHB.setSentence(HQLSVEHICULO);
               utilHB.setParametersValue(parameters);
               utilHB.setReadonly(true);
               Object secuencia = utilHB.getObject();
               if (secuencia != null) {
                   returnvalue = (Integer) secuencia;
               }
    	return returnvalue;
    }
}
