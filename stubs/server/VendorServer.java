/*
 * Stand-in for the vendor's web server, which can't be had here. It answers the update check with
 * the newest build it was started with, and stores each error report it receives as one file in
 * the reports folder before answering "ok". It listens on this machine only.
 *
 * Run: java stubs/server/VendorServer.java <port> <newest build> <reports folder>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class VendorServer {

    private static final String[] REPORT_FIELDS = { "name", "email", "description", "log", "run", "license" };

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        final String newestBuild = args[1];
        final File reports = new File(args[2]);
        reports.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            String answer;
            if (exchange.getRequestMethod().equals("POST")) {
                answer = storeReport(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), reports);
            } else if (exchange.getRequestURI().getPath().endsWith("update.php")) {
                answer = newestBuild;
            } else {
                answer = "Stand-in for the vendor's site: " + exchange.getRequestURI().getPath();
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Listening on http://localhost:" + port + ", newest build " + newestBuild);
    }

    /** Writes the report's fields to a new file; a missing field is said instead of "ok". */
    private static String storeReport(String form, File reports) throws IOException {
        StringBuilder report = new StringBuilder();
        for (String field : REPORT_FIELDS) {
            String value = null;
            for (String pair : form.split("&")) {
                if (pair.startsWith(field + "=")) {
                    value = URLDecoder.decode(pair.substring(field.length() + 1), StandardCharsets.UTF_8);
                }
            }
            if (value == null) {
                return "missing field " + field;
            }
            report.append(field).append(": ").append(value).append('\n');
        }
        File file = File.createTempFile("report-", ".txt", reports);
        Files.write(file.toPath(), report.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("Stored " + file);
        return "ok";
    }
}
