/*
 * Builds HTML alert mails about a person flagged during validation, or about a validation server
 * error, and sends them over SMTP. Both builders concatenate values from the Detail into HTML and
 * add the branch manager's name from getJefeXSucursal. They get recipients by joining the
 * "CUMPLIMIENTO" department address and the origin branch address with a comma, and they split
 * that string with separarMails before calling enviarMail. enviarMail loads the SMTP settings and
 * stores the user and password in instance fields, which the inner SMTPAuthentication reads back
 * when the session authenticates. The three lookup methods return the first current database row
 * (FHASTA equal to the default expiry timestamp), or an empty string when there is none.
 */
package com.torravio.person.mail;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.hibernate.SQLQuery;

/**
 * Compone los mensajes enviados por el sistema
 *
 */
public class MensajesGenerico {
	/**
	 * Filled by enviarMail from the "email" properties and read by SMTPAuthentication, so both
	 * stay empty until enviarMail has run on this instance.
	 */
	private String user = "";
	private String password = "";
	private String font = "</font></p>";
	/**
	 * Closes the blockquote that groups the person rows and the one that groups the transaction
	 * rows.
	 */
	private String blockquote = "</blockquote>";

	/**
	 * Crea el mail de persona encontrada en listas OFAC y lo envia
	 * 
	 */
	public void crearMail(int bloqueante, Detail pDetail) throws Exception {

		// Only a bloqueante value of exactly 1 adds the blocking suffix; any other value, such as
		// 0 or 2, keeps the plain subject and adds the "NO bloqueada" row further down.
		String asunto = "Persona encontrada en listas OFAC";
		if (bloqueante == 1) {
			asunto += " - TRANSACCION BLOQUEADA";
		}

		String mail = "<html>";
		mail += "<body bgcolor='#ffffff'><h2 align='center'>";
		mail += "<font face='Arial' size='3'>"
				+ "PERSONA ENCONTRADA EN LISTAS OFAC - TRANSACCION BLOQUEADA"
				+ "</font></h2>";

		mail += "<h2 align='left'><font face='Arial' size='2'>"
				+ "Por favor revisar los datos de la siguiente persona en el RCS:"
				+ "</font> &nbsp;</h2>";
		mail += "<blockquote dir='ltr' style='MARGIN-RIGHT: 0px'><p>"
				+ "<font face='Arial'><font size=2><strong>Tipo de Persona</strong>:";

		// The field lookup result is dereferenced directly, so if the Detail lacks one of the five
		// person fields and the lookup yields null, the method throws before any mail is sent.
		mail += pDetail.findFieldByName("TIPO_PERSONA").getStringValue() + font;

		mail += "<p><font face='Arial'><font size=2><strong>"
				+ "Nombres</strong>: ";

		mail += pDetail.findFieldByName("NOMBRES").getStringValue() + font;

		mail += "<p><font face='Arial'><font size=2><strong>"
				+ "Apellidos</strong>: ";

		mail += pDetail.findFieldByName("APELLIDOS").getStringValue() + font;

		mail += "<p><font face='Arial'><font size=2><strong>"
				+ "Tipo de identificacion</strong>: ";

		mail += pDetail.findFieldByName("TIPO_IDENTIFICACION").getStringValue()
				+ font;

		mail += "<p><font face='Arial'><font size=2><strong>Identificacion</strong>: ";

		mail += pDetail.findFieldByName("IDENTIFICACION").getStringValue() + font
				+ blockquote;

		mail += "<blockquote><hr><p><font face='Arial'>"
				+ "<font size=2><strong>Sucursal</strong>: ";

		mail += pDetail.getOriginBranch() + "</font></p>"
				+ "<p><font face='Arial'><font size=2><strong>Jefe de sucursal</strong>: ";

		// Looks up the manager at approval level "JA" for the origin branch; when no current row
		// exists, the label is followed by an empty string.
		mail += getJefeXSucursal(pDetail.getOriginBranch().intValue(),
			"JA") + font
				+ "<p><font face='Arial'><font size=2><strong>Usuario</strong>: ";

		mail += pDetail.getUser() + "</font></p>"
				+ "<p><font face='Arial'><font size=2><strong>Transaccion en curso</strong>: ";

		mail += pDetail.getSubsystem() + "-" + pDetail.getTransaction() + font
				+ "<p><font face='Arial'><font size=2><strong>Fecha de la transaccion</strong>: ";

		// A new formatter is built on each call, so no formatter instance is shared between
		// threads; the date prints as a two-digit day, a two-digit month and a four-digit year
		// separated by slashes.
		mail += new SimpleDateFormat("dd/MM/yyyy").format(pDetail.getAccountingDate()) + font;

		if (bloqueante != 1) {// Si no es bloqueante coloco el estado de la tran
								// para el exento
			mail += "<p><font face='Arial'><font size=2>"
					+ "<strong>Transaccion NO bloqueada</strong>" + font;
		}

		mail += blockquote;

		mail += "</body>";
		mail += "</html>";

		// If one lookup returns empty, the joined string is ",x" or "x,", and StringTokenizer
		// skips the empty token, so only the address that was found is used; if both are empty,
		// the recipient array has length 0.
		enviarMail(mail, asunto, separarMails(getMailsXDepartamento(
				"CUMPLIMIENTO")
				+ "," + getMailsXSucursal(pDetail.getOriginBranch().intValue())), 0);

	}

