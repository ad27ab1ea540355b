/*
 * Fills SRENTAFIJA on TNATURALRENTAFIJA rows lacking it with consecutive numbers above the largest
 * SRENTAFIJA stored for the person. executeNormal walks the rows and asks getMaxSequence for the
 * stored maximum once, using the CPERSONA of the first unnumbered row. The counter is local, so
 * each call starts from a fresh query.
 */
package com.torravio.person.sequence;

import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.HashMap;
import java.util.Map;

public class AssignRentNatural extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	private static final String TNATURALRENTAFIJA = "TNATURALRENTAFIJA";

	private static final String HQL_SRENTANATURAL = "SELECT max(t.pk.srentafija) "
			+ "FROM com.torravio.hb.persistence.person.natural.Tassignrentnatural t "
			+ "WHERE t.pk.cpersona = :cpersona";

	private static final String SRENTAFIJA = "SRENTAFIJA";

	private static final String CPERSONA = "CPERSONA";

	public Detail executeNormal(Detail pDetail) throws Exception {
		// The table is used without a null check, so the detail must contain it.
		Table tabla = pDetail.findTableByName(TNATURALRENTAFIJA);
		Integer numero = 0;

		for (Record rec : tabla.getRecords()) {
			// Only rows with a null or empty SRENTAFIJA are numbered.
			if (!(rec.findFieldByName(SRENTAFIJA).getValue() != null &&
                    !rec.findFieldByName(SRENTAFIJA).getValue().toString().equals(""))) {

				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("cpersona",rec.findFieldByName(CPERSONA).getIntegerValue());

				// With a stored maximum of 7, two new rows receive 8 and 9.
				if (numero == 0) {
					numero = getMaxSequence(parameters);
				}

				numero++;
				rec.findFieldByName(SRENTAFIJA).setValue(numero);
			}
		}
		return pDetail;

	}

	public Detail executeReverse(Detail pDetail) throws Exception {

		return pDetail;
	}

	/**
	 * Runs the read-only max query and returns its result, or Constant.BD_ZERO_INTEGER when the
	 * person has no stored rows.
	 */
	private Integer getMaxSequence(Map<String, Object> parameters)
	throws Exception {
		Integer returnvalue = Constant.BD_ZERO_INTEGER;

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_SRENTANATURAL);
		utilHB.setParametersValue(parameters);
		utilHB.setReadonly(true);

		Object secuencia = utilHB.getObject();

		if (secuencia != null) {
			returnvalue = (Integer) secuencia;
		}

		return returnvalue;
	}
}
