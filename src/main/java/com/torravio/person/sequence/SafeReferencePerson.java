/*
 * Assigns SREFERENCIASEGURO to each insurance reference record in TPERSONAREFERENCIASSEGUROS that
 * lacks one, continuing from the highest number stored for the person of the first record to fill.
 * Numbered records are skipped; the table must be present.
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

public class SafeReferencePerson extends MaintenanceCommand {

	public static String hqlSREFERENCIASEGURO = "SELECT max(t.pk.sreferenciaseguro) "
			+ "FROM com.torravio.hb.persistence.person.Tsafereferenceperson t "
			+ "WHERE t.pk.cpersona = :cpersona";
	/**
	 * Cleared once a stored maximum is adopted; afterwards this instance numbers from 1 without
	 * using the queried maximum.
	 */
	private boolean indi = true;

	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tabla = pDetail.findTableByName("TPERSONAREFERENCIASSEGUROS");
		Integer numero = 0;
		for (Record rec : tabla.getRecords()) {
			// Null or an empty string means the record still needs a number.
			if (((rec.findFieldByName("SREFERENCIASEGURO").getValue() != null && rec
					.findFieldByName("SREFERENCIASEGURO").getStringValue()
					.compareTo("") != 0))) {
				continue;
			}
			Field cpersona = rec.findFieldByName("CPERSONA");

			Object secuencia;
			Map<String,Object> parameters =new HashMap<String, Object>();
			parameters.put( "cpersona" , (Integer) BeanManager.convertObject(cpersona.getValue(), Integer.class));

			// Only the first unfilled record queries the maximum; example: a stored maximum of 2
			// gives new records 3, 4 and so on.
			if (numero == 0) {
				UtilHB utilHB=new UtilHB();
				utilHB.setSentence(hqlSREFERENCIASEGURO);
				utilHB.setParametersValue(parameters);
				utilHB.setReadonly(true);
				secuencia = (Object) utilHB.getObject();
				if (secuencia != null && indi) {
					numero = (Integer) secuencia;
					indi = false;
				}
			}
			numero++;
			rec.findFieldByName("SREFERENCIASEGURO").setValue(numero);
		}
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
