/*
 * Wraps one DOM document, either given directly or parsed from text by ParserGeneral, for XPath
 * selection and for listing element children. findNodeIterator evaluates the XPath once to collect
 * the matches. It then walks the whole document with a filter that accepts only those nodes, so
 * callers receive the matches in document order through the NodeIterator interface.
 */
package com.torravio.common.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

import com.torravio.serializador.xml.ParserGeneral;

/** XPath and child-element access over a DOM document. */
public class XMLParser {

    private final Document document;

    public XMLParser(Document document) {
        this.document = document;
    }

    public XMLParser(String xml) throws Exception {
        this(ParserGeneral.parseStringDoc(xml));
    }

    /** The nodes the XPath selects, in document order. */
    public NodeIterator findNodeIterator(String xpath) throws Exception {
        NodeList found = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODESET);
        // The filter tests this set for every node the walk visits, so the cost grows with the
        // size of the document and not only with the number of matches.
        final Set<Node> selected = new HashSet<Node>();
        for (int i = 0; i < found.getLength(); i++) {
            selected.add(found.item(i));
        }
        // SHOW_ALL with FILTER_SKIP lets the walk continue beneath nodes that were not selected,
        // so selected descendants are still reached. The cast requires a DOM implementation that
        // supports traversal.
        return ((DocumentTraversal) document).createNodeIterator(document, NodeFilter.SHOW_ALL, new NodeFilter() {
            public short acceptNode(Node n) {
                return selected.contains(n) ? FILTER_ACCEPT : FILTER_SKIP;
            }
        }, true);
    }

    /** The element children of the node. */
    public List<Node> getChildNodes(Node node) {
        List<Node> list = new ArrayList<Node>();
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            // Text, comment and other non-element children are left out.
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add(nl.item(i));
            }
        }
        return list;
    }
}
