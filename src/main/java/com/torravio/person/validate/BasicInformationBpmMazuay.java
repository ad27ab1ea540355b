/*
 * Loads one person per call from the table the caller names and writes that person's
 * identification and name fields into the Detail. It then runs the check in
 * VerifyPersonBlacklistsMazuay. process moves the _REGISTRO cursor forward before choosing the
 * record and sets _MORE to NO on the last one, so a caller repeats it while _MORE is OK. For a
 * person of type NAT, setDetail also adds a one-record TNATURALINFORMACIONBASICA table with the
 * names and code before the check. Instance fields carry the queried values from the lookups into
 * the Detail.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.io.Serializable;

public class BasicInformationBpmMazuay implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String HQL_INFORMACIONBASICA = "select a.primernombre, a.segundonombre,a.apellidopaterno,a.apellidomaterno"
			+ " from Tbasicinformationnatural a"
			+ " where a.pk.cpersona=:cpersona and a.pk.fhasta=:fhasta";
	private static final String HQL_PERSONA = "select a.ctipoidentificacion, a.identificacion,a.ctipopersona,a.nombrelegal"
			+ " from com.torravio.hb.persistence.person.Tperson a"
			+ " where a.pk.cpersona=:cpersona and a.pk.fhasta=:fhasta";

	/**
	 * These hold the last person loaded on this instance; a query that finds no row leaves the
	 * previous values in place.
	 */
	private String tipoIdentificacion = "";
	private String identificacion = "";
	private String primernombre = "";
	private String segundonombre = "";
	private String apellidopaterno = "";
	private String apellidomaterno = "";
	private String nombres = "";
	private String apellidos = "";
	private String tipopersona = "";
	private String nombrelegal = "";

	public Detail process(Detail pDetail, String name) throws Exception {
		Table table = pDetail.findTableByName(name);
		// Without the named table the person fields are blanked and the cursor fields are not
		// touched.
		if (table == null) {
			limpiarCampos(pDetail);
			return pDetail;
		}

		Integer numRecords = table.getRecordCount();
		Integer registro = pDetail.findFieldByNameCreate("_REGISTRO")
				.getIntegerValue();
		// _REGISTRO holds the index of the record processed last. Trace with 3 records: the calls
		// use 0, 1 and 2, and each stores the index it used. The first two set _MORE to OK, and
		// the third finds 3 == 2 + 1 and sets NO.
		registro = (registro == null) ? 0 : registro + 1;

		if (numRecords == (registro + 1)) {
			pDetail.findFieldByNameCreate("_MORE").setValue("NO");
			pDetail.findFieldByNameCreate("_REGISTRO").setValue(registro);
		} else {
			pDetail.findFieldByNameCreate("_MORE").setValue("OK");
			pDetail.findFieldByNameCreate("_REGISTRO").setValue(registro);
		}
		setDetail(pDetail, table, registro);
		return pDetail;
	}

	/**
	 * Acts only on the record at position registro. If registro is past the end, or that record's
	 * CPERSONA is null, nothing is written.
	 */
	private void setDetail(Detail pDetail, Table table, Integer registro)
			throws Exception {
		Integer cpersona = null;
		int i = 0;
		for (Record rec : table.getRecords()) {
			if (i == registro) {
				cpersona = (Integer) BeanManager.convertObject(rec
						.findFieldByNameCreate("CPERSONA").getValue(),
						Integer.class);

				if (cpersona != null) {
					// The current code is stored in CPERSONA_ACTUAL before the lookups, so it is
					// set even when a query finds no row.
					pDetail.findFieldByNameCreate("CPERSONA_ACTUAL").setValue(
							cpersona);
					limpiarCampos(pDetail);
					obtenerDatosPersona(cpersona);
					obtenerDatosBasica(cpersona);
					crearCamposControl(pDetail);
					// The NAT table has to be in the Detail before validaListas runs the check on
					// that same Detail.
					createTablesVerifyPersonBlacklists(pDetail, cpersona);
					validaListas(pDetail);
				}
			}
			i++;
		}

	}

	private void validaListas(Detail pDetail) throws Exception {
		VerifyPersonBlacklistsMazuay validarLN = new VerifyPersonBlacklistsMazuay();
		pDetail = validarLN.executeNormal(pDetail);
	}

	private void obtenerDatosPersona(Integer cpersona) throws Exception {
		UtilHB util = new UtilHB(HQL_PERSONA);
		util.setInteger("cpersona", cpersona);
		// Selects the row whose fhasta equals ApplicationDates.DEFAULT_EXPIRY_DATE; the four
		// selected columns come back as an Object[] in select order.
		util.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		util.setReadonly(true);
		Object persona = util.getObject();
		if (persona != null) {
			Object[] valores = (Object[]) persona;
			tipoIdentificacion = (String) BeanManager.convertObject(
					valores[0], String.class);
			identificacion = (String) BeanManager.convertObject(valores[1],
					String.class);
			tipopersona = (String) BeanManager.convertObject(valores[2],
					String.class);
			nombrelegal = (String) BeanManager.convertObject(valores[3],
					String.class);

		}
	}

	private void obtenerDatosBasica(Integer cpersona) throws Exception {
		UtilHB utilBasica = new UtilHB(HQL_INFORMACIONBASICA);
		utilBasica.setInteger("cpersona", cpersona);
		utilBasica.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		utilBasica.setReadonly(true);
		Object personaBasica = utilBasica.getObject();
		if (personaBasica != null) {
			Object[] valoresBasica = (Object[]) personaBasica;

			primernombre = (String) BeanManager.convertObject(valoresBasica[0],
					String.class);
			segundonombre = (String) BeanManager.convertObject(
					valoresBasica[1], String.class);
			apellidopaterno = (String) BeanManager.convertObject(
					valoresBasica[2], String.class);
			apellidomaterno = (String) BeanManager.convertObject(
					valoresBasica[3], String.class);

			// Joins the name parts with one space and drops a null second part: "LUIS" and null
			// give "LUIS".
			nombres = primernombre
					+ ((segundonombre == null) ? "" : " " + segundonombre);
			apellidos = apellidopaterno
					+ ((apellidomaterno == null) ? "" : " " + apellidomaterno);
		}
	}

	private void crearCamposControl(Detail pDetail) {
		pDetail.findFieldByNameCreate("APELLIDOPATERNO").setValue(
				apellidopaterno);
		pDetail.findFieldByNameCreate("APELLIDOMATERNO").setValue(
				apellidomaterno);
		pDetail.findFieldByNameCreate("PRIMERNOMBRE").setValue(primernombre);
		pDetail.findFieldByNameCreate("SEGUNDONOMBRE").setValue(segundonombre);
		pDetail.findFieldByNameCreate("TIPO_IDENTIFICACION").setValue(
				tipoIdentificacion);
		pDetail.findFieldByNameCreate("IDENTIFICACION").setValue(identificacion);
		pDetail.findFieldByNameCreate("NOMBRES").setValue(nombres);

		pDetail.findFieldByNameCreate("APELLIDOS").setValue(apellidos);
		pDetail.findFieldByNameCreate("NUEVO").setValue("1");
		pDetail.findFieldByNameCreate("TIPO_PERSONA").setValue(tipopersona);

		if ("JUR".equals(tipopersona)) {
			pDetail.findFieldByNameCreate("NOMBRELEGAL").setValue(nombrelegal);
		}
	}

	private void limpiarCampos(Detail pDetail) {
		pDetail.findFieldByNameCreate("APELLIDOPATERNO").setValue("");
		pDetail.findFieldByNameCreate("APELLIDOMATERNO").setValue("");
		pDetail.findFieldByNameCreate("PRIMERNOMBRE").setValue("");
		pDetail.findFieldByNameCreate("SEGUNDONOMBRE").setValue("");
		pDetail.findFieldByNameCreate("TIPO_IDENTIFICACION").setValue("");
		pDetail.findFieldByNameCreate("IDENTIFICACION").setValue("");
		pDetail.findFieldByNameCreate("NOMBRES").setValue("");
		pDetail.findFieldByNameCreate("APELLIDOS").setValue("");
		pDetail.findFieldByNameCreate("NUEVO").setValue("1");
		pDetail.findFieldByNameCreate("TIPO_PERSONA").setValue("");

		// NOMBRELEGAL is cleared only when the type on the instance is JUR, which during setDetail
		// is still the previous person's type.
		if ("JUR".equals(tipopersona)) {
			pDetail.findFieldByNameCreate("NOMBRELEGAL").setValue("");
		}
	}

	/**
	 * Adds the table only for type NAT; other types add nothing. cpersona is unboxed from the
	 * Integer that setDetail has already checked for null. A new table is built and added on every
	 * NAT call.
	 */
	private void createTablesVerifyPersonBlacklists(Detail pDetail, int cpersona) {
		if ("NAT".equals(tipopersona)) {
			Table tbl = new Table("TNATURALINFORMACIONBASICA", "tnalinfbas");
			Record record = new Record(0);
			record.findFieldByNameCreate("PRIMERNOMBRE").setValue(primernombre);
			record.findFieldByNameCreate("SEGUNDONOMBRE").setValue(
					segundonombre);
			record.findFieldByNameCreate("APELLIDOPATERNO").setValue(
					apellidopaterno);
			record.findFieldByNameCreate("APELLIDOMATERNO").setValue(
					apellidomaterno);
			record.findFieldByNameCreate("CPERSONA").setValue(cpersona);
			tbl.addRecord(record);
			pDetail.addTable(tbl);
		}
	}

}
