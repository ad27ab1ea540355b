/*
 * Copies a person's identification and name values from the first TPERSONA and
 * TNATURALINFORMACIONBASICA records of the incoming Detail onto top-level Detail fields.
 * executeNormal first looks for an FHASTA value on those records, falling back to
 * TNATURALINFORMACIONADICIONAL, and then hands both records to processChange. processChange writes
 * the name fields and sets NUEVO to "1" when both records are present, or to "0" otherwise.
 * executeReverse returns the Detail untouched.
 */
package com.torravio.person.validate.ofac;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class PersonBasicInformation extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Name of the field read from each record during the fhasta lookup.
	 */
	private String fHASTA = "FHASTA";

	public Detail executeNormal(Detail pDetail) throws Exception {

		Table tperson = pDetail.findTableByName("TPERSONA");
		Table tbasicinformation = pDetail.findTableByName("TNATURALINFORMACIONBASICA");
		Table tbasicinformationaditional = pDetail.findTableByName("TNATURALINFORMACIONADICIONAL");
		Record recperson = null;
		Record recbasic = null;
		String fhasta = null;

		if (tperson != null) {
			if (tperson.getRecords().iterator().hasNext()) {
				recperson = tperson.getRecords().iterator().next();

				// fhasta stays null when the record has no FHASTA field; the field is looked up
				// once to test and again to read.
				fhasta = recperson.findFieldByName(fHASTA) != null
				        ? recperson.findFieldByName(fHASTA).getStringValue()
				                : null; 
			}
		}

		if (tbasicinformation != null) {
			if (tbasicinformation.getRecords().iterator().hasNext()) {
				recbasic = tbasicinformation.getRecords().iterator().next();

				// A record here replaces any fhasta taken from the person record, even with null
				// when this record lacks FHASTA, so the basic-information value takes precedence.
				fhasta = recbasic.findFieldByName(fHASTA) != null
				        ? recbasic.findFieldByName(fHASTA).getStringValue()
				                : null; 
			}
		}

		// The additional-information table is consulted only when neither earlier record supplied
		// a value.
		if (fhasta == null) {

			fhasta = this.getFhastaByTable(tbasicinformationaditional);
		}

		if (fhasta != null) {

			pDetail.findFieldByNameCreate("NUEVO").setValue("0");
		}

		// processChange runs whatever fhasta was found and writes NUEVO in both of its branches,
		// so its value is the one the Detail carries on return.
		this.processChange(pDetail, recbasic, recperson);

		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) throws Exception {

		return pDetail;
	}

	/**
	 * Both records are required; if either is null, only NUEVO = "0" is written and no name fields
	 * are set.
	 */
	private void processChange(Detail pDetail, Record recbasic, Record recperson) throws Exception {

		String tipoIdentificacion = "";
		String identificacion = "";
		String nombres = "";
		String apellidos = "";

		if (recbasic != null && recperson != null) {

			tipoIdentificacion = recperson.findFieldByName("CTIPOIDENTIFICACION").getStringValue();
			identificacion = recperson.findFieldByName("IDENTIFICACION").getStringValue();
			nombres = recbasic.findFieldByName("PRIMERNOMBRE").getStringValue();
			pDetail.findFieldByNameCreate("PRIMERNOMBRE").setValue(recbasic.findFieldByName("PRIMERNOMBRE").getStringValue());

			// findFieldByNameCreate makes the second name optional, unlike PRIMERNOMBRE. A
			// non-null value is copied and appended after a space, so "Ana" and "Maria" give
			// NOMBRES "Ana Maria".
			String secondName = recbasic.findFieldByNameCreate("SEGUNDONOMBRE").getStringValue();
			if(secondName != null)
			{
				pDetail.findFieldByNameCreate("SEGUNDONOMBRE").setValue(recbasic.findFieldByName("SEGUNDONOMBRE").getStringValue());
				nombres +=  " "+ secondName;
			}

			apellidos = recbasic.findFieldByName("APELLIDOPATERNO").getStringValue();
			pDetail.findFieldByNameCreate("APELLIDOPATERNO").setValue(recbasic.findFieldByName("APELLIDOPATERNO").getStringValue());

			// APELLIDOMATERNO is handled the same way: "Lopez" and "Diaz" give APELLIDOS "Lopez
			// Diaz", and a null value leaves APELLIDOS as APELLIDOPATERNO alone.
			String motherLastName = recbasic.findFieldByNameCreate("APELLIDOMATERNO").getStringValue();
			if(motherLastName != null)
			{
				pDetail.findFieldByNameCreate("APELLIDOMATERNO").setValue(recbasic.findFieldByName("APELLIDOMATERNO").getStringValue());
				apellidos += " "+ motherLastName;

			}

			pDetail.findFieldByNameCreate("TIPO_IDENTIFICACION").setValue(tipoIdentificacion);
			pDetail.findFieldByNameCreate("IDENTIFICACION").setValue(identificacion);
			pDetail.findFieldByNameCreate("NOMBRES").setValue(nombres);
			pDetail.findFieldByNameCreate("APELLIDOS").setValue(apellidos);
			// "1" marks that both records were present and every output field above was filled.
			pDetail.findFieldByNameCreate("NUEVO").setValue("1");
			pDetail.findFieldByNameCreate("TIPO_PERSONA").setValue(recperson.findFieldByName("CTIPOPERSONA").getStringValue());

		} else {
			pDetail.findFieldByNameCreate("NUEVO").setValue("0");
		}
	}

	/**
	 * Returns the FHASTA string of the table's first record, or null when the table is null, has
	 * no records, or its first record lacks the field.
	 */
	private String getFhastaByTable(Table tabla) {

		String fhasta = null;
		if (tabla != null) {

			if (tabla.getRecords().iterator().hasNext()) {

				Record recperson = tabla.getRecords().iterator().next();
				fhasta = recperson.findFieldByName("FHASTA") != null
				        ? recperson.findFieldByName("FHASTA").getStringValue()
				                : null; 
			}
		}
		return fhasta;
	}
}
