/*
 * Checks a person's match score from the request and then sends an alert e-mail, blocks the
 * request, or does nothing. executeNormal reads the names, identification and PERSON_SCORE.
 * enviarMail reads the recipient from the "ofac" properties into the email field. sendMail fills
 * the configured HTML template and sends it, and its success is kept in mailSent.
 */
package com.torravio.person.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.MailMessage;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class MailPerson extends MaintenanceCommand {

	private String email = null;
	private boolean mailSent = false;

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		
		String nombres = (String) detail.findFieldByName("NOMBRES").getValue();
		String apellidos = (String) detail.findFieldByName("APELLIDOS").getValue();
		String identificacion = (String) detail.findFieldByName("IDENTIFICACION").getValue();
		String tipoIdentificacion = (String) detail.findFieldByName("TIPO_IDENTIFICACION").getValue();

		int personScoreInt = detail.findFieldByName("PERSON_SCORE").getIntegerValue();
		String personScore = (String) BeanManager.convertObject(personScoreInt, String.class);

		// Only scores from 76 to 99 send mail. A score of 100 aborts with PER008, and any other
		// value, such as 75 or 101, passes without action.
		if (personScoreInt > 75 && personScoreInt < 100) {
			enviarMail(nombres, apellidos, identificacion, tipoIdentificacion, personScore);
		} else if (personScoreInt == 100) {
			throw new TorravioException("PER008", "NO SE PUEDE CREAR LA SOLICITUD PARA ESTE CLIENTE");

		}

		return detail;
	}
	
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

	public void enviarMail(String nombres, String apellidos, String identificacion, String tipoIdentificacion,
			String personScore) throws Exception {

		PropertiesHandler ph1 = new PropertiesHandler("ofac");

		email = ph1.getStringValue("email_direccion");

		// A missing email_direccion property aborts the request with PER008 rather than just
		// skipping the alert.
		if (email != null) {
			mailSent = sendMail(nombres, apellidos, identificacion, tipoIdentificacion, personScore);
		} else {
			throw new TorravioException("PER008", "El usuario no tiene registrado un email");
		}
	}

	private boolean sendMail(String nombres, String apellidos, String identificacion, String tipoIdentificacion,
			String personScore) {
		boolean result = false;
		try {
			PropertiesHandler ph = new PropertiesHandler("ofac");

			String textoMail = ph.getStringValue("email_html");
			// replaceFirst replaces only the first occurrence of each marker, and it reads "$" and
			// "\" in the value as replacement syntax. An exception from this is caught below, and
			// the method then returns false.
			textoMail = textoMail.replaceFirst("XXX", nombres);
			textoMail = textoMail.replaceFirst("YYY", apellidos);
			textoMail = textoMail.replaceFirst("ZZZ", tipoIdentificacion);
			textoMail = textoMail.replaceFirst("WWW", identificacion);
			textoMail = textoMail.replaceFirst("VVV", personScore);

			MailMessage mm = new MailMessage(ph.getStringValue("email_subject"), textoMail,
					email.toLowerCase().trim());
			new PropertiesHandler("reports");

			mm.send();

			result = true;

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

}
