package com.torravio.common.soap;

import com.torravio.common.properties.PropertiesHandler;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/** Sends SOAP 1.1 envelopes given as text over HTTP (SAAJ) and returns the reply envelope as text. */
public class SOAPClient {

    private static final SOAPClient INSTANCE = new SOAPClient();

    public static SOAPClient getInstance() {
        return INSTANCE;
    }

    // The callers apply the handler's ws.ofac.enable / ws.ofac.test switches themselves; no other key is read.
    public String soapSend(String endpoint, String request, PropertiesHandler props) throws Exception {
        return soapSendReal(endpoint, request);
    }

    // Public with exactly (String, String): callers find it by reflection to run it under a TimeoutManager.
    public String soapSendReal(String endpoint, String request) throws Exception {
        SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
        try {
            SOAPMessage reply = connection.call(prepareMessage(request), endpoint);
            // through the DOM, so the text is right whatever charset the server answered in
            StringWriter out = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply.getSOAPPart()),
                    new StreamResult(out));
            return out.toString();
        } finally {
            connection.close();
        }
    }

    public SOAPMessage prepareMessage(String xml) throws Exception {
        MimeHeaders headers = new MimeHeaders();
        headers.addHeader("Content-Type", "text/xml; charset=utf-8");
        return MessageFactory.newInstance().createMessage(headers,
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }
}
