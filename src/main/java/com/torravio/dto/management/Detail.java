/*
 * Holds one transaction message as named top-level fields plus an ordered list of tables, each
 * with criteria and records of fields, and turns it into XML and back. toXml builds a DOM:
 * non-null header values become attributes of the root "detail" element, followed by field
 * elements, table elements with criterion and record children, and an optional response element.
 * fromXml walks the same shape back and skips other tags at the root and table levels. A value
 * element carries a type attribute naming one of the TYPES classes, so readValue can convert its
 * text back through BeanManager.convertObject. Failures in either direction become a
 * TorravioException with code XML001 or XML002.
 */
package com.torravio.dto.management;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.GeneralResponse;
import com.torravio.util.Clonador;

/** The whole transaction message: header, top-level fields and tables; written to and read from XML. */
public class Detail extends GeneralRequest {

    private static final long serialVersionUID = 1L;

    /** Value classes written with a type attribute and read back to the same class. */
    private static final Class<?>[] TYPES = {Integer.class, Long.class, BigDecimal.class, Double.class,
        Boolean.class, java.sql.Date.class, Timestamp.class};

    /**
     * Keyed by field name in insertion order, which is the order toXml writes them; adding a field
     * whose name exists replaces the value but keeps the original position.
     */
    private final Map<String, Field> fields = new LinkedHashMap<String, Field>();
    private final List<Table> tables = new ArrayList<Table>();

    public Field findFieldByName(String name) {
        return fields.get(name);
    }

    /**
     * The created field starts with a null value and is registered at once, so a setValue on the
     * returned Field shows up in this Detail.
     */
    public Field findFieldByNameCreate(String name) {
        Field f = fields.get(name);
        if (f == null) {
            f = new Field(name, null);
            fields.put(name, f);
        }
        return f;
    }

    public void addField(Field field) {
        fields.put(field.getName(), field);
    }

    public Collection<Field> getFields() {
        return fields.values();
    }

    /** The field's value, or the default when the field is missing or null. */
    public Object getFieldValue(String name, Object defaultValue) {
        Field f = fields.get(name);
        return f == null || f.getValue() == null ? defaultValue : f.getValue();
    }

    public Collection<Table> getTables() {
        return tables;
    }

    /**
     * addTable does not check for duplicates, so several tables can share a name; the first in
     * list order wins. A null argument never matches.
     */
    public Table findTableByName(String name) {
        for (Table t : tables) {
            if (t.getName() != null && t.getName().equals(name)) {
                return t;
            }
        }
        return null;
    }

    public Table findTableByAlias(String alias) {
        for (Table t : tables) {
            if (t.getAlias() != null && t.getAlias().equals(alias)) {
                return t;
            }
        }
        return null;
    }

    public void addTable(Table table) {
        tables.add(table);
    }

    /**
     * pos must be between 0 and the current table count, or List.add throws
     * IndexOutOfBoundsException.
     */
    public void addTable(Table table, int pos) {
        tables.add(pos, table);
    }

    /** Removes the tables whose alias or name is the one given. */
    public void removeTable(String nameOrAlias) {
        for (Iterator<Table> it = tables.iterator(); it.hasNext();) {
            Table t = it.next();
            // Every matching table is removed, not only the first; a null argument throws
            // NullPointerException here.
            if (nameOrAlias.equals(t.getAlias()) || nameOrAlias.equals(t.getName())) {
                it.remove();
            }
        }
    }

    public void removeTables() {
        tables.clear();
    }

    /** Drops the tables that have no records. */
    public void deleteUnusedTables() {
        for (Iterator<Table> it = tables.iterator(); it.hasNext();) {
            if (it.next().getRecords().isEmpty()) {
                it.remove();
            }
        }
    }

    public Detail cloneMe() {
        return (Detail) Clonador.clonar(this);
    }

    public String toErrorXml() {
        return toXml();
    }

