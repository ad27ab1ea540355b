/*
 * Parses an XML string into a DOM Document with a new DocumentBuilderFactory per call; the private
 * constructor keeps the class static-only.
 */
package com.torravio.serializador.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** Parses XML text into a DOM document. */
public class ParserGeneral {

    private ParserGeneral() {
    }

    public static Document parseStringDoc(String xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Any DOCTYPE in the input makes parse throw.
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
}
