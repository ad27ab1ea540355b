package com.torravio.general.maintenance;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.torravio.dto.management.Detail;

/**
 * Builds a notification mail in the Detail: _NOTIFICATION_ (the subject; the given name when absent) and
 * _MENSAJE_MAIL_ (the body; when absent, an HTML list of the Detail's fields, those starting with _ left out).
 */
public class BuildNotificationMessage {

    public Detail fillMessage(Detail detail, String notification) throws Exception {
        if (detail.getFieldValue("_NOTIFICATION_", null) == null) {
            detail.findFieldByNameCreate("_NOTIFICATION_").setValue(notification);
        }
        if (detail.getFieldValue("_MENSAJE_MAIL_", null) == null) {
            detail.findFieldByNameCreate("_MENSAJE_MAIL_").setValue(body(detail));
        }
        return detail;
    }

    /** the top-level fields, read from the Detail's XML form */
    private static String body(Detail detail) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(detail.toXml()))).getDocumentElement();
        StringBuilder html = new StringBuilder("<html><body>");
        Object key = detail.getFieldValue("_MESSAGEKEY", null);
        if (key != null) {
            html.append("<p>").append(escape(key.toString())).append("</p>");
        }
        html.append("<table>");
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "field".equals(n.getNodeName())) {
                String name = ((Element) n).getAttribute("name");
                if (!name.startsWith("_")) {
                    html.append("<tr><td>").append(escape(name)).append("</td><td>")
                            .append(escape(n.getTextContent())).append("</td></tr>");
                }
            }
        }
        return html.append("</table></body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
