// Stand-in for the OFAC / RCS risk-control SOAP service that OFACClient, OFACClientFITINT and
// OFACClientJEP call: screens the name and identification asked against stubs/ofac-list.csv and
// answers <codError> and one <Score> per listed entry that matches (100 for the same identification,
// else the percentage of name words in common).
// Run: java stubs/OfacService.java [port]   (default 18083, any path, SOAPAction ignored)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OfacService {

    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    public static HttpServer start(int port) throws Exception {
        // each row: list;person type (I person, O organisation);identification;name
        List<String[]> list = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "ofac-list.csv"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                list.add(line.split(";", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> reply(ex, list));
        server.start();
        return server;
    }

    static void reply(HttpExchange ex, List<String[]> list) throws java.io.IOException {
        String op = "busquedaIDVerification";
        StringBuilder res = new StringBuilder();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
            Node body = doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
            for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    op = n.getLocalName();
                }
            }
            String type = text(doc, "tipoPersona");
            String id = text(doc, "identificacion");
            Set<String> asked = words(text(doc, "nombres") + " " + text(doc, "apellidos"));
            if (asked.isEmpty() && id.isEmpty()) {
                res.append("<codError>2</codError><descripcionError>NO SE HA ENVIADO NOMBRE NI IDENTIFICACION</descripcionError>");
            } else {
                res.append("<codError>0</codError><descripcionError>OK</descripcionError><coincidencias>");
                for (String[] r : list) {
                    if (!type.isEmpty() && !type.equals(r[1])) {
                        continue;
                    }
                    Set<String> listed = words(r[3]);
                    Set<String> common = new HashSet<>(asked);
                    common.retainAll(listed);
                    long score = !id.isEmpty() && id.equals(r[2]) ? 100
                            : Math.round(100.0 * common.size() / Math.max(1, Math.max(asked.size(), listed.size())));
                    if (score > 0) {
                        res.append("<coincidencia><lista>").append(esc(r[0])).append("</lista><nombre>").append(esc(r[3]))
                                .append("</nombre><Score>").append(score).append("</Score></coincidencia>");
                    }
                }
                res.append("</coincidencias>");
            }
        } catch (Exception e) {
            res.setLength(0);
            res.append("<codError>1</codError><descripcionError>SOLICITUD INVALIDA: ").append(esc(String.valueOf(e.getMessage())))
                    .append("</descripcionError>");
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body><"
                + op + "Response><resultado>" + res + "</resultado></" + op + "Response></soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // text of the first element with this local name, in any namespace
    static String text(Document doc, String name) {
        Node n = doc.getElementsByTagNameNS("*", name).item(0);
        return n == null ? "" : n.getTextContent().trim();
    }

    // upper-case words without accents
    static Set<String> words(String s) {
        String plain = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase();
        Set<String> w = new HashSet<>(Arrays.asList(plain.split("[^A-Z0-9]+")));
        w.remove("");
        return w;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18083);
        System.out.println("OfacService on 127.0.0.1:" + (args.length > 0 ? args[0] : "18083"));
    }
}
