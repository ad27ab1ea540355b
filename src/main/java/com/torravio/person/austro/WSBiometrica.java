/*
 * Wraps a biometric SOAP service: each public operation maps the identification type to a code,
 * fills a message template from the shared properties, sends it through send and then judges the
 * reply text. prepareSoapRequest builds the envelope, send makes the call under a timeout and
 * extracts the text of the expected response element, and the public method decides success from
 * that text. insert, verify and delete expect a code:message reply where code 0 means success;
 * verifyAfiliation only requires the colon; the exception operations look for True, false, a
 * marker phrase or a bracket instead.
 */
package com.torravio.person.austro;

import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.soap.SOAPClient;
import com.torravio.common.timeout.TimeoutManager;
import com.torravio.general.ParameterHelper;

import java.lang.reflect.Method;
import java.sql.Date;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Clase que mantiene la logica del WS de Biometrica via SOAP
 */
public class WSBiometrica {

    /**
     * Shared property holder; getInstance can throw, and a checked exception from a field
     * initializer forces every constructor to declare it, which is why the constructor throws
     * Exception.
     */
    private WSPersonProperties prop = WSPersonProperties.getInstance();

    /**
     * Endpoint used by every call in send, read once per instance from bio.ws.url.
     */
    private String url = prop.getStringValue("bio.ws.url");

    public WSBiometrica() throws Exception {
    }

    /**
     * The envelope is header, filled operation template, footer, all read from properties. The
     * template is the property named pName; {0} receives ws.uri and {1} onward the parameters in
     * call order, so insert's fingerprint lands in {3}.
     */
    private String prepareSoapRequest(final String pName, final Object... parameters) throws Exception {
        String rq = prop.getStringValue("ws.soap.env.header");
        final String uri = prop.getStringValue("ws.uri");
        String met = prop.getStringValue(pName);
        final Object param[] = new Object[parameters.length + 1];
        param[0] = uri;
        for (int i = 1; i < param.length; i++) {
            final Object value = parameters[i - 1];
            // Only String values are XML-escaped, so an id like A&B becomes A&amp;B; Integer
            // values pass through as numbers, which MessageFormat renders with the default
            // locale's number format, and a null argument is printed as null.
            param[i] = value instanceof String ? StringEscapeUtils.escapeXml((String) value) : value;
        }
        // MessageFormat treats single quotes in the template as quoting, so a literal apostrophe
        // in a template property must be doubled.
        met = MessageFormat.format(met, param);
        rq = rq + met;
        rq = rq + prop.getStringValue("ws.soap.env.footer");
        return rq;
    }

    /**
     * Devuelve el codigo para el identificador
     */
    private String mapIdType(final String pIdType) throws Exception {
        String data = "";
        // CED gives 1, RUC gives 2 and every other value, such as PAS in main, gives 3; a null
        // type throws NullPointerException from compareTo.
        if (pIdType.compareTo("CED") == 0) {
            data = "1";
        } else if (pIdType.compareTo("RUC") == 0) {
            data = "2";
        } else {
            data = "3";
        }
        return data;
    }

    public void insert(final String pIdType,
                       final String pId,
                       final String pFingerPrint,
                       final Integer pPosition,
                       final Integer pQuality,
                       final String pPlace,
                       final String pOperador) throws Exception {
        // Registers a fingerprint with its finger position, quality, place and operator as {1} to
        // {7} of the bio.insert template, and expects an AfiliarBalconResponse element back.
        final String rq = this.prepareSoapRequest("bio.insert",
                                                  mapIdType(pIdType),
                                                  pId,
                                                  pFingerPrint,
                                                  pPosition,
                                                  pQuality,
                                                  pPlace,
                                                  pOperador);
        final String resp = this.send(rq, "AfiliarBalconResponse");
        // A reply without a colon, including the empty text send returns when no expected element
        // is found, is raised as BIO0001 with the reply itself as message.
        if (resp.indexOf(':') < 0) {
            throw new TorravioException("BIO0001", resp, new Object[0]);
        }
        // The code is the text before the first colon: 0:OK returns normally, while 12:ERROR
        // raises BIO-12 with the message :ERROR, which keeps the colon.
        final String code = resp.substring(0, resp.indexOf(':'));
        if (code.compareTo("0") != 0) {
            throw new TorravioException("BIO-" + code, resp.substring(resp.indexOf(':')), new Object[0]);
        }
    }

