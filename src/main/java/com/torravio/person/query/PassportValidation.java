/*
 * Rejects passport identifications that contain anything other than word characters, whitespace,
 * hyphens and dots, throwing PER0099 for the first offending value. All the work happens in the
 * constructor. With tipo "CON" it checks each table's criteria; with "MAN" it checks each record's
 * fields; any other tipo checks nothing. Only identification type "PAS" is examined.
 */
package com.torravio.person.query;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

public class PassportValidation {

	public PassportValidation(Detail detail,String tipo) {

		for (Table tab : detail.getTables()){
			if(tipo.compareTo("CON")==0)
			{
				String cidentificacion = (String) BeanManager
				.convertObject(tab.findCriterionByName("CTIPOIDENTIFICACION").getValue(), String.class);
				if (cidentificacion != null && cidentificacion.compareTo("PAS")==0) {
					String identificacion = (String) BeanManager
							.convertObject(tab.findCriterionByName("IDENTIFICACION").getValue(), String.class);
					// The pattern uses *, so an empty identification passes.
					if (!identificacion.matches("[\\w\\s\\-\\.]*")) {
						throw new TorravioException("PER0099", "EL {0} NO ES UN PASAPORTE VALIDO",
								new Object[] { identificacion });
					}
				}
			}
			else if(tipo.compareTo("MAN")==0)
			{
				for(Record rec : tab.getRecords()){
					String cidentificacion = (String) BeanManager
					.convertObject(rec.findFieldByNameCreate("CTIPOIDENTIFICACION").getValue(), String.class);

					if (cidentificacion != null && cidentificacion.compareTo("PAS")==0) {
						String identificacion = (String) BeanManager
								.convertObject(rec.findFieldByNameCreate("IDENTIFICACION").getValue(), String.class);
						if (!identificacion.matches("[\\w\\s\\-\\.]*")) {
							throw new TorravioException("PER0099", "EL {0} NO ES UN PASAPORTE VALIDO",
									new Object[] { identificacion });
						}
					}
				}
			}
		
		
		}
		
	}
}
