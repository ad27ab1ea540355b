/*
 * Numbers income and expense records that arrive without SINGRESOEGRESO, counting separately for
 * each pair of person and INGRESOEGRESO value. When any table with alias tactivos1, tpasivos1,
 * tingresos1 or tegresos1 is present, each of those is numbered and the table named
 * TNATURALINGRESOSEGRESOS is ignored. The named table is used only when none of the aliased tables
 * are present, and the reverse step does nothing.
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
 * 
 * Secuencia de los Ingresos y Egresos por Persona Natural
 * 
 * 
 */
public class ExpendituresRevenuesNatural extends MaintenanceCommand {

	public static final String HQL_SINGRESOEGRESO = "SELECT max(t.pk.singresoegreso) "
			+ "FROM com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t "
			+ "WHERE t.pk.cpersona = :cpersona AND t.pk.ingresoegreso = :ingresoegreso";

	/**
	 * executeNormal
	 * 
	 * 
	 * Secuencia para los ingresos y egresos 
	 * 
	 */
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tabla = pDetail.findTableByName("TNATURALINGRESOSEGRESOS");
		Table tabla1 = pDetail.findTableByAlias("tactivos1");
		Table tabla2 = pDetail.findTableByAlias("tpasivos1");
		Table tabla3 = pDetail.findTableByAlias("tingresos1");
		Table tabla4 = pDetail.findTableByAlias("tegresos1");
		
		// Set as soon as one aliased table is found, so the named table is numbered only when all
		// four are absent.
		boolean alias = false;
		if (tabla1!=null){alias = true; setSecuence(tabla1);}
		if (tabla2!=null){alias = true; setSecuence(tabla2);}
		if (tabla3!=null){alias = true; setSecuence(tabla3);}
		if (tabla4!=null){alias = true; setSecuence(tabla4);}
		if (tabla!=null && !alias) setSecuence(tabla);
		
		return pDetail;
	}

	/**
	 * Asigna la secuencia a los registros de la tabla que no la tienen
	 * 
	 * @param tabla
	 * @throws Exception
	 */
	
	private void setSecuence(Table tabla)throws Exception{
		// Next number already given per person and type, so the database is read once per key; the
		// map is built per call, so counters are not shared between tables.
		Map<String, Integer> numeros = new HashMap<String, Integer>();

			for (Record rec : tabla.getRecords()) {
				if (rec.findFieldByName("SINGRESOEGRESO").getValue() == null
						|| rec.findFieldByName("SINGRESOEGRESO")
								.getStringValue().compareTo("") == 0) {
					Field cpersona = rec.findFieldByName("CPERSONA");
					Field ingresoegreso = rec.findFieldByName("INGRESOEGRESO");
					Map<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("cpersona", BeanManager.convertObject(
							cpersona.getValue(), Integer.class));
					parameters.put("ingresoegreso", BeanManager.convertObject(
							ingresoegreso.getValue(), String.class));
					// Joins the converted person and type with a bar, so each pair keeps its own
					// counter.
					String clave = parameters.get("cpersona") + "|" + parameters.get("ingresoegreso");
					Integer numero = numeros.get(clave);
					if (numero == null) {
						numero = 0;
						UtilHB utilHB = new UtilHB();
						utilHB.setSentence(ExpendituresRevenuesNatural.HQL_SINGRESOEGRESO);
						utilHB.setParametersValue(parameters);
                        utilHB.setReadonly(true);
						Object secuencia = utilHB.getObject();
						// With a stored maximum of 3 for a key, its new records get 4, 5 and so
						// on; a key with no stored rows starts at 1.
						if(secuencia != null )numero= (Integer) secuencia; 
					}
					numero++;
					numeros.put(clave, numero);
					rec.findFieldByName("SINGRESOEGRESO").setValue(numero);
				}
			}
	}
	
	
	/**
	 * executeReverse
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
