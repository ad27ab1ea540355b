/*
 * Runs as a maintenance command that emails each departmental log record to the department's
 * current contacts. executeNormal walks the TBITACORADEPARTAMENTAL table and calls crearMail for
 * each record. crearMail loads the person through DatosPersona, builds an HTML body with
 * armarMail, resolves the recipients with setDestinatarios and hands everything to
 * MensajesGenerico. armarMail combines values from the record, from Detail-level fields and from
 * the person Record, passing text through escaparHtml. The reverse operation does nothing and
 * returns the Detail unchanged.
 */
package com.torravio.person.mail;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.hibernate.SQLQuery;

/**
 * Envia por correo los registros de la bitacora departamental a los contactos del departamento.
 */
public class MensajesBitacora extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Bound with the default expiry timestamp, like SQL_CONTACTOS, so only the user's current row
	 * is read.
	 */
	public static final String SQL_ALIAS = "select alias,cusuario from tusuarios where cusuario= :cusuario and fhasta = :fhasta";

	/**
	 * Every current contact row of the department becomes one recipient, duplicates included.
	 */
	public static final String SQL_CONTACTOS = "SELECT cdepartamento,email FROM TDEPARTAMENTOSCONTACTOS "
			+ " where cdepartamento= :cdepartamento and fhasta = :fhasta";

	/**
	 * An exception thrown out of crearMail ends the loop, so later records are not sent.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {

		Table table = pDetail.findTableByName("TBITACORADEPARTAMENTAL");
		
			for (int i = 0; i < table.getRecordCount(); i++) {
				Record record = table.findRecordByNumber(i);
				crearMail(record,pDetail);
			}
		
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	/**
	 * Obtiene el alias vigente del usuario.
	 */
	private String getAlias(String user) throws Exception {
		// Stays empty when the user has no current row or has more than one, which leaves the
		// signature line blank.
		String alias="";
		SQLQuery query = Helper.createSQLQuery(SQL_ALIAS);
		query.setString("cusuario",user);
		query.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());

		List<Object[]> list = query.list();

		if (list.size() == 1) {
			Object[] objects = list.get(0);
			alias= (String) BeanManager.convertObject(objects[0],String.class);
		}		
		return alias;
	}

	/**
	 * Obtiene las direcciones de correo de los contactos vigentes del departamento.
	 */
	public InternetAddress[] setDestinatarios (String cdep) throws AddressException, Exception{
		//DESTINATARIOS
		SQLQuery query = Helper
				.createSQLQuery(SQL_CONTACTOS);
		query.setString("cdepartamento",cdep);
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		
		List<Object[]> list = query.list();
		// The array has one slot per contact row, so a department with no contacts gives a
		// zero-length array. An email that InternetAddress cannot parse raises AddressException.
		InternetAddress[] contactos = new InternetAddress[list.size()];
		int i=0;
		if (!list.isEmpty()) {
					for (Object[] objects : list) {
						String email = (String) BeanManager.convertObject(objects[1],String.class);
						contactos[i] = new InternetAddress(email);
						i++;
					}
				} 			
		return contactos;
	}
	
	/**
	 * Sends one message for a log record, and only when the department has at least one current
	 * contact.
	 */
	private void crearMail(Record record, Detail detail) throws Exception {
		String asunto = "Registro de bitacora departamental.";
				
		SimpleDateFormat sdf = new SimpleDateFormat(
				MensajesBitacora.DATE_FORMAT_NOW);
		Calendar cal = Calendar.getInstance();

		// The time shown in the mail is the current server time formatted with DATE_FORMAT_NOW,
		// not a value taken from the record.
		String date = sdf.format(cal.getTime());
	
		DatosPersona dp = new DatosPersona();
		String cp = record.findFieldByName("CPERSONA").getStringValue();
		// CPERSONA is read as text and parsed, so a non-numeric value throws
		// NumberFormatException.
		Record persona = dp.consulta(Integer.parseInt(cp));

		if (persona!=null) {
			String mail = armarMail(record, detail, date, persona);
		
			MensajesGenerico mg = new MensajesGenerico();
			
			InternetAddress[] contactos =setDestinatarios((String) record.findFieldByName("CDEPARTAMENTO").getValue());
			
			try{
				// A zero-length contact array skips sending for this record.
				if (contactos!=null && contactos.length>0){
					mg.enviarMail(mail, asunto, setDestinatarios((String) record.findFieldByName("CDEPARTAMENTO").getValue()),0);
				}
			}
					          
			catch (NullPointerException e){
				TorravioLogger.getLogger("NO SE HA ENVIADO EL MAIL"); 
			}
	       
		}
		
	}

	/**
	 * Convierte un valor de texto a su representacion HTML.
	 */
	private static String escaparHtml(Object valor) {
		// String.valueOf turns a null value into the text null. For example, a<b&c becomes
		// a&lt;b&amp;c.
		String texto = String.valueOf(valor);
		StringBuilder sb = new StringBuilder(texto.length());
		for (char c : texto.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Arma el cuerpo HTML del correo con los datos del socio y del registro.
	 */
	private String armarMail(Record record, Detail detail, String date,
			Record persona) throws Exception {
		
		// The body is built by string concatenation; fontVar closes the font and paragraph tags
		// opened on each field line.
		String fontVar = "</font></p>";
		String mail = "";
		
		mail += "<!DOCTYPE HTML PUBLIC '-//W3C//DTD HTML 3.2//EN'>";
		mail += "<html>";
		mail += "<head>";
		mail += "<meta name='GENERATOR' content='PageBreeze Free HTML Editor (http://www.pagebreeze.com)'>";
		mail += "<meta http-equiv='Content-Type' content='text/html;charset=utf-8' >";
		
		mail += "<title>mail</title>";
		mail += "</head>";
		
		mail += "<body bgcolor='#ffffff'>";
		// DESEVENTO, DESDEPARTAMENTO, DESOFICINA, NOMCAUSANTE, IDECAUSANTE and DESRECLAMO come
		// from Detail-level fields. DETALLE, OBSERVACION, SOLUCION and FORMARECLAMO come from the
		// current record.
		mail += "<h2 align='center'><font face='Arial' size='3'>REGISTRO DE "+escaparHtml((String) detail.findFieldByName("DESEVENTO").getValue())+"</font></h2>";
		mail += "<h2 align='left'><font face='Arial' size='2'>DATOS GENERALES DEL SOCIO.</font> &nbsp;</h2>";
		mail += "<blockquote dir='ltr' style='MARGIN-RIGHT: 0px'>";
		// The date comes from SimpleDateFormat with a fixed pattern, so it is inserted without
		// escaping.
		mail += " <p><font face='Arial'><font size=2><strong>Fecha y Hora del Registro: </strong>  "+date+fontVar;
		mail += "<p><font face='Arial'><font size=2><strong>Nombres</strong>: "
				+ escaparHtml(persona.findFieldByName("NOMBRELEGAL").getValue())+ fontVar;
		mail += "<p><font face='Arial'><font size=2><strong>CI:</strong> "
				+ escaparHtml(persona.findFieldByName("IDENTIFICACION").getValue())+ fontVar;
		mail += "<p><font face='Arial'><font size=2><strong>E-Mail:</strong> "
				+ escaparHtml(persona.findFieldByName("MAIL").getValue()) + fontVar;
		// NAT maps to NATURAL and JUR to JURIDICA; any other code prints an empty person type.
		String tipoPersona=(String) persona.findFieldByName("CTIPOPERSONA").getValue();
		String tp="";
		if (tipoPersona.compareTo("NAT")==0){
			tp="NATURAL"; 
		}else if (tipoPersona.compareTo("JUR")==0)
		{
			tp="JURIDICA";
		}else {
			tp="";
		}
		mail += "<p><font face='Arial'><font size=2><strong>Tipo de Persona:</strong> "
				+ tp+ fontVar;
		
		mail += "<p><font face='Arial'><font size=2><strong>Direcci&oacute;n:</strong> "
				+ escaparHtml(persona.findFieldByName("DIRECCION").getValue())+ fontVar;
		mail += "<p><font face='Arial'><font size=2><strong>Observaciones:</strong> "
				+ escaparHtml(persona.findFieldByName("OBSERVACIONES").getValue())+ fontVar;
		mail += "<p><font face='Arial'><font size=2><strong>Tel&eacute;fono (fijo):</strong> "
				+ escaparHtml(persona.findFieldByName("TELEFONO").getValue()) + fontVar;
		mail += "<p><font face='Arial'><font size=2><strong>Tel&eacute;fono (m&oacute;vil):</strong> "
				+ escaparHtml(persona.findFieldByName("MOVIL").getValue())  + fontVar;
		
		mail += "</blockquote>";
		mail += "<h2 align='left'><font face='Arial' size='2'>ORIGEN DE "+escaparHtml((String) detail.findFieldByName("DESEVENTO").getValue())+".</font> &nbsp;</h2>";
		
		mail += "<blockquote dir='ltr' style='MARGIN-RIGHT: 0px'>";
		mail += "<p><font face='Arial'><font size=2><strong>Departamento:</strong> "
				+ escaparHtml((String) detail.findFieldByName("DESDEPARTAMENTO").getValue()) + fontVar;
		mail += "<p><font face='Arial'><font size=2><strong>Oficina:</strong> "
				+ escaparHtml((String) detail.findFieldByName("DESOFICINA").getValue()) + fontVar;
		mail += "<p><font face='Arial'><font size=2><strong>Nombre:</strong> "
			+ escaparHtml((String) detail.findFieldByName("NOMCAUSANTE").getValue()) + fontVar;
		
		mail += "<p><font face='Arial'><font size=2><strong>CI:</strong> "
		+ escaparHtml((String) detail.findFieldByName("IDECAUSANTE").getValue()) + fontVar;
		
		String forma="";
		
		// Form codes P, E, T and M map to PERSONAL, ESCRITO, TELEFONICO and E- MAIL; any other
		// code leaves the line empty.
		String formareclamo=(String)record.findFieldByName("FORMARECLAMO").getValue();
		if (formareclamo.compareTo("P")==0){
			forma="PERSONAL";
		}else 
			if (formareclamo.compareTo("E")==0) {
					forma="ESCRITO";
			} else if (formareclamo.compareTo("T")==0)	
			{
						forma="TELEFONICO";
			}else if (formareclamo.compareTo("M")==0){
				forma="E- MAIL";
			}
		
		mail += "<p><font face='Arial'><font size=2><strong>Medio de Registro:</strong> "
			+ forma + fontVar;
		mail += "<p><font face='Arial'><font size=2><strong>Tipo de Registro:</strong> "
				+ escaparHtml((String) detail.findFieldByName("DESRECLAMO").getValue()) + fontVar;
		
		mail += "<p><font face='Arial'><font size=2><strong>Detalle:</strong> "
			+ escaparHtml((String) record.findFieldByName("DETALLE").getValue()) + fontVar;
		mail += "<p><font face='Arial'><font size=2><strong>Observaci&oacute;n:</strong> "
			+ escaparHtml((String) record.findFieldByName("OBSERVACION").getValue()) + fontVar;
		
		mail += "<p><font face='Arial'><font size=2><strong>Soluci\u00f3n:</strong> "
			+ escaparHtml((String) record.findFieldByName("SOLUCION").getValue()) + fontVar;
		
		mail += "</blockquote>";
		mail += "<h2 align='left'><font face='Arial' size='2'>Registrado Por:</font> &nbsp;</h2>";
		mail += "<blockquote dir='ltr' style='MARGIN-RIGHT: 0px'>";
		// The signature is the alias of the Detail's user, which getAlias looks up with its own
		// query.
		String user=detail.getUser();
		mail += "<p><font face='Arial'><font size=2><strong>"
			+ escaparHtml(getAlias(user)) + fontVar;
		mail += "</blockquote>";
		mail += "</body>";
		mail += "</html>";
		

		return mail;
	}

}
