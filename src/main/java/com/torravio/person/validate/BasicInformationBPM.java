/*
 * Loads one person per call from a list of person codes and writes that person's identification
 * and name fields into the Detail. It then runs blacklist and control-list validations. process
 * first makes sure a TPERSONA table exists, which PrepareTable builds from the distinct CPERSONA
 * values in the tables named by its comma-separated argument. It uses the _REGISTRO field as a
 * cursor and _MORE as a continue flag, so a caller can repeat process until _MORE is NO. Instance
 * fields carry the values read by the two queries over to crearCamposControl.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.person.maintenance.ValidarListasControl;
import com.torravio.person.maintenance.ValidarListasNegras;

import java.io.Serializable;

public class BasicInformationBPM implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both queries select the row whose fhasta equals the default expiry date from
	 * ApplicationDates, and getObject returns its four columns as an Object[] in select order.
	 */
	private static final String HQL_INFORMACIONBASICA = "select a.primernombre, a.segundonombre,a.apellidopaterno,a.apellidomaterno"
			+ " from Tbasicinformationnatural a"
			+ " where a.pk.cpersona=:cpersona and a.pk.fhasta=:fhasta";
	private static final String HQL_PERSONA = "select a.ctipoidentificacion, a.identificacion,a.ctipopersona,a.nombrelegal"
			+ " from com.torravio.hb.persistence.person.Tperson a"
			+ " where a.pk.cpersona=:cpersona and a.pk.fhasta=:fhasta";

	/**
	 * These hold the last person loaded on this instance and are overwritten only when a query
	 * finds a row, so a person with no row keeps the previous person's values here.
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
		PrepareTable(pDetail, name);
		TorravioLogger.getLogger().debug("preparar" + pDetail.toErrorXml());
		Table table = pDetail.findTableByName("TPERSONA");
		// Without a TPERSONA table the person fields are blanked and _REGISTRO and _MORE are left
		// as they are.
		if (table == null) {
			limpiarCampos(pDetail);
			return pDetail;
		}

		Integer numRecords = table.getRecordCount();
		Integer registro = pDetail.findFieldByNameCreate("_REGISTRO")
				.getIntegerValue();
		// On the first call _REGISTRO has no value, so the cursor starts at record 0.
		if (registro == null)
			registro = 0;

		// Trace with 3 records: the calls read registro 0, 1 and 2. The first two set _MORE to OK
		// and store 1 and 2. The third finds 3 == 2 + 1, sets NO and keeps 2. Each call loads the
		// record at the registro it read, not at the value it stores.
		if (numRecords == (registro + 1)) {
			pDetail.findFieldByNameCreate("_MORE").setValue("NO");
			pDetail.findFieldByNameCreate("_REGISTRO").setValue(registro);
		} else {
			pDetail.findFieldByNameCreate("_MORE").setValue("OK");
			pDetail.findFieldByNameCreate("_REGISTRO").setValue(registro + 1);
		}
		setDetail(pDetail, table, registro);
		return pDetail;
	}

	/**
	 * Builds TPERSONA only when the Detail has none, so on later calls it does nothing and changes
	 * to the source tables are not picked up.
	 */
	private void PrepareTable(Detail pDetail, String name) {
		String[] tables = name.split(",");
		int i = 0;
		Table existetabla = pDetail.findTableByName("TPERSONA");
		if (existetabla == null) {

			// Read-only special table whose records hold only CPERSONA, numbered by i so indexes
			// run 0, 1, 2 without gaps even when source records are skipped.
			Table tablaauxiliar = new Table("TPERSONA", "tpersona1");
			String cadenacper = null;
			tablaauxiliar.setReadonly(true);
			tablaauxiliar.setSpecial(true);
			for (String tab : tables) {
				Table table = pDetail.findTableByName(tab);
				for (Record rec : table.getRecords()) {

					// _CPERSONA collects the codes already taken, across all named tables and
					// earlier calls, each wrapped in commas. Trace: null becomes ",", adding 5
					// gives ",,5,", adding 7 gives ",,5,,7,", and a later 5 is found as ",5," and
					// skipped.
					cadenacper = (String) BeanManager.convertObject(pDetail
							.findFieldByNameCreate("_CPERSONA").getValue(),
							String.class);
					cadenacper = (cadenacper == null) ? "," : cadenacper;
					String cpersonaaux = (String) BeanManager
							.convertObject(rec.findFieldByNameCreate(
									"CPERSONA").getValue(), String.class);
					// Records with no CPERSONA value add nothing to the table.
					if (cpersonaaux == null) {
						continue;
					}
					if (cadenacper.indexOf("," + cpersonaaux + ",") != -1) {
						continue;
					}
					pDetail.findFieldByNameCreate("_CPERSONA").setValue(
							cadenacper + "," + cpersonaaux + ",");
					Record r = new Record(i);
					Field f = new Field("CPERSONA", cpersonaaux);
					r.addField(f);
					tablaauxiliar.addRecord(r);
					i++;
				}
			}

			pDetail.addTable(tablaauxiliar);
		}
	}

	/**
	 * Walks every record but acts only on the one at position registro. If registro is past the
	 * end, or that record's CPERSONA is null, the Detail's person fields are left as they were.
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
					// Order matters: blank the Detail, fill the instance fields from both queries,
					// copy them into the Detail, then validate with those values in place.
					limpiarCampos(pDetail);
					obtenerDatosPersona(cpersona);
					obtenerDatosBasica(cpersona);
					crearCamposControl(pDetail);
					validaListas(pDetail);

				}
			}
			i++;
		}

	}

	/**
	 * The blacklist check runs before the control-list check, both on the Detail that
	 * crearCamposControl has just filled.
	 */
	private void validaListas(Detail pDetail) throws Exception {
		ValidarListasNegras validarLN = new ValidarListasNegras();
		ValidarListasControl validarLC = new ValidarListasControl();

		TorravioLogger.getLogger().debug(
				"BasicInformationBPM.java -- VALIDACION LISTAS NEGRAS ");
		pDetail = validarLN.executeNormal(pDetail);

		TorravioLogger.getLogger().debug(
				"BasicInformationBPM.java ---VALIDACION LISTAS DE CONTROL ");
		pDetail = validarLC.executeNormal(pDetail);
	}

	private void obtenerDatosPersona(Integer cpersona) throws Exception {
		UtilHB util = new UtilHB(HQL_PERSONA);
		util.setInteger("cpersona", cpersona);
		util.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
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
		utilBasica.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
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

			// Joins the name parts with one space and drops a null second part: "ANA" and "MARIA"
			// give "ANA MARIA", while "ANA" and null give "ANA".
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

		// NOMBRELEGAL is written only for persons of type JUR.
		if ("JUR".equals(tipopersona)) {
			pDetail.findFieldByNameCreate("NOMBRELEGAL").setValue(nombrelegal);
		}
	}

	/**
	 * Blanks the fields that crearCamposControl fills but keeps NUEVO at "1". NOMBRELEGAL is
	 * cleared only when the type held on the instance is JUR. At this point in setDetail, that
	 * type is still the previous person's.
	 */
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

		if ("JUR".equals(tipopersona)) {
			pDetail.findFieldByNameCreate("NOMBRELEGAL").setValue("");
		}
	}
}