	/**
	 * Crea el mail de error del servidor de validacion OFAC y lo envia
	 */
	public void crearMailErrorServidor(String error, Detail pDetail)
			throws Exception {

		String asunto = "Error en el Servidor de Validacion OFAC";

		String mail = "<html>";

		mail += "<head><title>mail</title></head><body bgcolor='#ffffff'><h2 align='center'>"
				+ "<font face='Arial' size='3'>"
				+ "ERROR EN EL SERVIDOR DE VALIDACION OFAC";

		mail += "</font></h2>"
				+ "<h2 align='left'><font face='Arial' size='2'>"
				+ "Ha ocurrido un error en el servidor del Risk Control Service. "
				+ "El error reportado ha sido el siguiente:"
				+ "</font> &nbsp;</h2>";

		mail += "<blockquote dir='ltr' style='MARGIN-RIGHT: 0px'><p>"
				+ "<font face='Arial'><font size=2> " + error + font
				+ blockquote;

		mail += "<h2 align='left'><font face='Arial' size='2'>"
				+ "Comuniquese inmediatamente con el área de soporte para obtener una solución."
				+ "</font> &nbsp;</h2>"
				+ "<h2 align='left'><font face='Arial' size='2'>"
				+ "Datos enviados al RCS:"
				+ "</font> &nbsp;</h2><blockquote dir='ltr' style='MARGIN-RIGHT: 0px'>";

		mail += "<p><font face='Arial'><font size=2>"
				+ "<strong>Tipo de Persona</strong>: ";

		mail += pDetail.findFieldByName("TIPO_PERSONA").getStringValue() + font;

		mail += "<p><font face='Arial'><font size=2>"
				+ "<strong>Nombres</strong>: ";

		mail += pDetail.findFieldByName("NOMBRES").getStringValue() + font;

		mail += "<p><font face='Arial'><font size=2><strong>Apellidos</strong>: ";

		mail += pDetail.findFieldByName("APELLIDOS").getStringValue() + font;

		mail += "<p><font face='Arial'><font size=2><strong>Tipo de identificacion</strong>: ";

		mail += pDetail.findFieldByName("TIPO_IDENTIFICACION").getStringValue()
				+ font;

		mail += "<p><font face='Arial'><font size=2><strong>Identificacion</strong>: ";

		mail += pDetail.findFieldByName("IDENTIFICACION").getStringValue() + font
				+ blockquote;

		mail += "<blockquote><hr><p><font face='Arial'>"
				+ "<font size=2><strong>Sucursal</strong>: ";

		mail += pDetail.getOriginBranch() + font + "<p><font face='Arial'>"
				+ "<font size=2><strong>Jefe de sucursal</strong>: ";

		mail += getJefeXSucursal(pDetail.getOriginBranch().intValue(),
			"JA") + font
				+ "<p><font face='Arial'>" + "<font size=2><strong>Usuario</strong>: ";

		mail += pDetail.getUser() + font + "<p><font face='Arial'>"
				+ "<font size=2><strong>Transaccion en curso</strong>: ";

		mail += pDetail.getSubsystem() + "-" + pDetail.getTransaction() + font
				+ "<p><font face='Arial'><font size=2><strong>Fecha de la transaccion</strong>: ";

		mail += new SimpleDateFormat("dd/MM/yyyy").format(pDetail.getAccountingDate()) + font;

		mail += blockquote;

		mail += "</body>";
		mail += "</html>";

		// Recipients are chosen by the same department-plus-branch rule as in crearMail, so both
		// alert types reach the same people.
		enviarMail(mail, asunto, separarMails(getMailsXDepartamento(
				"CUMPLIMIENTO")
				+ "," + getMailsXSucursal(pDetail.getOriginBranch().intValue())), 0);

	}

