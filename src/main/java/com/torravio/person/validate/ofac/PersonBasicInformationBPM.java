/*
 * Fills top-level Detail fields with a person's current and previous identification and name
 * values. Each group is taken from the Detail's records when present and from the database
 * otherwise. executeNormal resolves the person code from the first table that yields one.
 * processChange then loads the TPERSONA group and the TNATURALINFORMACIONBASICA group into
 * instance fields, each either from its record (new and old values) or from a read-only HQL query
 * for that code. crearCamposControl writes those fields onto the Detail, and NUEVO ends as "1"
 * only when both records came with the Detail. Because the values live in instance fields, a group
 * found neither in the Detail nor in the database keeps whatever an earlier call on the same
 * instance left there.
 */
package com.torravio.person.validate.ofac;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * The Class PersonBasicInformationBPM.
 */
public class PersonBasicInformationBPM extends MaintenanceCommand {

	/**
	 * serial version
	 */
	private static final long serialVersionUID = 1L;

	private static final String CONS_SEGUNDONOMBRE = "SEGUNDONOMBRE";
	private static final String CONS_CPERSONA = "CPERSONA";

	/**
	 * Both queries return one row of four columns that the loader methods read by position, so the
	 * select order must match the valores indexes used there. The row matched is the one whose
	 * fhasta equals ApplicationDates.getDefaultExpiryDate().
	 */
	private static final String HQL_INFORMACIONBASICA = "select a.primernombre, a.segundonombre,a.apellidopaterno,a.apellidomaterno from Tbasicinformationnatural a where a.pk.cpersona=:cpersona and a.pk.fhasta=:fhasta";
	private static final String HQL_PERSONA = "select a.ctipoidentificacion, a.identificacion,a.ctipopersona,a.nombrelegal from com.torravio.hb.persistence.person.Tperson a where a.pk.cpersona=:cpersona and a.pk.fhasta=:fhasta";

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

	/**
	 * Fields ending in o hold the previous value. When read from the Detail this is the record's
	 * old value; when loaded from the database it is a copy of the current value, since nothing
	 * has been edited.
	 */
	private String tipoIdentificaciono = "";
	private String identificaciono = "";

	private String primernombreo = "";
	private String segundonombreo = "";
	private String apellidopaternoo = "";
	private String apellidomaternoo = "";
	private String nombrelegalo = "";

