/*
 * Sequences a natural person's loan records: each TNATURALPRESTAMOS record with an empty SPRESTAMO
 * gets the next number after the highest sequence already stored. executeNormal only looks up the
 * table and passes it to detailTabla, which does the numbering. A missing table leaves the detail
 * unchanged, and so does the reverse step.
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

public class LoanNatural extends  MaintenanceCommand{

	public static String hqlsloannatural ="SELECT max(t.pk.sprestamo) FROM com.torravio.hb.persistence.person.natural.Tloannatural t WHERE t.pk.cpersona = :cpersona";

	/**
	 * Cleared after the first non-null stored maximum is used; while it is false, query results
	 * are not adopted.
	 */
	private boolean indi = true;
	private static final String SPRESTAMO="SPRESTAMO";

	/**
	 * Recorremos la tabla (TNATURALPRESTAMOS) para secuenciar
	 */
	public void detailTabla(Table tabla) throws Exception {
		Integer numero = 0;
        for (Record rec : tabla.getRecords()) {

           if((rec.findFieldByName(SPRESTAMO).getValue() == null || rec.findFieldByName(SPRESTAMO).getStringValue().compareTo("") == 0)
                && (rec.findFieldByName(SPRESTAMO).getValue() == null || rec.findFieldByName(SPRESTAMO).getValue().toString().equals(""))){

                Field cpersona = rec.findFieldByName("CPERSONA");

                Map<String, Object> parameters = new HashMap<String,Object>();

                parameters.put("cpersona", (Integer) BeanManager.convertObject(cpersona.getValue(), Integer.class));

                // The HQL maximum is read only for the first empty record, using that record's
                // CPERSONA; later records keep counting from numero.
                if (numero == 0) {
                    UtilHB utilHB = new UtilHB();
                    utilHB.setSentence(hqlsloannatural);
                    utilHB.setParametersValue(parameters);
                    utilHB.setReadonly(true);

                    Object secuencia = utilHB.getObject();
                    if (secuencia != null && indi) {
                            numero = (Integer) secuencia;
                            indi = false;
                            }
                }

                // Example: with a stored maximum of 7, two empty records get 8 and 9; a null
                // maximum leaves numero at 0, so the first record gets 1.
                numero++;
                rec.findFieldByName(SPRESTAMO).setValue(numero);
			}
        }
	}


	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

			Table tabla = pDetail.findTableByName("TNATURALPRESTAMOS");
			if(tabla!=null)
				detailTabla(tabla);
		return pDetail;

	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
