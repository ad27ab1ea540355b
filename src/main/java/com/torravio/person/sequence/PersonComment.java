/*
 * Assigns SCOMENTARIO sequence numbers to comment records in TPERSONACOMENTARIOS that lack one.
 * Numbering continues from the highest comment sequence stored for the person of the first such
 * record. When the table is present, the detail also receives a field named 493009 with value 1.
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

public class PersonComment extends MaintenanceCommand {

	public static String hqlSCOMENTARIO ="SELECT max(t.pk.scomentario) FROM Tcommentperson t WHERE t.pk.cpersona = :cpersona"; 
	
	/**
	 * Cleared after the first non-null maximum is adopted; while it is false, later query results
	 * are ignored.
	 */
	private boolean indi = true;

	public Detail executeNormal(Detail pDetail) throws Exception {

		Table tabla = pDetail.findTableByName("TPERSONACOMENTARIOS");
		Integer numero = 0;
    	if(tabla!=null) {
    		for (Record rec : tabla.getRecords()) {
	    		Field scomentario= rec.findFieldByNameCreate("SCOMENTARIO");
	    		if((scomentario.getValue() == null || scomentario.getStringValue().compareTo("") == 0)
	    		&& (scomentario.getValue() == null || scomentario.getValue().toString().equals(""))) {
	    		Field cpersona = rec.findFieldByName("CPERSONA");
	            Map<String, Object> parameters = new HashMap<String,Object>();
	            parameters.put("cpersona", BeanManager.convertObject(cpersona.getValue(), Integer.class));
	            // The HQL maximum is fetched once, for the first blank record; later blank records
	            // carry on from numero.
	            if (numero == 0) {
	                UtilHB utilHB = new UtilHB();
	                utilHB.setSentence(hqlSCOMENTARIO);
	                utilHB.setParametersValue(parameters);
	                utilHB.setReadonly(true);
	                Object secuencia = utilHB.getObject();
	                if (secuencia !=null && indi) {
	                    numero= (Integer)secuencia;
	                    indi= false;
	                }
	            }
	            // Example: a stored maximum of 10 numbers two new comments 11 and 12; with no
	            // stored rows, the first gets 1.
	            numero++;
	            rec.findFieldByName("SCOMENTARIO").setValue(numero);
        	}
        }
        // Added once per run, after the loop, and only when the table exists.
        pDetail.addField(new Field("493009",1));
            }
        return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