	public Detail executeNormal(Detail pDetail) throws Exception {

		Table tperson = pDetail.findTableByName("TPERSONA");
		Table tbasicinformation = pDetail.findTableByName("TNATURALINFORMACIONBASICA");

		Record recperson = null;
		Record recbasic = null;
		Integer cpersona = null;
		// A table's CPERSONA criterion wins over its records. Without one, every record is read
		// and the last record's CPERSONA is kept, so records holding 5 then null give null.
		// findFieldByNameCreate adds the field to records lacking it. The scan stops at the first
		// table giving a non-null code, and cpersona stays null when none does.
		for (Table tab : pDetail.getTables()) {
			Criterion criterio = tab.findCriterionByName(CONS_CPERSONA);
			if (criterio == null) {
				for (Record rec : tab.getRecords()) {
					cpersona = (Integer) BeanManager.convertObject(
							rec.findFieldByNameCreate(CONS_CPERSONA).getValue(), Integer.class);
				}
			} else {
				cpersona = (Integer) BeanManager.convertObject(criterio.getValue(), Integer.class);
			}
			if (cpersona != null) {
				break;
			}
		}

		// CPERSONAVERIFICACION is written from the basic record first and then overwritten from
		// the person record, so with both present the TPERSONA code is kept.
		if ((tbasicinformation != null) && (tbasicinformation.getRecords().iterator().hasNext())) {
			recbasic = tbasicinformation.getRecords().iterator().next();
			pDetail.findFieldByNameCreate("CPERSONAVERIFICACION").setValue(
					BeanManager.convertObject(recbasic.findFieldByNameCreate(CONS_CPERSONA).getValue(),
							Integer.class));
		}

		if ((tperson != null) && (tperson.getRecords().iterator().hasNext())) {
			recperson = tperson.getRecords().iterator().next();
			pDetail.findFieldByNameCreate("CPERSONAVERIFICACION").setValue(
					BeanManager.convertObject(recperson.findFieldByNameCreate(CONS_CPERSONA).getValue(),
							Integer.class));
		}

		// The code found by the scan is used only for database lookups of groups whose record is
		// missing.
		processChange(pDetail, recbasic, recperson, cpersona);
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	/**
	 * Loads the TPERSONA group by code. getObject returns one row as Object[] in HQL_PERSONA's
	 * column order. The old-value fields get the same values as the current ones, and tipopersona
	 * has no old counterpart. With no row, no field is changed.
	 */
	private void obtenerDatosPersona(Integer cpersona) throws Exception {
		UtilHB util = new UtilHB(HQL_PERSONA);
		util.setInteger("cpersona", cpersona);
		util.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		util.setReadonly(true);

		Object persona = util.getObject();
		if (persona != null) {
			Object[] valores = (Object[])persona;

			this.tipoIdentificacion = (String) BeanManager.convertObject(valores[0], String.class);
			this.identificacion = (String) BeanManager.convertObject(valores[1], String.class);
			this.tipopersona = (String) BeanManager.convertObject(valores[2], String.class);
			this.nombrelegal = (String) BeanManager.convertObject(valores[3], String.class);

			this.tipoIdentificaciono = (String) BeanManager.convertObject(valores[0], String.class);
			this.identificaciono = (String) BeanManager.convertObject(valores[1], String.class);
			this.nombrelegalo = (String) BeanManager.convertObject(valores[3], String.class);
			TorravioLogger.getLogger().debug(this.tipopersona);
			TorravioLogger.getLogger().debug(this.nombrelegal);
		}
	}
	
	/**
	 * Loads the TNATURALINFORMACIONBASICA group and composes nombres and apellidos. A primernombre
	 * of "Ana" with a null segundonombre gives "Ana", and with "Maria" gives "Ana Maria".
	 */
	private void obtenerDatosBasica(Integer cpersona) throws Exception {
		UtilHB util = new UtilHB(HQL_INFORMACIONBASICA);
		util.setInteger("cpersona", cpersona);
		util.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		util.setReadonly(true);

		Object persona = util.getObject();
		if (persona != null) {
			Object[] valores = (Object[])persona;
			this.primernombre = (String) BeanManager.convertObject(valores[0], String.class);
			this.segundonombre = (String) BeanManager.convertObject(valores[1], String.class);
			this.apellidopaterno = (String) BeanManager.convertObject(valores[2], String.class);
			this.apellidomaterno = (String) BeanManager.convertObject(valores[3], String.class);
			this.nombres = this.primernombre + (this.segundonombre == null ? "" : " " + this.segundonombre);
			this.apellidos = this.apellidopaterno + (this.apellidomaterno == null ? "" : " " + this.apellidomaterno);

			this.primernombreo = (String) BeanManager.convertObject(valores[0], String.class);
			this.segundonombreo = (String) BeanManager.convertObject(valores[1], String.class);
			this.apellidopaternoo = (String) BeanManager.convertObject(valores[2], String.class);
			this.apellidomaternoo = (String) BeanManager.convertObject(valores[3], String.class);
		}
	}

	/**
	 * Writes the current values, and the old values under names ending in O. NUEVO is set to "1"
	 * here and may be reset by processChange. NOMBRELEGAL and NOMBRELEGALO are written only when
	 * tipopersona is "JUR".
	 */
	private void crearCamposControl(Detail pDetail) {
		pDetail.findFieldByNameCreate("APELLIDOPATERNO").setValue(this.apellidopaterno);
		pDetail.findFieldByNameCreate("APELLIDOMATERNO").setValue(this.apellidomaterno);
		pDetail.findFieldByNameCreate("PRIMERNOMBRE").setValue(this.primernombre);
		pDetail.findFieldByNameCreate(CONS_SEGUNDONOMBRE).setValue(this.segundonombre);

		pDetail.findFieldByNameCreate("TIPO_IDENTIFICACION").setValue(this.tipoIdentificacion);
		pDetail.findFieldByNameCreate("IDENTIFICACION").setValue(this.identificacion);
		pDetail.findFieldByNameCreate("NOMBRES").setValue(this.nombres);
		pDetail.findFieldByNameCreate("APELLIDOS").setValue(this.apellidos);
		pDetail.findFieldByNameCreate("NUEVO").setValue("1");
		pDetail.findFieldByNameCreate("TIPO_PERSONA").setValue(this.tipopersona);
		if ("JUR".equals(this.tipopersona)) {

			pDetail.findFieldByNameCreate("NOMBRELEGAL").setValue(this.nombrelegal);
			pDetail.findFieldByNameCreate("NOMBRELEGALO").setValue(this.nombrelegalo);

		}
		pDetail.findFieldByNameCreate("APELLIDOPATERNOO").setValue(this.apellidopaternoo);
		pDetail.findFieldByNameCreate("APELLIDOMATERNOO").setValue(this.apellidomaternoo);
		pDetail.findFieldByNameCreate("PRIMERNOMBREO").setValue(this.primernombreo);
		pDetail.findFieldByNameCreate("SEGUNDONOMBREO").setValue(this.segundonombreo);

		pDetail.findFieldByNameCreate("TIPO_IDENTIFICACIONO").setValue(this.tipoIdentificaciono);
		pDetail.findFieldByNameCreate("IDENTIFICACIONO").setValue(this.identificaciono);
	}

	/**
	 * Each group is sourced independently, so one may come from the Detail and the other from the
	 * database. The NUEVO reset must follow crearCamposControl, which always writes "1".
	 */
	private void processChange(Detail pDetail, Record recbasic, Record recperson, Integer cpersona) throws Exception {
		if (recperson == null) {
			obtenerDatosPersona(cpersona);
		} else {
			setDatosTpersona(recperson);
		}
		if (recbasic == null) {
			obtenerDatosBasica(cpersona);
		} else {
			setDatosTBasico(recbasic);
		}
		crearCamposControl(pDetail);
		if ((recbasic == null) || (recperson == null)) {
			pDetail.findFieldByNameCreate("NUEVO").setValue("0");
		}
	}

	/**
	 * All four fields are read with findFieldByName, so the record is expected to carry each of
	 * them. Old values pass through BeanManager.convertObject to become Strings.
	 */
	private void setDatosTpersona(Record recperson) {
		this.tipoIdentificacion = recperson.findFieldByName("CTIPOIDENTIFICACION").getStringValue();
		this.identificacion = recperson.findFieldByName("IDENTIFICACION").getStringValue();
		this.tipopersona = recperson.findFieldByName("CTIPOPERSONA").getStringValue();
		this.nombrelegal = recperson.findFieldByName("NOMBRELEGAL").getStringValue();

		this.tipoIdentificaciono = (String) BeanManager.convertObject(recperson.findFieldByName("CTIPOIDENTIFICACION").getOldValue(), String.class);
		this.identificaciono = (String) BeanManager.convertObject(recperson.findFieldByName("IDENTIFICACION").getOldValue(), String.class);
		this.nombrelegalo = (String) BeanManager.convertObject(recperson.findFieldByName("NOMBRELEGAL").getOldValue(), String.class);
	}

	/**
	 * SEGUNDONOMBRE and APELLIDOMATERNO are read with findFieldByNameCreate, which treats them as
	 * optional and adds them to the record when absent.
	 */
	private void setDatosTBasico(Record recbasic) {
		this.primernombre = recbasic.findFieldByName("PRIMERNOMBRE").getStringValue();
		this.segundonombre = recbasic.findFieldByNameCreate(CONS_SEGUNDONOMBRE).getStringValue();
		this.nombres = this.primernombre + (this.segundonombre == null ? "" : " " + this.segundonombre);

		this.apellidopaterno = recbasic.findFieldByName("APELLIDOPATERNO").getStringValue();
		this.apellidomaterno = recbasic.findFieldByNameCreate("APELLIDOMATERNO").getStringValue();
		this.apellidos = this.apellidopaterno + (this.apellidomaterno == null ? "" : " " + this.apellidomaterno);

		this.primernombreo = (String) BeanManager.convertObject(recbasic.findFieldByName("PRIMERNOMBRE").getOldValue(), String.class);

		// A null old second name becomes a single space, while a null old APELLIDOMATERNO is
		// converted as it is.
		this.segundonombreo = (String) BeanManager.convertObject((recbasic.findFieldByNameCreate(CONS_SEGUNDONOMBRE).getOldValue() == null) ? " " : recbasic.findFieldByNameCreate(CONS_SEGUNDONOMBRE).getOldValue(), String.class);

		this.apellidopaternoo = (String) BeanManager.convertObject(recbasic.findFieldByName("APELLIDOPATERNO").getOldValue(), String.class);

		this.apellidomaternoo = (String) BeanManager.convertObject(recbasic.findFieldByNameCreate("APELLIDOMATERNO").getOldValue(), String.class);
	}
}
