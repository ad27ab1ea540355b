/*
 * Looks up a national id number (cedula) in the civil registry and copies the person's data into
 * the Detail. execute first resets the four result fields. It then calls consultar, which posts
 * the cedula as a form to the URL configured under civil.registry.url and returns the response
 * body. execute parses that body as XML and uses valor to read the trimmed text of the first
 * element with each tag. A failed call ends as a TorravioException PER095, and the HTTP client is
 * shut down on every path.
 */
package com.torravio.person.query;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Consulta en el registro civil la cedula RC_CED; llena RC_NOMBRE, RC_APELLIDO, RC_FECHA y RC_CONDICION.
 * Si la cedula no existe los nombres quedan nulos y la condicion vacia.
 */
public class CivilRegistrationDBAccess extends QueryCommand {

    private static final long serialVersionUID = 1L;

    public Detail execute(Detail pDetail) throws Exception {
        // The value may be null; consultar then sends an empty cedula rather than omitting the
        // parameter.
        String cedula = pDetail.findFieldByNameCreate("RC_CED").getStringValue();
        // The fields are reset before the call, so after a 404 or an exception no values from an
        // earlier use of this Detail remain.
        pDetail.findFieldByNameCreate("RC_NOMBRE").setValue(null);
        pDetail.findFieldByNameCreate("RC_APELLIDO").setValue(null);
        pDetail.findFieldByNameCreate("RC_FECHA").setValue(null);
        pDetail.findFieldByNameCreate("RC_CONDICION").setValue("");

        String respuesta = consultar(cedula);
        if (respuesta != null) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(respuesta.getBytes("UTF-8")));
            pDetail.findFieldByNameCreate("RC_NOMBRE").setValue(valor(doc, "nombres"));
            pDetail.findFieldByNameCreate("RC_APELLIDO").setValue(valor(doc, "apellidos"));
            String fecha = valor(doc, "fechaNacimiento");
            // Date.valueOf accepts only the yyyy-[m]m-[d]d form, for example "1985-03-07". Any
            // other text throws IllegalArgumentException, which leaves execute unwrapped.
            pDetail.findFieldByNameCreate("RC_FECHA").setValue(fecha == null ? null : java.sql.Date.valueOf(fecha));
            String condicion = valor(doc, "condicion");
            // A missing or blank condicion stays "" rather than null, which matches the reset
            // above.
            pDetail.findFieldByNameCreate("RC_CONDICION").setValue(condicion == null ? "" : condicion);
        }
        return pDetail;
    }

    // Devuelve el XML de la persona, o null cuando el registro civil no la conoce (HTTP 404)
    private String consultar(String cedula) throws Exception {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(PropertiesHandler.getConfig("civilRegistry").getString("civil.registry.url"));
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            formparams.add(new BasicNameValuePair("cedula", cedula == null ? "" : cedula));
            httppost.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            int estado = response.getStatusLine().getStatusCode();
            // The body is read before the status is checked, so it is consumed on every status,
            // including 404.
            String cuerpo = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (estado == 404) {
                return null;
            }
            // Any status other than 200 or 404, or a 200 with no entity, counts as the registry
            // not responding.
            if (estado != 200 || cuerpo == null) {
                throw new TorravioException("PER095", "EL REGISTRO CIVIL NO RESPONDE");
            }
            return cuerpo;
        } catch (TorravioException e) {
            throw e;
        } catch (Exception e) {
            throw new TorravioException("PER095", "EL REGISTRO CIVIL NO RESPONDE", e);
        } finally {
            // The shutdown runs even on the early 404 return and on exceptions, and frees the
            // client's connections.
            httpclient.getConnectionManager().shutdown();
        }
    }

    private String valor(Document doc, String etiqueta) {
        // getElementsByTagName matches at any depth in document order, so only the first matching
        // element is used.
        NodeList nodos = doc.getElementsByTagName(etiqueta);
        if (nodos.getLength() == 0) {
            return null;
        }
        String texto = nodos.item(0).getTextContent().trim();
        // Whitespace-only text such as "  " trims to empty and is returned as null, the same as a
        // missing tag.
        return texto.isEmpty() ? null : texto;
    }
}
