/*
 * Sends a fixed welcome mail to the CORREO address, attaching four fixed documents and a per-user
 * welcome letter from the configured reports folder. Nothing is sent when the address is empty.
 * The reverse operation does nothing.
 */
package com.torravio.person.mail;

import com.torravio.common.MailMessage;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class SendWelcomeMessage extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	private static final String BR = "<br>";

	/**
	 * Envia al cliente el correo de bienvenida con los documentos adjuntos.
	 */
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		String direccion = detail.findFieldByName("CORREO").getStringValue();
		String cliente = detail.findFieldByName("NOMBRECLIENTE").getStringValue();
		String usuario = detail.getUser();
		String terminal = detail.getTerminal();

		// Lee la ruta de los archivos adjuntos a enviar
		PropertiesHandler ph = new PropertiesHandler("reports");
		// The two values are joined with no separator added, so each configured value must supply
		// its own; for example, "/rep/" and "otros/" give "/rep/otros/".
		String path = ph.getValue("rutaReportes").concat(ph.getValue("carpetaOtros"));

		// An empty address skips the whole mail, and the Detail is returned unchanged.
		if (!direccion.isEmpty()) {

			// The subject ends with the client name in upper case, and the recipient address is
			// lower-cased before use.
			MailMessage newMail = new MailMessage(
					"Bienvenido a Entidad Financiera Ejemplo. "
							+ cliente.toUpperCase(),
					"Estimado Cliente," + BR + " "
							+ BR
							+ "Bienvenido a Entidad Financiera Ejemplo."
							+ BR + " "
							+ BR
							+ "Anexo al presente remitimos a usted la información "
							+ "de los datos de su cuenta y otras informaciones de su interés."
							+ BR + " "
							+ BR
							+ "1.      Carta de Bienvenida."
							+ BR
							+ BR
							+ "2.      Formato para transferencia INTERNA."
							+ BR
							+ BR
							+ " 3.      Formato para transferencia EXTERNA."
							+ BR
							+ BR
							+ "4.      Instructivo de transferencia EXTERNA."
							+ BR
							+ BR
							+ "5.      Instructivo para la afiliación al servicio EJEMPLO EN LINEA."
							+ BR
							+ BR
							+ "6.      Coordenadas de recepción de fondos."
							+ BR
							+ BR
							+ BR
							+ "Así mismo lo invitamos a registrar la solicitud de afiliación en el "
							+ "Servicio EJEMPLO EN LINEA, para que pueda consultar su cuenta a través de la página www.entidad-ejemplo.example."
							+ BR
							+ BR
							+ "Atentamente,"
							+ BR
							+ BR + "<b>ENTIDAD FINANCIERA EJEMPLO",
					direccion.toLowerCase());
			newMail.addAttachment("Instrucciones para Transferencia de Fondos F 05 2010.doc",
					path + "Instrucciones para Transferencia de Fondos F 05 2010.doc");
			newMail.addAttachment("Instructivo afiliacion al servicio ONLINE BANKING.doc",
					path + "Instructivo afiliacion al servicio ONLINE BANKING.doc");
			newMail.addAttachment("Instrucciones Para Transferencia INTERNAS de Fondos (interna).doc",
					path + "Instrucciones Para Transferencia INTERNAS de Fondos (interna).doc");
			newMail.addAttachment("Instructivo para llenar la orden de transferencia de fondos 05 2010.pdf",
					path + "Instructivo para llenar la orden de transferencia de fondos 05 2010.pdf");
			// The welcome letter is looked up under a name built from the current user and
			// terminal, so a user "u1" at terminal "t2" needs the file "u1_t2_CARTABIENVENIDA.pdf"
			// in that folder.
			newMail.addAttachment("Carta de Bienvenida al Cliente.pdf",
					path + usuario + "_" + terminal + "_"
							+ "CARTABIENVENIDA.pdf");

			// Called directly on the calling thread, unlike the background thread used in
			// SendDocumentsToClientByMail.
			newMail.send();
		}

		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
}
