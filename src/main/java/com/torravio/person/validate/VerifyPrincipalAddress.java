package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

/**
 * Este comando verifica que solo exista una dirección principal y que no se cambie el tipo de la dirección principal
 */
public class VerifyPrincipalAddress extends MaintenanceCommand {

	public Detail executeNormal(Detail detail) throws Exception {
		// A request without a DIRECCION table passes unchecked.
		Table table = detail.findTableByAlias("DIRECCION");
		if (table != null) {
			Taddressperson direccion = getDireccion(detail);
			// Only the first record of the table is checked; any other records are not looked at.
			Iterator<Record> iterator = table.getRecords().iterator();
			Record rec = null;

			if (iterator.hasNext())
				rec = iterator.next();
			if (rec == null)
				return detail;
			// PARAMETRO1 holds the address type. Its old value tells a new or untyped record apart
			// from an edit.
			String tipodir = (String) rec.findFieldByName("PARAMETRO1").getValue();
			String oldVal = (String) rec.findFieldByName("PARAMETRO1").getOldValue();
			// Both rules apply only when the person already has a stored principal address of type
			// DO.
			if (direccion != null) {
				// A DO record with no previous type counts as a second principal address.
				if (tipodir.compareTo("DO") == 0 && (oldVal == null || oldVal.compareTo("") == 0))
					throw new TorravioException("PER003", "SOLO SE DEBE INGRESAR UNA DIRECCION PRINCIPAL.",
							new Object[] {});
				else if (oldVal != null && oldVal.compareTo("DO") == 0 && tipodir.compareTo("DO") != 0)
					throw new TorravioException("PER012", "NO SE PUEDE CAMBIAR TIPO DE DIRECCION PRINCIPAL.",
							new Object[] {});
			}
		}
		return detail;

	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

	/**
	 * Matches only rows of type DO whose fhasta equals the default expiry timestamp.
	 */
	private static String HQL_DIRECCION = "FROM com.torravio.hb.persistence.person.Taddressperson t WHERE t.pk.cpersona=:cpersona and t.pk.fhasta= :fhasta and t.ctipodireccion='DO' ";

	/**
	 * Permite obtener las direccion principal de una persona, con fecha hasta por defecto
	 * 
	 * @param detail
	 * @return Datos de la direccion principal si llego a obtener algo, caso contrario devuelve null
	 * @throws Exception
	 */
	private Taddressperson getDireccion(Detail detail) throws Exception {
		// CPERSONA is taken from the detail's own field, not from the address record.
		Integer cpersona = (Integer) BeanManager.convertObject(detail.findFieldByName("CPERSONA").getValue(),
				Integer.class);
		Taddressperson direccion = new Taddressperson();
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_DIRECCION);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setInteger("cpersona", cpersona);
		direccion = (Taddressperson) utilHB.getObject();
		return direccion;
	}
}