    public String toXml() {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("detail");
            doc.appendChild(root);
            // attr skips null values, so an unset header value writes no attribute and fromXml
            // reads it back as null.
            attr(root, "company", getCompany());
            attr(root, "user", getUser());
            attr(root, "language", getLanguage());
            attr(root, "subsystem", getSubsystem());
            attr(root, "transaction", getTransaction());
            attr(root, "version", getVersion());
            attr(root, "type", getType());
            attr(root, "originBranch", getOriginBranch());
            attr(root, "originOffice", getOriginOffice());
            attr(root, "accountingDate", getAccountingDate());
            attr(root, "role", getRole());
            attr(root, "terminal", getTerminal());
            attr(root, "sessionid", getSessionid());
            attr(root, "messageId", getMessageId());
            for (Field f : fields.values()) {
                root.appendChild(fieldElement(doc, f));
            }
            for (Table t : tables) {
                Element te = doc.createElement("table");
                attr(te, "name", t.getName());
                attr(te, "alias", t.getAlias());
                attr(te, "pageNumber", t.getPageNumber());
                attr(te, "requestedRecords", t.getRequestedRecords());
                // fromXml sets readonly and special to true only for the exact text "true"; an
                // absent attribute or any other text reads as false.
                attr(te, "readonly", t.isReadonly());
                attr(te, "special", t.isSpecial());
                attr(te, "hasMorePages", t.getHasMorePages());
                for (Criterion c : t.getCriteria()) {
                    // Criteria go through the same value element but with no Field, so they carry
                    // no old value and no fallback datatype; a null criterion value gives an empty
                    // element that reads back as null.
                    te.appendChild(valueElement(doc, "criterion", c.getName(), c.getValue(), null));
                }
                for (Record r : t.getRecords()) {
                    Element re = doc.createElement("record");
                    attr(re, "number", r.getNumber());
                    for (Field f : r.getFields()) {
                        re.appendChild(fieldElement(doc, f));
                    }
                    te.appendChild(re);
                }
                root.appendChild(te);
            }
            if (getResponse() != null) {
                Element re = doc.createElement("response");
                attr(re, "code", getResponse().getCode());
                attr(re, "message", getResponse().getMessage());
                root.appendChild(re);
            }
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            // Two spaces per nesting level with the JDK's default transformer; the whitespace this
            // adds between elements is dropped again by children() on reading.
            tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            tr.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new TorravioException("XML001", "NO SE PUDO ESCRIBIR EL MENSAJE EN XML", e);
        }
    }

    /** Reads a Detail from the XML that toXml writes. */
    public static Detail fromXml(String xml) {
        Element root;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // With DOCTYPE declarations disallowed, a message containing one fails to parse and
            // ends in XML002.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = dbf.newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new TorravioException("XML002", "EL MENSAJE XML NO ES VALIDO: {0}", e, e.getMessage());
        }
        Detail d = new Detail();
        // Numeric and date header attributes are converted from their text; a missing attribute
        // passes null to the converter.
        d.setCompany(BeanManager.convertObject(attr(root, "company"), Integer.class));
        d.setUser(attr(root, "user"));
        d.setLanguage(attr(root, "language"));
        d.setSubsystem(attr(root, "subsystem"));
        d.setTransaction(attr(root, "transaction"));
        d.setVersion(attr(root, "version"));
        d.setType(attr(root, "type"));
        d.setOriginBranch(BeanManager.convertObject(attr(root, "originBranch"), Integer.class));
        d.setOriginOffice(BeanManager.convertObject(attr(root, "originOffice"), Integer.class));
        d.setAccountingDate(BeanManager.convertObject(attr(root, "accountingDate"), java.sql.Date.class));
        d.setRole(attr(root, "role"));
        d.setTerminal(attr(root, "terminal"));
        d.setSessionid(attr(root, "sessionid"));
        d.setMessageId(attr(root, "messageId"));
        for (Element e : children(root)) {
            if ("field".equals(e.getTagName())) {
                d.addField(readField(e));
            } else if ("table".equals(e.getTagName())) {
                Table t = new Table(attr(e, "name"), attr(e, "alias"));
                // pageNumber is set only when present, leaving the Table's own value otherwise,
                // while requestedRecords is set even when null.
                if (attr(e, "pageNumber") != null) {
                    t.setPageNumber(BeanManager.convertObject(attr(e, "pageNumber"), Integer.class));
                }
                t.setRequestedRecords(BeanManager.convertObject(attr(e, "requestedRecords"), Integer.class));
                t.setReadonly("true".equals(attr(e, "readonly")));
                t.setSpecial("true".equals(attr(e, "special")));
                // Kept as the text that was written, for example the "1" or "0" that ScrollToPage
                // sets.
                t.setHasMorePages(attr(e, "hasMorePages"));
                for (Element te : children(e)) {
                    if ("criterion".equals(te.getTagName())) {
                        t.addCriterion(new Criterion(attr(te, "name"), readValue(te, content(te))));
                    } else if ("record".equals(te.getTagName())) {
                        // Every child element of a record is read as a field, whatever its tag
                        // name.
                        Record r = new Record(BeanManager.convertObject(attr(te, "number"), Integer.class));
                        for (Element fe : children(te)) {
                            r.addField(readField(fe));
                        }
                        t.addRecord(r);
                    }
                }
                d.addTable(t);
            } else if ("response".equals(e.getTagName())) {
                d.setResponse(new GeneralResponse(attr(e, "code"), attr(e, "message")));
            }
        }
        return d;
    }

    private static Element fieldElement(Document doc, Field f) {
        return valueElement(doc, "field", f.getName(), f.getValue(), f);
    }

    /** <tag name=".." type="..">value</tag>; type is left out for text values but the empty one. */
    private static Element valueElement(Document doc, String tag, String name, Object value, Field f) {
        Element e = doc.createElement(tag);
        e.setAttribute("name", name);
        String type = typeOf(value);
        // A null value has no type of its own, so the field's declared datatype stands in: a null
        // field with datatype java.math.BigDecimal becomes <field name="X"
        // type="java.math.BigDecimal"/>, and readField restores that datatype.
        if (type == null && value == null && f != null) {
            type = f.getDatatype();
        }
        // String is written only for the empty string: "" yields <field name="X"
        // type="java.lang.String"/>, content() turns the empty text into null, and readValue maps
        // null text with String type back to "". Without this, "" would read back as null.
        if (type != null && (!String.class.getName().equals(type) || "".equals(value))) {
            e.setAttribute("type", type);
        }
        // The old value is written as text without its own type, and readField converts it with
        // the element's type, so it keeps its class only when it has the same class as the current
        // value.
        if (f != null && f.getOldValue() != null) {
            e.setAttribute("old", text(f.getOldValue()));
        }
        if (value != null) {
            e.setTextContent(text(value));
        }
        return e;
    }

    private static Field readField(Element e) {
        Field f = new Field(attr(e, "name"), readValue(e, content(e)));
        if (e.hasAttribute("old")) {
            f.setOldValue(readValue(e, e.getAttribute("old")));
        }
        // Matches valueElement, which writes the datatype only for a null value.
        if (f.getValue() == null && attr(e, "type") != null) {
            f.setDatatype(attr(e, "type"));
        }
        return f;
    }

    /** Converts the text to the class named by the element's type attribute (String when absent); empty typed as String is "". */
    private static Object readValue(Element e, String text) {
        String type = attr(e, "type");
        // No text and no type gives null; no text with String type gives ""; no text with another
        // type gives null; text with no type stays a String.
        if (text == null || type == null) {
            return text == null && String.class.getName().equals(type) ? "" : text;
        }
        for (Class<?> c : TYPES) {
            if (c.getName().equals(type)) {
                return BeanManager.convertObject(text, c);
            }
        }
        // A type outside TYPES, java.lang.String included, leaves the text unchanged.
        return text;
    }

    private static String typeOf(Object value) {
        if (value == null) {
            return null;
        }
        // A java.util.Date that is not a java.sql.Date is written as Timestamp, so it reads back
        // as a Timestamp rather than its original class.
        if (value instanceof java.util.Date && !(value instanceof java.sql.Date)) {
            return Timestamp.class.getName();
        }
        for (Class<?> c : TYPES) {
            // Exact class match only: values such as Short, Float or a subclass of a listed class
            // fall through to String and read back as text.
            if (c == value.getClass()) {
                return c.getName();
            }
        }
        return String.class.getName();
    }

    private static String text(Object value) {
        return BeanManager.convertObject(value, String.class);
    }

    private static void attr(Element e, String name, Object value) {
        if (value != null) {
            e.setAttribute(name, text(value));
        }
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /** The element's text, or null when it is empty. */
    private static String content(Element e) {
        String s = e.getTextContent();
        // Whitespace-only text is kept as it is; only fully empty text counts as absent.
        return s == null || s.isEmpty() ? null : s;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            // Only element nodes are kept, which skips the whitespace text nodes of indented XML
            // as well as comments.
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) nl.item(i));
            }
        }
        return list;
    }
}
