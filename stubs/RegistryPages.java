// Stand-in for three outside HTTP pages:
//  - the SRI taxpayer page that SriRegistrationDBAccess posts to (port 18084, POST accion=siguiente&ruc=..),
//    answered from stubs/sri-taxpayers.csv;
//  - the companies registry (Superintendencia de Companias) page that SuperCIASDBAccess posts to (port 18087,
//    form field texto / formulario:textField_ruc), answered from stubs/companies.csv;
//  - the remote-session expiry URL that ExpireRemoteSessions calls (port 18086, GET ?sesion=<id>), which ends
//    the session of stubs/remote-sessions.csv it is asked to end (404 for a session it does not know).
// Run: java stubs/RegistryPages.java   (any path on each port)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegistryPages {

    // the SRI page: a <table class=..> holding one <td> a value, in the order of the file's columns
    public static HttpServer startSri(int port) throws Exception {
        List<String[]> rows = read("sri-taxpayers.csv");
        return serve(port, ex -> {
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String[] row = find(rows, 1, form.get("ruc"));
            if (!"POST".equals(ex.getRequestMethod()) || !"siguiente".equals(form.get("accion"))) {
                send(ex, 400, "text/html", "<html><body>SOLICITUD NO VALIDA</body></html>");
            } else if (row == null) {
                send(ex, 404, "text/html", "<html><body>EL RUC " + esc(form.get("ruc")) + " NO EXISTE</body></html>");
            } else {
                StringBuilder page = new StringBuilder("<html><body><h1>Consulta de RUC</h1><table class=\"formulario\">");
                for (int i = 0; i < row.length; i++) {
                    page.append("<tr><th>").append(esc(rows.get(0)[i])).append("</th><td>").append(esc(row[i])).append("</td></tr>");
                }
                send(ex, 200, "text/html", page.append("</table></body></html>").toString());
            }
        });
    }

    // the companies page: name and constitution date spans, then <strong>LABEL:</strong>value cells (columns 1-4)
    // between the Container / From comments
    public static HttpServer startCompanies(int port) throws Exception {
        List<String[]> rows = read("companies.csv");
        return serve(port, ex -> {
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String ruc = form.getOrDefault("formulario:textField_ruc", form.get("texto"));
            String[] row = find(rows, 0, ruc);
            if (row == null) {
                send(ex, 404, "text/html", "<html><body>NO EXISTE LA COMPANIA CON RUC " + esc(ruc) + "</body></html>");
            } else {
                StringBuilder page = new StringBuilder("<html><body><span id=\"form1:label_nombre_ente\">" + esc(row[5])
                        + "</span><span id=\"form1:tabSet_companias:tab_datos_generales:staticText_fecha_constitucion\">" + esc(row[6])
                        + "</span><!-- Begin Container --><h2>RUC " + esc(ruc) + "</h2><table>");
                for (int i = 1; i < 5; i++) {
                    page.append("<tr><td><strong>").append(esc(rows.get(0)[i])).append(":</strong>").append(esc(row[i])).append("</td></tr>");
                }
                send(ex, 200, "text/html", page.append("</table><!-- End From --></body></html>").toString());
            }
        });
    }

    // the remote-session expiry URL: ends the session asked (state ACTIVA -> CADUCADA)
    public static HttpServer startSessions(int port) throws Exception {
        Map<String, String> sessions = new ConcurrentHashMap<>();
        List<String[]> rows = read("remote-sessions.csv");
        for (String[] r : rows.subList(1, rows.size())) {
            sessions.put(r[0], r[2]);
        }
        return serve(port, ex -> {
            String id = form(ex.getRequestURI().getRawQuery()).get("sesion");
            if (id == null || !sessions.containsKey(id)) {
                send(ex, 404, "text/plain", "SESION " + id + " NO EXISTE");
            } else if ("CADUCADA".equals(sessions.put(id, "CADUCADA"))) {
                send(ex, 200, "text/plain", "SESION " + id + " YA ESTABA CADUCADA");
            } else {
                send(ex, 200, "text/plain", "SESION " + id + " CADUCADA");
            }
        });
    }

    // rows of a ';' file in stubs/, the first one holding the column labels
    static List<String[]> read(String file) throws IOException {
        return Files.readAllLines(Paths.get("stubs", file), StandardCharsets.UTF_8).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.split(";", -1)).collect(java.util.stream.Collectors.toList());
    }

    static String[] find(List<String[]> rows, int col, String value) {
        return rows.stream().skip(1).filter(r -> r[col].equals(value)).findFirst().orElse(null);
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String p : s == null ? new String[0] : s.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static HttpServer serve(int port, com.sun.net.httpserver.HttpHandler h) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", h);
        server.start();
        return server;
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws Exception {
        startSri(18084);
        startSessions(18086);
        startCompanies(18087);
        System.out.println("RegistryPages on 127.0.0.1: SRI 18084, remote sessions 18086, companies 18087");
    }
}
