/*
 * Numbers the NUMERODIRECCION field of address rows that arrive without one, starting above the
 * highest address number already stored for the person. executeNormal passes every table named
 * TPERSONADIRECCIONES to setNumberAddress, which other commands also call directly on any address
 * table. The counter and flag live in fields and are reset at the start of each setNumberAddress
 * call, so each table is numbered on its own.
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

public class AddressPersonSecuence extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

    public static final String HQL_DIRECCIONES = "SELECT max(t.pk.numerodireccion) "
            + "FROM Taddressperson t "
            + "WHERE t.pk.cpersona = :cpersona";

    /**
     * indi and numero hold the running state of a single setNumberAddress call.
     */
    private boolean indi = true;
    private Integer numero = 0;    

    public Detail executeNormal(Detail pDetail) throws Exception {
    	
		for (Table table : pDetail.getTables()) {
			if (table.getName().compareTo("TPERSONADIRECCIONES") == 0) {
				setNumberAddress(table);
			}
		}
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {

        return pDetail;
    }
    
    public void setNumberAddress(Table table) throws Exception {
		// Resetting here makes each table start from the database maximum instead of continuing
		// the previous table's count.
		numero = 0;
		indi = true;

		for (Record rec : table.getRecords()) {

			// Rows whose NUMERODIRECCION is null or empty text are numbered; filled rows are left
			// alone.
			if (!(rec.findFieldByName("NUMERODIRECCION").getValue() != null && !rec
					.findFieldByName("NUMERODIRECCION").getStringValue()
					.equals(""))) {
				Field cpersona = rec.findFieldByName("CPERSONA");

				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("cpersona", BeanManager.convertObject(
						cpersona.getValue(), Integer.class));

				// Only the first unnumbered row triggers the query, so later rows take the next
				// numbers under that row's CPERSONA: a stored maximum of 2 plus two new rows gives
				// 3 and 4, and no stored rows gives 1 and 2.
				if (numero == 0) {
					UtilHB utilHB = new UtilHB();
					utilHB.setSentence(HQL_DIRECCIONES);
					utilHB.setParametersValue(parameters);
					utilHB.setReadonly(true);

					Object secuencia = utilHB.getObject();

					if ((secuencia != null) && indi) {
						numero = (Integer) secuencia;
						indi = false;
					}
				}

				numero++;
				rec.findFieldByName("NUMERODIRECCION").setValue(numero);

			}
		}
	}
}
