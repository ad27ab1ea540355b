/*
 * Fetches company data for the RUC held in the Detail field SC_RUC and writes it into RC_* fields
 * of the same Detail. postData sends the RUC as form parameters through an HTTPClient to the
 * supercias.url endpoint. prepareData trims the reply to one HTML table and flattens it to
 * "|label=value" text, which extractData splits by position. The client field is created in
 * postData and reused in prepareData, so the three calls must run in that order.
 */
package com.torravio.person.query;

import com.torravio.common.http.HTTPClient;
import com.torravio.dto.management.Detail;
import com.torravio.person.validate.ofac.OFACProperties;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class SuperCIASDBAccess extends QueryCommand {

	private static final long serialVersionUID = 1L;

	private static final String EQUALS = "\\=";

	private HTTPClient client;

	private Detail detail;

	@Override
	public Detail execute(final Detail pDetail) throws Exception {
		this.detail = pDetail;
		String data = postData();
		data = prepareData(data);
		extractData(data);

		return pDetail;
	}

	private String postData() throws Exception {
		String ruc = this.detail.findFieldByName("SC_RUC").getStringValue();
		OFACProperties.getInstance();
		this.client = new HTTPClient(
				"http://www.supercias.gov.ec:8080/sector_sociedades/faces/resultado_consulta_cias_detalle_cia.jsp;jsessionid=409295af11b0c634041c34503672");
		this.client.modifyParameter("opcion", "1");
		this.client.modifyParameter("texto", ruc);

		this.client.modifyParameter("formulario:textField_ruc", ruc);
		this.client.modifyParameter("com.sun.faces.VIEW", "_id6889:_id6890");
		this.client.modifyParameter("formulario_hidden", "formulario_hidden");

		String url = OFACProperties.getConfig().getString("supercias.url");

		String data = this.client.post(url);

		return data;

	}

	private String prepareData(final String pData) throws Exception {
		String data = pData;

		// Keeps the text between "<!-- Begin Container -->" (24 characters, hence the offset) and
		// "<!-- End From -->". It then narrows this to the first table, including its
		// eight-character "</table>".
		data = data.substring(0, data.indexOf("<!-- End From -->"));
		data = data.substring(data.indexOf("<!-- Begin Container -->") + 24);
		data = data.substring(data.indexOf("<table"));
		data = data.substring(0, data.indexOf("</table>") + 8);

		// Strong tags become "|", and after tag removal ":|" becomes "=". So
		// "<strong>Name:</strong>X" turns into "|Name=X", and each "|" separates one label=value
		// pair.
		data = data.replaceAll("<strong>", "|");
		data = data.replaceAll("</strong>", "|");
		data = this.client.removeHTML(data);

		data = data.replaceAll("\\Ã\\?", "Ñ");
		data = data.replaceAll("\\:\\|", "=");

		return data;
	}

	private void extractData(final String pData) throws Exception {
		// s[0] is the text before the first marker, and s[1] to s[4] are read as label=value pairs
		// with the value taken after "=". RC_CED joins the first two values.
		String[] s = pData.split("\\|");

		this.detail.findFieldByNameCreate("RC_CED").setValue(
				s[1].split(EQUALS)[1] + s[2].split(EQUALS)[1]);

		String nombre = s[3].split(EQUALS)[1];
		String[] nombres = nombre.split(" ");
		String apellidos = "";
		nombre = "";

		// The first two words go to the surnames and the rest to the given names. For example, "A
		// B C D" gives RC_APELLIDO "A B" and RC_NOMBRE "C D".
		for (int i = 0; i < nombres.length; i++) {
			if (i < 2)
				apellidos += " " + nombres[i];
			else
				nombre += " " + nombres[i];

		}

		this.detail.findFieldByNameCreate("RC_NOMBRE").setValue(nombre.trim());
		this.detail.findFieldByNameCreate("RC_APELLIDO").setValue(
				apellidos.trim());

		// The fourth value must match yyyy/MM/dd, or parse throws a ParseException out of execute;
		// the result is stored as a java.sql.Date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

		this.detail.findFieldByNameCreate("RC_FECHA").setValue(
				new Date(sdf.parse(s[4].split(EQUALS)[1]).getTime()));

	}

	/**
	 * Manual probe that skips execute: it sets detail directly, posts, and prints the
	 * label_nombre_ente span text and the constitution date parsed as dd/MM/yyyy.
	 */
	public static void main(final String[] args) {
		try {

			Detail d = new Detail();

			d.findFieldByNameCreate("SC_RUC").setValue("1799999999001");

			SuperCIASDBAccess cr = new SuperCIASDBAccess();
			cr.detail = d;

			String data = cr.postData();

			System.out.println(data);
			data = data.substring(data.indexOf("label_nombre_ente"));
			String data1 = data.substring(0, data.indexOf("</span>"));
			data1 = data1.substring(data.indexOf(">") + 1).trim();

			data = data
					.substring(data
							.indexOf("form1:tabSet_companias:tab_datos_generales:staticText_fecha_constitucion"));

			data = data.substring(0, data.indexOf("</span>"));
			data = data.substring(data.indexOf(">") + 1).trim();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			java.sql.Date fcons = new java.sql.Date(sdf.parse(data).getTime());

			System.out.println("|" + data1 + "|" + fcons + "|");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
