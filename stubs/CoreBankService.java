// Stand-in for the bank's core SOAP service (customer products) that WSPerson calls: answers
// ConsultaCuentas / ConsultaInversionesCliente / ConsultaCarteraCliente / ConsultaTarjetas with the
// rows of stubs/core-bank.csv for the identification asked, paged as asked.
// Run: java stubs/CoreBankService.java [port]   (default 18081, any path, SOAPAction ignored)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CoreBankService {

    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    public static HttpServer start(int port) throws Exception {
        // each row: operation;id type code;identification;FIELD=value;...
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "core-bank.csv"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split(";"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> reply(ex, rows));
        server.start();
        return server;
    }

    static void reply(HttpExchange ex, List<String[]> rows) throws java.io.IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
            Element op = firstElement(doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0));
            // arguments in order: id type, identification, records per page, page (0-based)
            List<String> args = new ArrayList<>();
            for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    args.add(n.getTextContent().trim());
                }
            }
            String name = op.getLocalName();
            if (args.size() < 4 || args.get(1).isEmpty()) {
                throw new IllegalArgumentException("FALTAN PARAMETROS EN " + name);
            }
            int size = num(args.get(2));
            int page = num(args.get(3));
            StringBuilder data = new StringBuilder("<NewDataSet>");
            int match = 0;
            for (String[] r : rows) {
                if (r[0].equals(name) && r[1].equals(args.get(0)) && r[2].equals(args.get(1))) {
                    if (size <= 0 || (match >= page * size && match < (page + 1) * size)) {
                        data.append("<Table>");
                        for (int i = 3; i < r.length; i++) {
                            String k = r[i].substring(0, r[i].indexOf('='));
                            data.append('<').append(k).append('>').append(esc(r[i].substring(k.length() + 1)))
                                    .append("</").append(k).append('>');
                        }
                        data.append("</Table>");
                    }
                    match++;
                }
            }
            data.append("</NewDataSet>");
            String ns = op.getNamespaceURI() == null ? "" : " xmlns=\"" + op.getNamespaceURI() + "\"";
            body = "<" + name + "Response" + ns + "><" + name + "Result>"
                    + esc(data.toString()) + "</" + name + "Result></" + name + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static Element firstElement(Node parent) {
        Node n = parent.getFirstChild();
        while (!(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    // digits only: MessageFormat groups integers above 999 ("1,000")
    static int num(String s) {
        String d = s.replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18081);
        System.out.println("CoreBankService on 127.0.0.1:" + (args.length > 0 ? args[0] : "18081"));
    }
}
