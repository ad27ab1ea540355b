/*
 * Assigns SJURIDICOPRODUCTO to each product record of a legal person in TJURIDICOPRODUCTOS that
 * has none, continuing after the highest number stored for that person. The table must be present
 * in the request.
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
 * @see el comando coloca la secuencia de productos para las personas
 *      juridicas
 */
public class ProductJuridical extends MaintenanceCommand {
	static public String hqlSJURIDICOPRODUCTO="SELECT max(t.pk.sjuridicoproducto) "
	+"FROM com.torravio.hb.persistence.person.juri.Tproductjuridical t "
	+"WHERE t.pk.cpersona = :cpersona";

	private static final long serialVersionUID = 1L;

	/**
	 * @param pDetail
	 *            Objeto DTO
	 * @return Objeto DTO con los cambios necesarios
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tabla = pDetail.findTableByName("TJURIDICOPRODUCTOS");
		Integer numero = 0;
		String Sjuridicoproducto = "SJURIDICOPRODUCTO";
		for (Record rec : tabla.getRecords()) {
			// Records whose value is neither null nor an empty string keep their number.
			if ((rec.findFieldByName(Sjuridicoproducto).getValue() != null && rec
					.findFieldByName(Sjuridicoproducto).getStringValue()
					.compareTo("") != 0)
					|| (rec.findFieldByName(Sjuridicoproducto).getValue() != null && !rec
							.findFieldByName(Sjuridicoproducto).getValue()
							.toString().equals(""))) {
				continue;
			}
			Field cpersona = rec.findFieldByName("CPERSONA");
			Object secuencia;
			Map<String,Object> parameters =new HashMap<String, Object>();
			parameters.put( "cpersona"    , BeanManager.convertObject(cpersona.getValue(),Integer.class));
			// Only the first unnumbered record triggers the query, with its own CPERSONA; every
			// later one reuses the running counter, so all records are numbered as one series.
			if (numero == 0) {
				UtilHB utilHB=new UtilHB();
				utilHB.setSentence(hqlSJURIDICOPRODUCTO);
				utilHB.setParametersValue(parameters);
				utilHB.setReadonly(true);
				secuencia = (Object) utilHB.getObject();
				// No stored rows gives null, so the counter stays 0 and the first record gets 1; a
				// stored maximum of 7 gives 8, 9 and so on.
				if (secuencia != null) {
					numero = (Integer) secuencia;
				}
			}
			numero++;
			rec.findFieldByName(Sjuridicoproducto).setValue(numero);
		}

		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
