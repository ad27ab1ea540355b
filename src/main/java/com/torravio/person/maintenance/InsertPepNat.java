package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.Tbulletinperson;
import com.torravio.hb.persistence.person.TbulletinpersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural;
import com.torravio.person.validate.PersonVerifyControlField;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

/**
 * Keeps the Tbulletinperson entry of a natural person in line with the OCUPACARGOPUBLICO flag of
 * the transaction.
 */
public class InsertPepNat extends MaintenanceCommand {

	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * UNCHECKED
	 */
	private static final String UNCHECKED = "unchecked";
	/**
	 * CRITERIONS_HQL
	 */
	private static final String CRITERIONS_HQL = " and a.pk.fhasta = :expiredate";
	/**
	 * HQL_BULLETINPERSON
	 */
	private static final String HQL_BULLETINPERSON = "from com.torravio.hb.persistence.person.Tbulletinperson a where a.pk.identificacion = :id and a.pk.clistacontrol = :control"
			+ CRITERIONS_HQL;
	/**
	 * HQL_PERSON
	 */
	private static final String HQL_PERSON = "from com.torravio.hb.persistence.person.Tperson a where a.pk.cpersona = :cperson"
			+ CRITERIONS_HQL;
	/**
	 * HQL_PERSONADDITIONAL
	 */
	private static final String HQL_PERSONADDITIONAL = "from com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural a where a.pk.cpersona = :cperson"
			+ CRITERIONS_HQL;
	/**
	 * HQL_PERSONADDRESS
	 */
	private static final String HQL_PERSONADDRESS = "from com.torravio.hb.persistence.person.Taddressperson a where a.pk.cpersona = :cperson"
			+ CRITERIONS_HQL + " and a.direccionprincipal = :principal";
	/**
	 * C_RESULTADO
	 */
	private static final String C_RESULTADO = "PER078";
	/**
	 * C_MENSAJE
	 */
	private static final String C_MENSAJE = "PARAMETRO NO ENVIADO.";
	/**
	 * C_LISTACONTROL
	 */
	private static final String C_LISTACONTROL = "LISTACONTROL";
	/**
	 * C_PERSONA
	 */
	private static final String C_PERSONA = "CPERSONA";
	/**
	 * C_EXPIREDATE
	 */
	private static final String C_EXPIREDATE = "expiredate";

	public Detail executeNormal(Detail detail) throws Exception {
		// Proceso de Ingreso, Actualizacion, Expiracion
		// * Si no existe la persona en Tbulletinperson y la transaccion tiene el
		// tag Actividad de Cargo Publico = 1
		// se debe ingresar a los registros de la Tabla Tbulletinperson
		this.proccessBulletinPerson(detail);
		return detail;
	}

	/**
	 * Reversal changes nothing: a bulletin entry inserted or expired by executeNormal is kept.
	 */
	public Detail executeReverse(Detail detail) {
		return detail;
	}

