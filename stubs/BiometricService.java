// Stand-in for the biometric SOAP service that WSBiometrica calls: enrols, verifies and deletes
// fingerprints, saves, consults and deletes exceptions, verifies an affiliation. It keeps what it is
// sent in memory, seeded from stubs/biometric.csv; results are "code:message" texts as the callers read.
// Run: java stubs/BiometricService.java [port]   (default 18082, any path, SOAPAction ignored)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BiometricService {

    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    // id type code:identification -> finger position -> fingerprint template
    final Map<String, Map<Integer, String>> fingers = new ConcurrentHashMap<>();

    // id type code:identification -> exception text [MOTIVO:..-FECHA:..-LUGAR:..-OPERADOR:..]
    final Map<String, String> exceptions = new ConcurrentHashMap<>();

    public static HttpServer start(int port) throws Exception {
        BiometricService s = new BiometricService();
        for (String line : Files.readAllLines(Paths.get("stubs", "biometric.csv"), StandardCharsets.UTF_8)) {
            String[] r = line.split(";");
            if (r[0].equals("huella")) {
                s.fingers.computeIfAbsent(key(r[1], r[2]), k -> new TreeMap<>()).put(Integer.valueOf(r[3]), r[4]);
            } else if (r[0].equals("excepcion")) {
                s.exceptions.put(key(r[1], r[2]), exception(r[3], r[4], r[5], r[6]));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", s::reply);
        server.start();
        return server;
    }

    // arguments in the order of the wsperson bio.* templates ({1}, {2}, ...)
    String answer(String op, List<String> a) {
        String key = key(a.get(0), a.get(1));
        Map<Integer, String> enrolled = fingers.get(key);
        switch (op) {
            case "AfiliarBalcon":
                fingers.computeIfAbsent(key, k -> new TreeMap<>()).put(num(a.get(3)), a.get(2));
                return "0:AFILIACION EXITOSA EN LA POSICION " + num(a.get(3));
            case "VerificarTitular":
                if (enrolled == null || enrolled.isEmpty()) {
                    return "1:CLIENTE NO AFILIADO";
                }
                String finger = enrolled.get(num(a.get(3)));
                if (finger == null) {
                    return "2:HUELLA NO ENROLADA EN LA POSICION " + num(a.get(3));
                }
                return finger.equals(a.get(2)) ? "0:VERIFICACION EXITOSA" : "3:LA HUELLA NO COINCIDE";
            case "Eliminar":
                return fingers.remove(key) == null ? "1:CLIENTE NO AFILIADO" : "0:HUELLAS ELIMINADAS";
            case "ExcepcionGuardar":
                exceptions.put(key, exception(a.get(2), new SimpleDateFormat("dd/MM/yyyy").format(new Date()), a.get(3), a.get(4)));
                return "True";
            case "ExcepcionEliminar":
                return exceptions.remove(key) == null ? "EL CLIENTE NO TIENE REGISTRO DE EXCEPCION" : "true";
            case "ExcepcionConsultar":
                String e = exceptions.get(key);
                return e == null ? "NO EXISTE EXCEPCI\u00d3N REGISTRADA PARA LA IDENTIFICACI\u00d3N " + a.get(1) : e;
            case "VerificarAfiliacion":
                if (enrolled != null && !enrolled.isEmpty()) {
                    return "0:CLIENTE AFILIADO CON POSICIONES " + enrolled.keySet();
                }
                return exceptions.containsKey(key) ? "2:CLIENTE CON EXCEPCION DE HUELLA" : "1:CLIENTE NO AFILIADO";
            default:
                throw new IllegalArgumentException("OPERACION DESCONOCIDA " + op);
        }
    }

    void reply(HttpExchange ex) throws java.io.IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
            Node op = doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0).getFirstChild();
            while (!(op instanceof Element)) {
                op = op.getNextSibling();
            }
            List<String> args = new ArrayList<>();
            for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    args.add(n.getTextContent().trim());
                }
            }
            String name = op.getLocalName();
            String ns = op.getNamespaceURI() == null ? "" : " xmlns=\"" + op.getNamespaceURI() + "\"";
            body = "<" + name + "Response" + ns + "><" + name + "Result>" + esc(answer(name, args)) + "</" + name
                    + "Result></" + name + "Response>";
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

    // callers pad the identification to 14 with zeros
    static String key(String type, String id) {
        return type + ":" + "0".repeat(Math.max(0, 14 - id.length())) + id;
    }

    // the caller splits the text on '-', so values carry none
    static String exception(String motivo, String fecha, String lugar, String operador) {
        return "[MOTIVO:" + motivo.replace('-', ' ') + "-FECHA:" + fecha.replace('-', '/') + "-LUGAR:"
                + lugar.replace('-', ' ') + "-OPERADOR:" + operador.replace('-', ' ') + "]";
    }

    // digits only: MessageFormat groups integers above 999
    static int num(String s) {
        String d = s.replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18082);
        System.out.println("BiometricService on 127.0.0.1:" + (args.length > 0 ? args[0] : "18082"));
    }
}
