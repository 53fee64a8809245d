// Stand-in for the app's servers (data.numberart.example, stickers.example, report.example; not the
// real ones): one HTTP server on 127.0.0.1:80 that serves files from stubs/server-data/<host>/<path>
// (or the dir named by -Dstandin.data) and records each POST body it is sent in REPORTS.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    /** The bodies of the POST requests received, in order. */
    public static final List<String> REPORTS = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        final File root = new File(System.getProperty("standin.data", "stubs/server-data")).getAbsoluteFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if ("POST".equals(exchange.getRequestMethod())) {
                    REPORTS.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                    send(exchange, 200, "application/json", "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String host = exchange.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
                File file = new File(new File(root, host), exchange.getRequestURI().getPath());
                if (!file.isFile()) {
                    send(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String type = file.getName().endsWith(".png") ? "image/png" : "application/json";
                send(exchange, 200, type, Files.readAllBytes(file.toPath()));
            }
        });
        server.start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