	/***
	 * Metodo que realiza la busqueda de la persona en la tabla lista de control
	 * 
	 * @param detail
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private List<Tbulletinperson> getBulletinPerson(Detail detail) throws Exception {
		// ID and LISTACONTROL must both be present and non-empty, otherwise PER078 is thrown. Only
		// entries with the default expiry date count as active.
		PersonVerifyControlField field = new PersonVerifyControlField();
		field.existField(detail, "ID");
		if (detail.findFieldByName("ID").getStringValue().compareTo("") == 0)
			throw new TorravioException(C_RESULTADO, C_MENSAJE, new Object[] {});
		field.existField(detail, C_LISTACONTROL);
		if (detail.findFieldByName(C_LISTACONTROL).getStringValue().compareTo("") == 0)
			throw new TorravioException(C_RESULTADO, C_MENSAJE, new Object[] {});
		// Creamos un objeto UtilHB con la sentencia HQL a buscar
		UtilHB util = new UtilHB();
		util.setSentence(HQL_BULLETINPERSON);
		util.setString("id", detail.findFieldByName("ID").getStringValue());
		util.setString("control", detail.findFieldByName(C_LISTACONTROL).getStringValue());
		util.setTimestamp(C_EXPIREDATE, ApplicationDates.getDefaultExpiryTimestamp());
		return (List<Tbulletinperson>) util.getList(false);
	}

	/***
	 * Proceso de actualizacion de la lista de control en la tabla bulletinperson
	 * 
	 * @param detail
	 * @throws Exception
	 */
	private void proccessBulletinPerson(Detail detail) throws Exception {
		PersonVerifyControlField field = new PersonVerifyControlField();
		Record record = null;
		List<Tbulletinperson> bulletin = this.getBulletinPerson(detail);
		// Four cases. Active entry with flag 1: saved again. Active entry with flag null or not 1:
		// expired. No entry with flag 1: inserted. No entry with any other flag: nothing is done.
		if (bulletin != null && bulletin.isEmpty() == false) {
			field.existFieldInTable(detail, "TNATURALINFORMACIONADICIONAL",
					"OCUPACARGOPUBLICO");
			// Only the first record of TNATURALINFORMACIONADICIONAL is read. The field must exist
			// in that table or existFieldInTable stops the process.
			record = detail.findTableByName("TNATURALINFORMACIONADICIONAL").findRecordByNumber(0);
			if (record.findFieldByNameCreate("OCUPACARGOPUBLICO").getValue() != null
					&& record.findFieldByNameCreate("OCUPACARGOPUBLICO").getIntegerValue().intValue() == 1) {
				// If several active entries exist, only the first returned is updated or expired.
				this.updateBulletinPerson(bulletin.get(0));
			} else {
				this.expireBulletinPerson(bulletin.get(0));
			}
		} else {
			field.existFieldInTable(detail, "TNATURALINFORMACIONADICIONAL",
					"OCUPACARGOPUBLICO");
			record = detail.findTableByName("TNATURALINFORMACIONADICIONAL").findRecordByNumber(0);
			if (record.findFieldByNameCreate("OCUPACARGOPUBLICO").getValue() != null
					&& record.findFieldByNameCreate("OCUPACARGOPUBLICO").getIntegerValue().intValue() == 1) {
				this.insertNewBulletinPerson(detail);
			}
		}
	}

	/***
	 * Metodo que realiza la insercion en la tabla bulletinperson
	 * 
	 * @param detail
	 * @throws Exception
	 */
	private void insertNewBulletinPerson(Detail detail) throws Exception {
		Tperson person;
		// The key is identification, control list, default expiry and database date, so a new
		// entry is active from today.
		TbulletinpersonKey bulletinkey = new TbulletinpersonKey(detail.findFieldByName("ID")
				.getStringValue(), detail.findFieldByName(C_LISTACONTROL).getStringValue(), ApplicationDates
				.getDefaultExpiryTimestamp(), ApplicationDates.getInstance().getDataBaseDate());
		Tbulletinperson bulletin = null;
		// Obtenemos la persona para obtener el nombre legal
		List<Tperson> per = this.getPerson(detail);
		// PER001 is thrown when CPERSONA has no active person. This check runs before the CIRCULAR
		// check, so PER001 is raised first.
		if (per != null && per.isEmpty() == false) {
			person = per.get(0);
		} else
			throw new TorravioException("PER001", "LA PERSONA CON IDENTIFICACION {0} NO EXISTE.",
					new Object[] { detail.findFieldByName("ID").getStringValue() });

		PersonVerifyControlField field = new PersonVerifyControlField();
		field.existField(detail, "CIRCULAR");

		// CIRCULAR must be present and non-null, otherwise PER078 is thrown and nothing is saved.
		if (detail.findFieldByName("CIRCULAR").getValue() != null) {
			bulletin = new Tbulletinperson(bulletinkey, ApplicationDates.getInstance().getDataBaseTimestamp(), detail
					.findFieldByName("CIRCULAR").getStringValue(), person.getNombrelegal());
			// Person number, identification type and person type are copied from the active
			// Tperson row, not from the transaction.
			bulletin.setCpersona(person.getPk().getCpersona());
			bulletin.setCtipoidentificacion(person.getCtipoidentificacion());
			bulletin.setCtipopersona(person.getCtipopersona());
			// Ingresamos la fecha del sistema basado en la fecha de la base
			bulletin.setFregistro(ApplicationDates.getInstance().getDataBaseDate());
			// Secuencia default es 1
			bulletin.setSecuencia(Integer.valueOf(1));
			// Obtenemos y ponemos la Identificacion Adicional
			this.setAdditionalInformation(bulletin, detail);
			// Obtenemos y ponemos la Direccion del cliente
			this.setAddressInformation(bulletin, detail);
			Helper.saveOrUpdate(bulletin);
		} else
			throw new TorravioException(C_RESULTADO, C_MENSAJE, new Object[] {});
	}

