/*
 * Fills in the card sequence SNATURALTARJETA for each record of TNATURALTARJETASCREDITO that
 * arrives without one. The highest stored number is read once, for the person of the first such
 * record. Later blank records keep counting up from it in memory. The reverse step leaves the
 * detail as it is.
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
 * Secuencia de las tarjetas de credito de la persona natural
 */
public class CreditCardNatural extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * HQL giving the highest card sequence stored for one person, or null when the person has
	 * none.
	 */
	public static String hqlsnaturaltarjeta = "select max(t.pk.snaturaltarjeta) "
			+ "FROM com.torravio.hb.persistence.person.natural.Tcreditcardnatural t "
			+ "WHERE t.pk.cpersona = :cpersona";
	/**
	 * Once a non-null maximum has been copied into the counter this flag turns false, so only the
	 * first such value read by this instance is applied.
	 */
	private Boolean indi = true;

	private static final String SNATURAL = "SNATURALTARJETA";

	/**
	 * executeNormal
	 * 
	 * 
	 * Secuencia para las tarjetas de credito 
	 * 
	 */
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tabla = pDetail.findTableByName("TNATURALTARJETASCREDITO");
		Integer numero = 0;

		if (tabla != null) {

			for (Record rec : tabla.getRecords()) {
                // A record counts as new when its sequence value is null or an empty string.
                if ((rec.findFieldByName(CreditCardNatural.SNATURAL).getStringValue() == null
                        || rec.findFieldByName(CreditCardNatural.SNATURAL).getStringValue().compareTo("") == 0)
                        && (rec.findFieldByName(CreditCardNatural.SNATURAL).getStringValue() == null
                              || rec.findFieldByName(CreditCardNatural.SNATURAL).getValue().toString().equals(""))) {
					
					Field cpersona = rec.findFieldByName("CPERSONA");
					Map<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("cpersona", BeanManager.convertObject(
							cpersona.getValue(), Integer.class));
					// The counter is zero only before the first assignment, so the database is
					// queried at most once per call; with a stored maximum of 4, two new records
					// get 5 and 6.
					if (numero.intValue() == 0) {
						UtilHB utilHB = new UtilHB();
						utilHB.setSentence(CreditCardNatural.hqlsnaturaltarjeta);
						utilHB.setParametersValue(parameters);
                        utilHB.setReadonly(true);
						Object secuencia = utilHB.getObject();
                        if(secuencia != null && indi){
							numero = (Integer) secuencia;
							indi=false;
						}
					}
					// With no stored cards the counter stays 0 and the first new record gets 1.
					numero++;
					rec.findFieldByName(CreditCardNatural.SNATURAL).setValue(numero);
					
				}

			}
		}

		return pDetail;
	}

	/**
	 * executeReverse
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