    public void verify(final String pIdType,
                       final String pId,
                       final String pFingerPrint,
                       final Integer pPosition,
                       final Integer pQuality,
                       final String pPlace,
                       final String pOperador,
                       final String pAccount,
                       final String pSubsystem) throws Exception {
        // Same flow as insert with account and subsystem appended as {8} and {9}, checked against
        // a VerificarTitularResponse element.
        final String rq = this.prepareSoapRequest("bio.verify",
                                                  mapIdType(pIdType),
                                                  pId,
                                                  pFingerPrint,
                                                  pPosition,
                                                  pQuality,
                                                  pPlace,
                                                  pOperador,
                                                  pAccount,
                                                  pSubsystem);
        final String resp = this.send(rq, "VerificarTitularResponse");
        if (resp.indexOf(':') < 0) {
            throw new TorravioException("BIO0001", resp, new Object[0]);
        }
        final String code = resp.substring(0, resp.indexOf(':'));
        if (code.compareTo("0") != 0) {
            throw new TorravioException("BIO-" + code, resp.substring(resp.indexOf(':')), new Object[0]);
        }
    }

    public void delete(final String pIdType,
                       final String pId,
                       final String pPlace,
                       final String pOperador,
                       final String pMotivo) throws Exception {
        // No fingerprint here; the template receives type code, id, place, operator and reason as
        // {1} to {5}, and the reply goes through the same code:message check.
        final String rq = this
                .prepareSoapRequest("bio.delete", mapIdType(pIdType), pId, pPlace, pOperador, pMotivo);
        final String resp = this.send(rq, "EliminarResponse");
        if (resp.indexOf(':') < 0) {
            throw new TorravioException("BIO0001", resp, new Object[0]);
        }
        final String code = resp.substring(0, resp.indexOf(':'));
        if (code.compareTo("0") != 0) {
            throw new TorravioException("BIO-" + code, resp.substring(resp.indexOf(':')), new Object[0]);
        }
    }

    public void insertException(final String pIdType,
                                final String pId,
                                final String pMotivo,
                                final String pPlace,
                                final String pOperador) throws Exception {
        final String rq = this.prepareSoapRequest("bio.insertException",
                                                  mapIdType(pIdType),
                                                  pId,
                                                  pMotivo,
                                                  pPlace,
                                                  pOperador);
        final String resp = this.send(rq, "ExcepcionGuardarResponse");
        // Success is only the exact reply True; anything else, including true in lower case or an
        // empty reply, raises BIO0001.
        if (!"True".equals(resp)) {
            throw new TorravioException("BIO0001", resp, new Object[0]);
        }
    }

    public void deleteException(final String pIdType,
                                final String pId,
                                final String pObservacion,
                                final String pPlace,
                                final String pOperador) throws Exception {
        final String rq = this.prepareSoapRequest("bio.deleteException",
                                                  mapIdType(pIdType),
                                                  pId,
                                                  pObservacion,
                                                  pPlace,
                                                  pOperador);
        final String resp = this.send(rq, "ExcepcionEliminarResponse");
        // The call returns unless the reply is exactly false or contains NO TIENE REGISTRO after
        // its first character; for example true returns, while an error text ending in NO TIENE
        // REGISTRO throws BIO0001.
        if (!"false".equals(resp) && !(resp.indexOf("NO TIENE REGISTRO") > 0)) {
            return;
        }
        throw new TorravioException("BIO0001", resp, new Object[0]);
    }

    public String consultException(final String pIdType, final String pId) throws Exception {
        final String rq = this.prepareSoapRequest("bio.consultException", mapIdType(pIdType), pId);
        String resp = this.send(rq, "ExcepcionConsultarResponse");
        // A reply holding a [ anywhere is returned unchanged; otherwise the letter Ó is rewritten
        // as &Oacute before the text becomes the BIO0001 message.
        if (resp.indexOf('[') < 0) {
            resp = resp.replaceAll("\u00d3", "&Oacute");
            throw new TorravioException("BIO0001", resp, new Object[0]);
        }
        return resp;
    }

    public String verifyAfiliation(final String pIdType,
                                   final String pId,
                                   final String pPlace,
                                   final String pOperador,
                                   final String pObsevacion) throws Exception {
        final String rq = this.prepareSoapRequest("bio.verifyAfiliation",
                                                  mapIdType(pIdType),
                                                  pId,
                                                  pPlace,
                                                  pOperador,
                                                  pObsevacion);
        final String resp = this.send(rq, "VerificarAfiliacionResponse");
        // Only the presence of a colon is checked; the code is not compared with 0, and the whole
        // reply, code included, is returned to the caller.
        if (resp.indexOf(':') < 0) {
            throw new TorravioException("BIO0001", resp, new Object[0]);
        }
        String formatResponse;
        formatResponse = resp;
        // * includes entity transformation in biometry code
        formatResponse = formatResponse.replaceAll("<", "&lt;");
        formatResponse = formatResponse.replaceAll(">", "&gt;");

        return formatResponse;
    }

