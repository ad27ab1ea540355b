/*
 * Runs four queries against a SOAP service, each taking a type, an id and two integers, and
 * returns the result rows as maps. The public methods differ only in the template property and the
 * response element name they pass to send. send builds the envelope with prepareSoapRequest, posts
 * it to ws.url and takes the text of the matching response element. It then parses that text as an
 * XML dataset, turning each /NewDataSet/Table element into one map keyed by upper-cased column
 * names.
 */
package com.torravio.person.austro;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.soap.SOAPClient;

import java.sql.Date;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

public class WSPerson {

    private WSPersonProperties prop = WSPersonProperties.getInstance();

    /**
     * Endpoint for every query, read once per instance from ws.url.
     */
    private String url = prop.getStringValue("ws.url");

    private String appid = prop.getStringValue("ws.applicationid");

    public WSPerson() throws Exception {
    }

    /**
     * Same envelope builder as the biometric client: header, template filled with ws.uri as {0}
     * and the arguments from {1}, then footer; only Strings are XML-escaped.
     */
    private String prepareSoapRequest(final String pName, final Object... parameters) throws Exception {
        String rq = prop.getStringValue("ws.soap.env.header");
        final String uri = prop.getStringValue("ws.uri");
        String met = prop.getStringValue(pName);
        final Object param[] = new Object[parameters.length + 1];
        param[0] = uri;
        for (int i = 1; i < param.length; i++) {
            final Object value = parameters[i - 1];
            param[i] = value instanceof String ? StringEscapeUtils.escapeXml((String) value) : value;
        }
        met = MessageFormat.format(met, param);
        rq = rq + met;
        rq = rq + prop.getStringValue("ws.soap.env.footer");
        return rq;
    }

    public List<Map<String, Object>> view(final String pType,
                                          final String pId,
                                          final Integer pRegistros,
                                          final Integer pPage) throws Exception {
        // Fills the ws.method.view template with type, id and the two integers as {1} to {4};
        // term, loan and card follow the same pattern with their own keys and response names.
        return this.send("ws.method.view", "ConsultaCuentasResponse", pType, pId, pRegistros, pPage);
    }

    public List<Map<String, Object>> term(final String pType,
                                          final String pId,
                                          final Integer pRegistros,
                                          final Integer pPage) throws Exception {
        return this.send("ws.method.term", "ConsultaInversionesClienteResponse", pType, pId, pRegistros, pPage);
    }

    public List<Map<String, Object>> loan(final String pType,
                                          final String pId,
                                          final Integer pRegistros,
                                          final Integer pPage) throws Exception {
        return this.send("ws.method.loan", "ConsultaCarteraClienteResponse", pType, pId, pRegistros, pPage);
    }

    public List<Map<String, Object>> card(final String pType,
                                          final String pId,
                                          final Integer pRegistros,
                                          final Integer pPage) throws Exception {
        return this.send("ws.method.card", "ConsultaTarjetasResponse", pType, pId, pRegistros, pPage);
    }

    private List<Map<String, Object>> send(final String pMethod,
                                           final String pResponse,
                                           final String pType,
                                           final String pId,
                                           final Integer pRegistros,
                                           final Integer pPage) throws Exception {
        final String rq = this.prepareSoapRequest(pMethod, pType, pId, pRegistros, pPage);
        // There is no timeout wrapper or exception translation here, so errors from the client
        // reach the caller as thrown.
        final String resp = SOAPClient.getInstance().soapSendReal(this.url, rq);
        TorravioLogger.getLogger().debug(resp);
        final SOAPMessage m = SOAPClient.getInstance().prepareMessage(resp);
        final Iterator it = m.getSOAPBody().getChildElements();
        String data = "";
        final List<Map<String, Object>> rData = new ArrayList<Map<String, Object>>();
        while (it.hasNext()) {
            final SOAPBodyElement obj = (SOAPBodyElement) it.next();
            final String name = obj.getNodeName();
            // The first match wins: a soap:Fault raises WS- plus its code with the description,
            // otherwise data keeps the text of the response element's first child, which is itself
            // an XML document.
            if (name.compareTo(pResponse) == 0 || name.compareTo("soap:Fault") == 0) {
                if (name.compareTo("soap:Fault") == 0) {
                    final String code = obj.getFirstChild().getFirstChild().getNodeValue();
                    final String desc = obj.getFirstChild().getNextSibling().getFirstChild().getNodeValue();
                    throw new TorravioException("WS-" + code, desc, new Object[0]);
                }
                data = obj.getFirstChild().getFirstChild().getNodeValue();
                System.out.println(data);
                break;
            }
        }
        final XMLParser p = new XMLParser(data);
        // Each Table under the NewDataSet root becomes one row; when there is none, nothing is
        // added and an empty list is returned.
        final NodeIterator ni = p.findNodeIterator("/NewDataSet/Table");
        Node n = null;
        do {
            n = ni.nextNode();
            if (n != null) {
                final Map<String, Object> record = new HashMap<String, Object>();
                rData.add(record);
                final NodeList nl = n.getChildNodes();
                for (int i = 0; i < nl.getLength(); i++) {
                    final Node n1 = nl.item(i);
                    // Whitespace text nodes between columns are skipped, and an empty column
                    // element has no first child, so it is left out of the map; for example
                    // <Table><saldo> 10.50 </saldo><nota/></Table> gives {SALDO=10.50}, and a
                    // repeated column name keeps its last value.
                    if (n1.getNodeType() != Node.TEXT_NODE) {
                        if (n1.getFirstChild() != null) {
                            record.put(n1.getNodeName().toUpperCase(), n1.getFirstChild().getNodeValue().trim());
                        }
                    }
                }
            }
        } while (n != null);
        return rData;
    }

    /**
     * Manual run of the loan query that prints the returned rows and the elapsed time.
     */
    public static void main(final String[] args) {
        try {
            final WSPerson c = new WSPerson();
            final long i = System.currentTimeMillis();
            System.out.println("Prestamos>>" + c.loan("C", "9900000002", 10, 0));
            System.out.println(new SimpleDateFormat("mm:ss.SS").format(new Date(System.currentTimeMillis() - i)));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
