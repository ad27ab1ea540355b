/*
 * Builds small DOM trees and prints them. createNode starts a new document and returns its root
 * element. appendChild adds elements holding text to the same document as their parent.
 * nodeToString serializes any node as text without an XML declaration.
 */
package com.torravio.common.helper;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.torravio.common.BeanManager;

/** Small DOM building helpers. */
public class XmlHelper {

    private XmlHelper() {
    }

    /** The root element of a new document. */
    public static Node createNode(String name) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement(name);
        doc.appendChild(root);
        return root;
    }

    /** Adds <name>value</name> under the parent; a null value gives an empty element. */
    public static void appendChild(Node parent, String name, Object value) throws Exception {
        // The element is created by the parent's own document because DOM rejects nodes from
        // another document. A Document passed as the parent has no owner document, so the parent
        // must be a node inside one, such as the root that createNode returns.
        Element e = parent.getOwnerDocument().createElement(name);
        if (value != null) {
            // BeanManager.convertObject turns the value into text.
            e.setTextContent(BeanManager.convertObject(value, String.class));
        }
        parent.appendChild(e);
    }

    public static String nodeToString(Node node) throws Exception {
        Transformer tr = TransformerFactory.newInstance().newTransformer();
        tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        tr.transform(new DOMSource(node), new StreamResult(out));
        return out.toString();
    }
}
