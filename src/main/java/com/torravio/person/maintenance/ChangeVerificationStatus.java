/*
 * Updates data-verification rows of a person and, in one mode, mails a notification per record.
 * executeNormal branches on BANDERA_MANTENIMIENTO. With "1" it updates the rows of one person and
 * information level whose qualification is still null. With "3" it walks the request's
 * TPERSONAVERIFICACIONDATOS table, updates all rows of each listed person and level, and sends one
 * mail per record. Both paths go through modificarVerificacion, which stores the flag value itself
 * in the secuencia property of each matching row.
 */
package com.torravio.person.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tdateverificationperson;
import com.torravio.hb.persistence.person.TdateverificationpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.maintenance.ExecuteTransactionCancel;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Comando para cambiar el estado de enviado a llamadas verificadas
 */
public class ChangeVerificationStatus extends MaintenanceCommand {

	/**
	 * Appended only in mode "1"; it starts with "and" and relies on OBTENERDATOS ending in a
	 * space.
	 */
	private final static String ENVIADOS = "and CALIFICACIONVERIFICACION IS NULL";

	/**
	 * modificarVerificacion reads the columns by position: 0 sequence, 1 verification date, 2
	 * person type.
	 */
	private final static String OBTENERDATOS = "select SPERSONAVERIFICADATOS, FVERIFICACION, CTIPOPERSONA "
			+ "from TPERSONAVERIFICACIONDATOS where cpersona=:cpersona and cnivelinformacion=:nivel ";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		String sqlCompleto = ChangeVerificationStatus.OBTENERDATOS;
		Object cpersona = pDetail.findFieldByNameCreate("CPERSONA").getValue();
		Object nivel = pDetail.findFieldByNameCreate("NIVEL").getValue();
		Object band = pDetail.findFieldByNameCreate("BANDERA_MANTENIMIENTO").getValue();
		// The flag is compared as a String, so any other value or type runs neither branch and
		// returns the detail unchanged.
		if ("1".equals(band)) {
			if (cpersona != null && nivel != null) {
				sqlCompleto += ChangeVerificationStatus.ENVIADOS;
				this.modificarVerificacion(
						(Integer) BeanManager.convertObject(cpersona, Integer.class),
						(Integer) BeanManager.convertObject(nivel, Integer.class),
						(Integer) BeanManager.convertObject(band, Integer.class), sqlCompleto);
			}
		} else if ("3".equals(band)) {
			// Mode "3" uses the base query without the ENVIADOS filter, so every row of each
			// listed person and level is updated.
			this.leerRegistros(pDetail,
					(Integer) BeanManager.convertObject(band, Integer.class), sqlCompleto);
		}
		return pDetail;
	}

	/**
	 * Modifica el estado de la verificacion de datos de enviado a verificado
	 * 
	 * @param cpersona
	 * @param nivel
	 * @param band
	 * @param sql
	 * @throws Exception
	 */
	private void modificarVerificacion(Integer cpersona, Integer nivel, Integer band, String sql)
			throws Exception {
		SQLQuery sqlObtenerDatos = Helper.getSession().createSQLQuery(sql);
		sqlObtenerDatos.setInteger("cpersona", cpersona);
		sqlObtenerDatos.setInteger("nivel", nivel);
		List<Object> datos = sqlObtenerDatos.list();
		if (!datos.isEmpty()) {
			for (int i = 0; i < datos.size(); i++) {
				// Each result row is an Object[] because three columns are selected.
				Object[] obj = ((Object[]) datos.get(i));
				Integer sec = (Integer) BeanManager.convertObject(obj[0], Integer.class);
				Object fec = obj[1];
				String ct = (String) obj[2];
				// The date is converted to Timestamp because it is part of the composite key
				// together with person, person type, level and sequence.
				Timestamp f = (Timestamp) BeanManager.convertObject(fec, Timestamp.class);
				TdateverificationpersonKey beanPk = new TdateverificationpersonKey(cpersona, ct,
						nivel, sec, f);
				Tdateverificationperson bean = (Tdateverificationperson) Helper.getBean(
						Tdateverificationperson.class, beanPk);
				// The flag value, 1 or 3, is what gets stored, so the two modes leave different
				// values on the row.
				bean.setSecuencia(band);

				Helper.saveOrUpdate(bean);
			}
		}
	}

	/**
	 * Se leen los registros de la tabla, se modifica su verificacion y se
	 * notifica por correo
	 * 
	 * @param detail
	 * @param band
	 * @param sql
	 * @throws Exception
	 */
	private void leerRegistros(Detail detail, Integer band, String sql) throws Exception {
		// Without this table, nothing is updated and no mail is sent.
		Table tbl = detail.findTableByName("TPERSONAVERIFICACIONDATOS");
		if (tbl != null) {
			for (Record rec : tbl.getRecords()) {
				String id = rec.findFieldByNameCreate("IDENTIFICACION").getStringValue();
				String nombre = rec.findFieldByNameCreate("NOMBRELEGAL").getStringValue();
				Integer cpersona = rec.findFieldByNameCreate("CPERSONA").getIntegerValue();
				Integer nivel = rec.findFieldByNameCreate("CNIVELINFORMACION").getIntegerValue();
				String usuarioS = rec.findFieldByNameCreate("CUSUARIO_SOLICITA").getStringValue();
				this.modificarVerificacion(cpersona, nivel, band, sql);
				// Each mail is prepared on the detail returned by cloneMe for this record, not on
				// the request detail itself.
				this.formatearMensaje(id, nombre, detail.cloneMe(), usuarioS);
			}
		}
	}

	/**
	 * Formateo del mensaje de la notificación por correo
	 * 
	 * @param id
	 * @param nombre
	 * @param detail
	 * @param usuario
	 * @throws Exception
	 */
	private void formatearMensaje(String id, String nombre, Detail detail, String usuario)
			throws Exception {
		detail.findFieldByNameCreate("OFICIAL").setValue(usuario);
		PropertiesHandler msn = new PropertiesHandler("Messages");
		String mensaje = msn.getStringValue("official.message.callCenter");
		// The template from the Messages properties receives the identification as {0} and the
		// legal name as {1}.
		mensaje = MessageFormat.format(mensaje, id, nombre);
		Object nombreNotificacion = this.getParameter();
		// The notification name comes from the command parameter; without it the command fails
		// with DVI345 after this record's rows have already been updated.
		if (nombreNotificacion == null) {
			throw new TorravioException("DVI345",
					"PARÁMETRO NO DEFINIDO PARA ENVÍO DE CORREO", new Object[] {});
		}
		detail.findFieldByNameCreate("_NOTIFICATION_").setValue(nombreNotificacion);
		detail.findFieldByNameCreate("_MENSAJE_MAIL_").setValue(mensaje);
		this.mandarCorreo(detail);
	}

	/**
	 * Se manda la notificación por correo
	 * 
	 * @param pDetail
	 * @throws Exception
	 */
	private void mandarCorreo(Detail pDetail) throws Exception {
		ExecuteTransactionCancel executeTransactionCancel = new ExecuteTransactionCancel();
		// Sending is delegated to ExecuteTransactionCancel with a fixed set of transaction codes
		// and the prepared detail.
		executeTransactionCancel.execute(pDetail,
				"04", "7430", "01");
		TorravioLogger.getLogger().error("SE ENVIO EL CORREO");
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