    /**
     * Returns the text inside the first body element named pResponse, or an empty string when none
     * is found; a soap:Fault element met first raises WS- plus its code instead.
     */
    private String send(final String pRequest, final String pResponse) throws Exception {
        String resp = null;
        try {
            TimeoutManager tm;
            // The timeout comes from the TIMEOUTBIOMETRIA parameter for the company of the current
            // request; FIT063 and the fixed message are handed to TimeoutManager with it.
            tm = new TimeoutManager(ParameterHelper.getInstance()
                    .obtainParameterNumber("TIMEOUTBIOMETRIA", RequestData.getDetail().getCompany()).intValue(),
                                        "FIT063",
                                        "LA CONSULTA A LA APLICACI\u00c3\u201cN DE BIOMETRIA NO RESPONDE");

            // soapSendReal is looked up by reflection so TimeoutManager can invoke it on the
            // SOAPClient instance, with the url and request as its two String arguments in that
            // order.
            Method m = SOAPClient.getInstance().getClass().getMethod("soapSendReal", String.class, String.class);
            final List<Object> l = new ArrayList<Object>();
            l.add(this.url);
            l.add(pRequest);
            resp = (String) tm.invoke(SOAPClient.getInstance(),
                                      m,
                                      l.toArray());
        } catch (Exception e) {
            // Any exception in the block, whether from the parameter lookup, the reflection lookup
            // or the call itself, is replaced by BIO0001 with a connectivity message, and the
            // original cause is not attached.
            throw new TorravioException("BIO0001", "PROBLEMAS DE CONECTIVIDAD CON EL WEB SERVICES", new Object[0]);
        }
        // Parsing sits outside the try, so an exception while reading the reply reaches the caller
        // as thrown rather than as BIO0001.
        final SOAPMessage m = SOAPClient.getInstance().prepareMessage(resp);
        final Iterator it = m.getSOAPBody().getChildElements();
        String data = "";
        final List<Map<String, Object>> rData = new ArrayList<Map<String, Object>>();
        while (it.hasNext()) {
            final SOAPBodyElement obj = (SOAPBodyElement) it.next();
            final String name = obj.getNodeName();
            if (name.compareTo(pResponse) == 0 || name.compareTo("soap:Fault") == 0) {
                if (name.compareTo("soap:Fault") == 0) {
                    // The fault code is the text inside the fault's first child, and the
                    // description the text inside that child's next sibling.
                    final String code = obj.getFirstChild().getFirstChild().getNodeValue();
                    final String desc = obj.getFirstChild().getNextSibling().getFirstChild().getNodeValue();
                    throw new TorravioException("WS-" + code, desc, new Object[0]);
                }
                // The payload is the text of the response element's first child, so
                // <X><Result>0:OK</Result></X> yields 0:OK; the loop stops at the first match.
                data = obj.getFirstChild().getFirstChild().getNodeValue();
                break;
            }
        }
        return data;
    }

    /**
     * Manual run that consults an exception record, inserts a sample fingerprint and prints the
     * elapsed time as minutes, seconds and fraction.
     */
    public static void main(final String[] args) {
        try {
            final WSBiometrica c = new WSBiometrica();
            final long i = System.currentTimeMillis();
            final String cadena = "111111111111110000";
            final String cadena2 = "11111";

            StringUtils.leftPad(cadena, 14, '0');
            StringUtils.leftPad(cadena2, 14, '0');
            c.consultException("CED", "9900000001");
            c.insert("PAS",
                     "00000PAS151515",
                     "QVFBQUFCUUFBQUEwQVFBQUFRQVNBQUVEARwRAZHQNNIHr9LNUCPbU7CEzmFEBVYdkwjtA773thjtPpZgly98RQ6iTjN5ieaTQPTjEGk3Wjm6VxPHH57HW1OfN17gDmurRBmJCOddKxDZQLz2MBagOo7LvSHiM5j0T5uUH7BJBRq2Q4PcA6P0YLr8YA89M0gpg2VERyvKESQssu4ggUJWR9qOQSnEycJUZKcQBSADQZoOCdF6MZNeTUxlDRKYHa2CPMHiN9QChFIPseuipELaw3c4XidXZNbQT5LvzpjqXr6ZFolsRUlDL4M8kZKcJNmznXLLLXcjrj9gxmfDUlMRXR69KK5wAwt1VsHpgezPSAAsFPlEwCHuXCjaQh88IxQrMHVWGAAmcOawZIFhYDvNQFieaCQMPTEudgKjEWVLFp7rpQ4PqRQQhAPgNK0OHRBWhTbDd3o0MJi0B5ClJCBMLbV8TXNBPFvJk2QlcRgdt4wJyVwkRT3bVle1UBIFZQOTP1DYaYAfZkq5UWZRdD6MQ1jLWjdcAGK1qCgYdB2UPQi8ptNoMLFQtSPJCRhrChLjUPfIwiVly4EBHpH5/v182e8v6z1n",
                     6,
                     100,
                     "100001",
                     "OPERADOR");
            System.out.println(new SimpleDateFormat("mm:ss.SS").format(new Date(System.currentTimeMillis() - i)));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