	/**
	 * Envia los mail realizados anteriormente
	 */
	public void enviarMail(String mail, String asunto, InternetAddress[] direcciones, int numeroCorreos) throws Exception {

		// User and password go into fields rather than locals because the authenticator created
		// below reads them from this instance when the session requests credentials.
		PropertiesHandler ph = new PropertiesHandler("email");
		user = ph.getStringValue("usuario");
		password = ph.getStringValue("password");
		String host = ph.getStringValue("host");
		Properties prop = new Properties();
		prop.put("mail.smtp.host", host);
		prop.put("mail.smtp.port", ph.getStringValue("port"));
		// Setting auth to true makes the session ask SMTPAuthentication for credentials when it
		// connects.
		prop.put("mail.smtp.auth", "true");
		prop.put("asunto", asunto);
		try {
			SMTPAuthentication auth = new SMTPAuthentication();
			Session session = Session.getInstance(prop, auth);
			// The sender is the configured SMTP user with a fixed display name. If getMessage
			// returned null, setSubject throws, and the catch block below reports and rethrows
			// that exception.
			MimeMessage msg = getMessage(session, user, mail, direcciones);
			msg.setSubject(asunto);
			Transport.send(msg);
		} catch (Exception e) {
			ExceptionManager ec = new ExceptionManager();
			ec.manageException(e);
			throw e;
		}
	}

	/**
	 * Sets the body as text/html, the TO recipients and the sender; on an encoding or messaging
	 * error it returns null instead of throwing.
	 */
	private static MimeMessage getMessage(Session session, String from, String mail, InternetAddress[] direcciones) {
		try {
			MimeMessage msg = new MimeMessage(session);
			msg.setContent(mail, "text/html");
			msg.addRecipients(Message.RecipientType.TO, direcciones);
			msg.setFrom(new InternetAddress(from, "Generador de Mensajes Ejemplo"));
			return msg;
		} catch (UnsupportedEncodingException ex) {
			return null;
		} catch (MessagingException ex) {
			return null;
		}
	}

	/**
	 * Obtiene mail de la tabla de contactos de departamentos
	 * 
	 * @param nombreDepartamento Nombre del departamento
	 * @return el primer mail encontrado o vacio
	 */
	public String getMailsXDepartamento(String nombreDepartamento)
			throws Exception {
		// Both the department and its contact must be current rows. Only the first result is used,
		// and the SQL gives no ORDER BY, so with several contacts the one returned is not fixed.
		String SQL = "SELECT TDC.EMAIL"
				+ " FROM TDEPARTAMENTOS TDS, TDEPARTAMENTOSCONTACTOS TDC"
				+ " WHERE TDS.CDEPARTAMENTO=TDC.CDEPARTAMENTO"
				+ " AND TDC.FHASTA=:fhasta"
				+ " AND TDS.FHASTA=:fhasta"
				+ " AND TDS.NOMBRE=:nombre";
		SQLQuery query = Helper.createSQLQuery(SQL);
		query.setString("nombre", nombreDepartamento);
		query.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
		List<Object> list = query.list();
		// A row whose EMAIL column is null comes back as a null element, which is also mapped to
		// the empty string.
		if (!list.isEmpty() && list.get(0) != null) {
			return (list.get(0).toString());
		}
		return "";
	}

