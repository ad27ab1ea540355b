/*
 * Numbers the person's documents in TPERSONADOCUMENTOS. Each record lacking SDOCUMENTOPERSONA
 * receives the next value after the highest one stored, and the same value is written to
 * NUMERODOCUMENTO. The stored maximum is read once, for the CPERSONA of the first record that
 * needs a number.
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
 * Genera la secuencia y el número de los documentos de la persona
 *
 */


public class MercantileDocumentPerson extends MaintenanceCommand {

	public static String HQL_SDOCUMENTOPERSONA ="SELECT max(t.pk.sdocumentopersona) FROM com.torravio.hb.persistence.person.Tdocumentperson t WHERE t.pk.cpersona = :cpersona";
	
	/**
	 * Once a stored maximum has been adopted, this flag is false and later query results on this
	 * instance are ignored.
	 */
	boolean indi = true;
	private static final String SDOCUMENTOPERSONA="SDOCUMENTOPERSONA";
	private static final String NUMERODOCUMENTO="NUMERODOCUMENTO";
			

	@SuppressWarnings("unused")
	public Detail executeNormal(Detail pDetail) throws Exception {		
		
    	Table tabla = pDetail.findTableByName("TPERSONADOCUMENTOS");
		
		Integer numero = 0;
		
		for (Record rec : tabla.getRecords()) {

			// A null or empty SDOCUMENTOPERSONA marks the record for numbering.
			if(rec.findFieldByName(SDOCUMENTOPERSONA).getValue() == null || rec.findFieldByName(SDOCUMENTOPERSONA).getStringValue().compareTo("") == 0){
				
				Field cpersona = rec.findFieldByName("CPERSONA");

				Map<String, Object> parameters = new HashMap<String,Object>();

				parameters.put("cpersona", (Integer) BeanManager.convertObject(cpersona.getValue(), Integer.class));

				if (numero == 0) {
					UtilHB utilHB = new UtilHB();
					utilHB.setSentence(HQL_SDOCUMENTOPERSONA);
					utilHB.setParametersValue(parameters);
					utilHB.setReadonly(true);

					Object secuencia = utilHB.getObject();
					if (secuencia != null && indi) {
						numero = (Integer) secuencia;
						indi = false;
					}
				}
				numero++;
				rec.findFieldByName(SDOCUMENTOPERSONA).setValue(numero);
				// The document number mirrors the sequence; for example, a stored maximum of 3
				// gives the next new document 4 in both fields.
				rec.findFieldByName(NUMERODOCUMENTO).setValue(numero);
				
			}
        }
		
		return pDetail;
		
		
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
			return pDetail;
	}

}
