/*
 * Expects the Detail to carry NOMBREZIP and PATHZIP, as set earlier by SendDocumentsAccount or
 * SendDocumentsPerson, along with the address, subject and body text. The command returns the
 * Detail at once without waiting for delivery.
 */
package com.torravio.person.mail;

import com.torravio.common.MailSenderWithAttachments;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Envia un correo con el archivo zip adjunto
 * (MailSenderWithAttachments.Send) en un hilo aparte.
 * 
 */
public class SendDocumentsToClientByMail extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail detail) throws Exception {

		String direccion = detail.findFieldByName("CORREO").getStringValue();
		String asunto =  detail.findFieldByName("ASUNTO").getStringValue();
		String texto =  detail.findFieldByName("MENSAJE").getStringValue();
		String nameArch = detail.findFieldByName("NOMBREZIP").getStringValue();
		String pathArch = detail.findFieldByName("PATHZIP").getStringValue();

		final MailSenderWithAttachments ms = new MailSenderWithAttachments(asunto, texto, direccion);
		// The thread is never joined, so executeNormal returns before the mail goes out, and any
		// send failure never reaches the caller or the transaction.
		new Thread("MailSenderWithAttachments") {
		  public void run() {
		      ms.Send(nameArch,pathArch);
		}}.start();

		
		return detail;
	}
	
	
	
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
}