	/**
	 * Obtiene mail de la tabla de contactos de sucursales
	 * 
	 * @param sucursal Codigo de la sucursal
	 * @return el primer mail encontrado o vacio
	 */
	public String getMailsXSucursal(int sucursal) throws Exception {
		// Branch contacts are matched by branch code and current FHASTA only; as with departments,
		// only the first row counts.
		String SQL = "SELECT EMAIL"
				+ " FROM TSUCURSALOFICINACONTACTOS"
				+ " WHERE CSUCURSAL=:sucursal"
				+ " AND FHASTA=:fhasta ";
		SQLQuery query = Helper.createSQLQuery(SQL);
		query.setInteger("sucursal", sucursal);
		query.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
		List<Object> list = query.list();
		if (!list.isEmpty() && list.get(0) != null) {
			return (list.get(0).toString());
		}
		return "";
	}

	/**
	 * Obtiene el nombre del jefe de la grid jefes a traves de la sucursal y el
	 * nivel de aprobacion
	 */
	public String getJefeXSucursal(int sucursal, String nivelAprobacion)
			throws Exception {
		// The scalar subquery returns the legal name of the person on the current committee row;
		// it yields null when no current person row matches, and the null check below turns that
		// into "".
		String SQL = "SELECT (SELECT TP.NOMBRELEGAL"
				+ " FROM TPERSONA TP"
				+ " WHERE TP.FHASTA = :fhasta"
				+ " AND TP.CPERSONA = TC.CPERSONA) AS NOMBRELEGAL"
				+ " FROM TCOMISIONCREDITO TC"
				+ " WHERE TC.CSUCURSAL = :sucursal"
				+ " AND TC.CNIVELAPROBACION = :nivelAprobacion"
				+ " AND TC.FHASTA = :fhasta";
		SQLQuery query = Helper.createSQLQuery(SQL);
		query.setString("nivelAprobacion", nivelAprobacion);
		query.setInteger("sucursal", sucursal);
		query.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
		List<Object> list = query.list();
		if (!list.isEmpty() && list.get(0) != null) {
			return (list.get(0).toString());
		}
		return "";
	}

	/**
	 * Metodo para separar todos los mails en un vector de tipo InternetAddres
	 * para ser enviado a varios destinatarios
	 * 
	 * @param mails
	 *            mails a separar
	 * @return InternetAddress[]
	 */
	public InternetAddress[] separarMails(String mails)
			throws AddressException {
		// countTokens sizes the array before any token is consumed, so it matches the number of
		// entries the loop fills; for example, "a@x,b@y" gives 2 addresses and ",b@y" gives 1. A
		// malformed address throws AddressException and aborts the whole split.
		int indice = 0;
		StringTokenizer correos = new StringTokenizer(mails, ",");
		InternetAddress[] contactos = new InternetAddress[correos.countTokens()];
		while (correos.hasMoreTokens()) {
			contactos[indice++] = new InternetAddress(correos.nextToken());
		}

		return contactos;
	}

	/**
	 * Prints the stack trace to standard output only; it does not swallow the exception, because
	 * enviarMail rethrows it afterwards.
	 */
	class ExceptionManager {
		/**
		 * Manages exception in a System defined way.
		 *
		 * @param e
		 *            Base Exception for exception management
		 */
		public void manageException(Exception e) {

			e.printStackTrace(System.out);

		}

	}

	/**
	 * Internal subclass class for a SMTP Authenticator
	 */
	class SMTPAuthentication extends Authenticator {
		/**
		 * Gets the Password Authentication for the given user and password
		 *
		 * @return the PasswordAuthentication for the given host
		 */
		public PasswordAuthentication getPasswordAuthentication() {

			return new PasswordAuthentication(user, password);

		}

	}

}
