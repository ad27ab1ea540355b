/*
 * Looks up a registration by the RUC in the Detail field SRI_RUC. execute keeps the Detail, posts
 * the RUC as a form to the sri.url endpoint and cuts the HTML reply down to its first classed
 * table. It then gathers that table's cell texts in order and copies them by position into SRI_*
 * fields of the same Detail. postData and extractData depend on execute having set the detail
 * field first, and wrapClient adds HTTPS support to the client that does the posting.
 */
package com.torravio.person.query;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.commons.configuration.Configuration;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SriRegistrationDBAccess extends QueryCommand {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set by execute and read by the helper methods, so one instance can serve only one lookup at
	 * a time.
	 */
	private Detail detail;
	
	/**
	 * Read once when the class loads; it supplies the sri.url endpoint used by postData.
	 */
	private static final Configuration CONFIG = PropertiesHandler.getConfig("ofac");
	
	public Detail execute(Detail pDetail) throws Exception {
		this.detail = pDetail;		
		String data = postData();
		List lista = prepareDate(data);
		extractData(lista);
		return this.detail;
	}

	/**
	 * Returns the body only when the status is 200 and there is an entity. Any other status, a
	 * missing entity, or an exception during the request (which is printed) ends in FIT072 with
	 * the RUC as its argument.
	 */
	private String postData() throws Exception {		

        HttpClient httpclient = new DefaultHttpClient();
        // If wrapClient returns null, httpclient.execute below fails inside the try block, so the
        // lookup still ends in FIT072.
        httpclient = wrapClient(httpclient);
        HttpPost httppost = new HttpPost(CONFIG.getString("sri.url"));
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        
        String ruc=detail.findFieldByName("SRI_RUC").getStringValue();
        formparams.add(new BasicNameValuePair("accion", "siguiente"));
        formparams.add(new BasicNameValuePair("ruc", ruc));
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
        httppost.setEntity(entity);
        System.out.println("executing request" + httppost.getRequestLine());
        try
        {
        	HttpResponse response = httpclient.execute(httppost);
        	HttpEntity entity1 = response.getEntity();
        	System.out.println(response.getStatusLine().getStatusCode());
        	
        	if (entity1 != null && response.getStatusLine().getStatusCode()==200) 
        	{
        		return EntityUtils.toString(entity1);
        	}
        }catch (Exception e) {
			System.out.println(e);
		}
        throw new TorravioException("FIT072", "NO SE HA ENCONTRADO INFORMACIÓN EN EL SRI CON LA IDENTIFICACIÓN {0}",new Object[]{ruc});
        
	}
	/**
	 * data must contain "<table class=" and a later "/table>"; otherwise substring gets -1 and a
	 * StringIndexOutOfBoundsException reaches the caller. Only cells opened by exactly "<td>" are
	 * collected, in document order.
	 */
	public List prepareDate(final String data) {
		String datos = data;
		datos = datos.substring(datos.indexOf("<table class="));
		datos = datos.substring(0, datos.indexOf("/table>"));
		
		List<String> lista =new ArrayList<String>();
		
		// Each pass jumps to the next "<td>" and takes the text between it and "</td>". When no
		// "<td>" is left, substring(-1) throws and the catch ends the loop. For example,
		// "<td>A</td><td>B</td>" gives [A, B].
		while (!datos.isEmpty()) {
			try {
				datos = datos.substring(datos.indexOf("<td>"));
				lista.add(datos.substring(4, datos.indexOf("</td>")));
				datos = datos.substring(datos.indexOf("</td>")+4);
				
			} catch (Exception e) {
				break;
			}
		}		
		return lista;
	}
	/**
	 * Cells 0 to 4 and 6 to 11 fill fixed SRI_* fields in order, and cell 5 is never read. Fewer
	 * than twelve cells make lista.get throw IndexOutOfBoundsException. The four date cells have
	 * their leading whitespace stripped.
	 */
	public void extractData(List lista) {		
		
		detail.findFieldByNameCreate("SRI_NOMBRE").setValue(lista.get(0));
		detail.findFieldByNameCreate("SRI_RUC").setValue(lista.get(1));
		detail.findFieldByNameCreate("SRI_NOMBRECOMERCIAL").setValue(lista.get(2));
		detail.findFieldByNameCreate("SRI_ESTADO").setValue(lista.get(3));
		detail.findFieldByNameCreate("SRI_CLASE").setValue(lista.get(4));
		detail.findFieldByNameCreate("SRI_CONTABILIDAD").setValue(lista.get(6));
		detail.findFieldByNameCreate("SRI_ACTIVIDAD").setValue(lista.get(7));
		detail.findFieldByNameCreate("SRI_FECHAINICIO").setValue(lista.get(8).toString().replaceAll("^\\s+",""));
		detail.findFieldByNameCreate("SRI_FECHACESE").setValue(lista.get(9).toString().replaceAll("^\\s+",""));
		detail.findFieldByNameCreate("SRI_FECHAREINICIO").setValue(lista.get(10).toString().replaceAll("^\\s+",""));
		detail.findFieldByNameCreate("SRI_ACTUALIZACION").setValue(lista.get(11).toString().replaceAll("^\\s+",""));
	}
	  public static void main(String[] args) throws Exception {
	        try {
	        	
	        		Detail d = new Detail();
	        		d.findFieldByNameCreate("SRI_RUC").setValue("1799999999001");
	        		
	                SriRegistrationDBAccess cr = new SriRegistrationDBAccess();
	                d=cr.execute(d);
	               System.out.println( d.toErrorXml());
	         }
	         catch (Exception e) 
	         {
	              e.printStackTrace();
	         }
	  }
	  /**
	   * Registers an https scheme on port 443 in the base client's scheme registry, using a TLS
	   * context with browser-compatible hostname checking. It then returns a new client that
	   * shares that connection manager and the base parameters. Any failure is printed and yields
	   * null.
	   */
	  public static HttpClient wrapClient(HttpClient base)
	  {
          try 
          {
              SSLContext ctx = SSLContext.getInstance("TLS");
              // default trust managers validate the server certificate chain
              ctx.init(null, null, null);
              SSLSocketFactory ssf = new SSLSocketFactory(ctx);
              ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
              ClientConnectionManager ccm = base.getConnectionManager();
              SchemeRegistry sr = ccm.getSchemeRegistry();
              sr.register(new Scheme("https", ssf, 443));
              return new DefaultHttpClient(ccm, base.getParams());
          } 
          catch (Exception ex) 
          {
              ex.printStackTrace();
              return null;
          }
      }
}
