/*
 * Screens a natural person against the black list when their basic information is saved. It takes
 * the first record of TNATURALINFORMACIONBASICA and reads the person code and the four name parts.
 * It joins them into one given name and one surname. It passes these, with the company and user of
 * the detail, to BlackListValidation.findIndividual; this command sets no fields itself.
 */
package com.torravio.person.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

/**
 * Clase que verifica si la persona natural tiene coincidencias en lista negra
 */
public class VerifyBlackListOccurrence extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		Table tnatural = null;
		Record firstRecord = null;

		Integer cpersona = null;

		String apellidoPaterno = null;
		String apellidoMaterno = null;

		String primerNombre = null;
		String segundoNombre = null;

		tnatural = pDetail.findTableByName("TNATURALINFORMACIONBASICA");
		if (tnatural != null) {
			Iterator<Record> recordIterator = tnatural.getRecords().iterator();
			// Only the first record is screened; any others are ignored.
			if (recordIterator.hasNext()) {
				firstRecord = recordIterator.next();
			}
			cpersona = (Integer) BeanManager.convertObject(firstRecord
					.findFieldByName("CPERSONA").getValue(), Integer.class);

			apellidoPaterno = "";
			// An absent field leaves an empty string, while a present field may still hold null,
			// which obtainName and obtainLastName skip.
			if (firstRecord.findFieldByName("APELLIDOPATERNO") != null) {
				apellidoPaterno = (String) firstRecord.findFieldByName(
						"APELLIDOPATERNO").getValue();
			}

			apellidoMaterno = "";
			if (firstRecord.findFieldByName("APELLIDOMATERNO") != null) {
				apellidoMaterno = (String) firstRecord.findFieldByName(
						"APELLIDOMATERNO").getValue();
			}

			primerNombre = "";
			if (firstRecord.findFieldByName("PRIMERNOMBRE") != null) {
				primerNombre = (String) firstRecord.findFieldByName(
						"PRIMERNOMBRE").getValue();
			}

			segundoNombre = "";
			if (firstRecord.findFieldByName("SEGUNDONOMBRE") != null) {
				segundoNombre = (String) firstRecord.findFieldByName(
						"SEGUNDONOMBRE").getValue();
			}

			String nombre = obtainName(primerNombre, segundoNombre);
			String apellido = obtainLastName(apellidoPaterno, apellidoMaterno);

			// Filtro de homonimos
			BlackListValidation blackList = new BlackListValidation(
					pDetail.getCompany());
			blackList.findIndividual(nombre, apellido,pDetail.getUser(),"", cpersona);
		}
		return pDetail;
	}

	/**
	 * Joins the two given names with one space and trims, so ("ANA", null) gives "ANA" and ("",
	 * "LUZ") gives "LUZ" rather than " LUZ".
	 */
	public String obtainName(String primerNombre, String segundoNombre) {
		String nombre = "";
		// Se verifica si tiene primer nombre
		if (primerNombre != null) {
			nombre = primerNombre;
		}

		// Se verifica si posee segundo Nombre
		if (segundoNombre != null) {
			nombre += " " + segundoNombre;
		}

		return nombre.trim();
	}

	/**
	 * Joins surnames the same way: ("PEREZ", "") gives "PEREZ", and two nulls give an empty
	 * string.
	 */
	public String obtainLastName(String apellidoPaterno, String apellidoMaterno) {

		String apellido = "";

		// Se verifica si posee Apellido Paterno
		if (apellidoPaterno != null) {
			apellido = apellidoPaterno;
		}

		// Se verifica si posee Apellido Materno
		if (apellidoMaterno != null) {
			apellido += " " + apellidoMaterno;
		}

		return apellido.trim();
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
