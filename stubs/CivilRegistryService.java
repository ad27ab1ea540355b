// Stand-in for the civil registry (Registro Civil) that CivilRegistrationDBAccess asks.
// POST (any path) with the form field cedula=<id>: 200 and the person as XML
// (<registroCivil><cedula/><apellidos/><nombres/><fechaNacimiento>yyyy-MM-dd</fechaNacimiento><condicion/></registroCivil>)
// taken from stubs/civil-registry.csv (first line: column labels), or 404 when the id is not there.
// Run: java stubs/CivilRegistryService.java [port]   (default 18085)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class CivilRegistryService {

    public static HttpServer start(int port) throws Exception {
        List<String> rows = Files.readAllLines(Paths.get("stubs", "civil-registry.csv"), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> answer(ex, rows));
        server.start();
        return server;
    }

    private static void answer(HttpExchange ex, List<String> rows) throws IOException {
        String cedula = null;
        for (String p : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = p.indexOf('=');
            if (i > 0 && "cedula".equals(p.substring(0, i))) {
                cedula = URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8).trim();
            }
        }
        if (!"POST".equals(ex.getRequestMethod()) || cedula == null) {
            send(ex, 400, "<registroCivil><error>SOLICITUD NO VALIDA</error></registroCivil>");
            return;
        }
        for (String row : rows.subList(1, rows.size())) {
            String[] c = row.split(";", -1);
            if (c.length >= 5 && c[0].equals(cedula)) {
                send(ex, 200, "<registroCivil><cedula>" + esc(c[0]) + "</cedula><apellidos>" + esc(c[1])
                        + "</apellidos><nombres>" + esc(c[2]) + "</nombres><fechaNacimiento>" + esc(c[3])
                        + "</fechaNacimiento><condicion>" + esc(c[4]) + "</condicion></registroCivil>");
                return;
            }
        }
        send(ex, 404, "<registroCivil><error>LA CEDULA " + esc(cedula) + " NO EXISTE</error></registroCivil>");
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18085);
        System.out.println("CivilRegistryService on 127.0.0.1:" + (args.length > 0 ? args[0] : "18085"));
    }
}