	/**
	 * Obtenemos y ponemos la Identificacion Adicional
	 * 
	 * @param bulletin
	 * @param detail
	 * @throws Exception
	 */
	private void setAdditionalInformation(Tbulletinperson bulletin, Detail detail) throws Exception {
		Tadditionalinformationnatural additional = null;
		// If the person has no active additional information, identificacion_adicional is left
		// unset.
		List<Tadditionalinformationnatural> natural = this.getPersonAdditional(detail);
		if (natural.isEmpty() == false) {
			additional = natural.get(0);
			bulletin.setIdentificacion_adicional(additional.getIdentificacionadicional());
		}
	}

	/***
	 * Obtenemos y ponemos la Direccion del cliente
	 * 
	 * @param bulletin
	 * @param detail
	 * @throws Exception
	 */
	private void setAddressInformation(Tbulletinperson bulletin, Detail detail) throws Exception {
		Taddressperson address;
		// Only the active principal address (direccionprincipal "1") is used. If there are
		// several, the first one is taken; if there is none, direccion is left unset.
		List<Taddressperson> addres = this.getPersonAddres(detail);
		if (addres.isEmpty() == false) {
			address = addres.get(0);
			bulletin.setDireccion(address.getDireccion());
		}
	}

	/****
	 * Busqueda en la tabla Tperson
	 * 
	 * @param detail
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private List<Tperson> getPerson(Detail detail) throws Exception {
		PersonVerifyControlField field = new PersonVerifyControlField();
		field.existField(detail, C_PERSONA);
		// CPERSONA must be present and non-empty, otherwise PER078 is thrown. The same check
		// repeats in every lookup by person.
		if (detail.findFieldByName(C_PERSONA).getStringValue().compareTo("") == 0)
			throw new TorravioException(C_RESULTADO, C_MENSAJE, new Object[] {});
		UtilHB util = new UtilHB();
		util.setSentence(HQL_PERSON);
		util.setInteger("cperson", detail.findFieldByName(C_PERSONA).getIntegerValue());
		util.setTimestamp(C_EXPIREDATE, ApplicationDates.getDefaultExpiryTimestamp());
		return (List<Tperson>) util.getList(false);
	}

	/***
	 * Busqueda en la tabla Tadditionalinformationnatural
	 * 
	 * @param detail
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private List<Tadditionalinformationnatural> getPersonAdditional(Detail detail) throws Exception {
		PersonVerifyControlField field = new PersonVerifyControlField();
		field.existField(detail, C_PERSONA);
		if (detail.findFieldByName(C_PERSONA).getStringValue().compareTo("") == 0)
			throw new TorravioException(C_RESULTADO, C_MENSAJE, new Object[] {});
		// Creamos un objeto UtilHB con la sentencia HQL a buscar
		UtilHB util = new UtilHB();
		util.setSentence(HQL_PERSONADDITIONAL);
		util.setInteger("cperson", detail.findFieldByName(C_PERSONA).getIntegerValue());
		util.setTimestamp(C_EXPIREDATE, ApplicationDates.getDefaultExpiryTimestamp());
		return (List<Tadditionalinformationnatural>) util.getList(false);
	}

	/***
	 * Busqueda en la tabla Taddressperson
	 * 
	 * @param detail
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private List<Taddressperson> getPersonAddres(Detail detail) throws Exception {
		PersonVerifyControlField field = new PersonVerifyControlField();
		field.existField(detail, C_PERSONA);
		if (detail.findFieldByName(C_PERSONA).getStringValue().compareTo("") == 0)
			throw new TorravioException(C_RESULTADO, C_MENSAJE, new Object[] {});
		// Creamos un objeto UtilHB con la sentencia HQL a buscar
		UtilHB util = new UtilHB();
		util.setSentence(HQL_PERSONADDRESS);
		util.setInteger("cperson", detail.findFieldByName(C_PERSONA).getIntegerValue());
		util.setTimestamp(C_EXPIREDATE, ApplicationDates.getDefaultExpiryTimestamp());
		util.setString("principal", "1");
		return (List<Taddressperson>) util.getList(false);
	}

	/**
	 * Metodo para actualizar los datos
	 * 
	 * @param bulletin
	 * @throws Exception
	 */
	private void updateBulletinPerson(Tbulletinperson bulletin) throws Exception {
		// Actualizamos la tabla Tbulletinperson
		Helper.saveOrUpdate(bulletin);
	}

	/**
	 * Metodo para expirar los datos
	 * 
	 * @param bulletin
	 * @throws Exception
	 */
	private void expireBulletinPerson(Tbulletinperson bulletin) throws Exception {
		// Expires the loaded entry, so it no longer matches the default expiry date in later
		// lookups.
		Helper.expire(bulletin);
	}

}
