// Stand-in, on loopback, for the servers these machines lack: the settings server
// (c=getSettings: the stored settings of the asked aid and sid, from <settings>/<aid>/<sid>.json,
// where "${host}" stands for this server's own address), a file server (/files/<name> from a
// folder: update and plug-in APKs, images, a JSON answer holding escapes) and the H5 backend
// that the page's appRequest calls (/api/echo: answers what it got and sets a visit-count cookie).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class StubServer {
    private final HttpServer server;
    private final File settingsDir;
    private final File filesDir;
    private final AtomicInteger visits = new AtomicInteger();

    public StubServer(File settingsDir, File filesDir) throws IOException {
        this.settingsDir = settingsDir;
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer picks a context by path prefix, so any path beginning with /a reaches the
        // settings handler, which then looks only at the query.
        server.createContext("/a", this::settings);
        server.createContext("/files/", this::file);
        server.createContext("/api/echo", this::echo);
        server.start();
    }

    /** The server with the settings and files kept in stubs/. */
    public static StubServer standard() throws IOException {
        return new StubServer(new File("stubs/settings"), new File("stubs/files"));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void settings(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        File file = new File(settingsDir, query.get("aid") + "/" + query.get("sid") + ".json");
        if (!"getSettings".equals(query.get("c")) || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        send(exchange, 200, text.replace("${host}", url()).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(filesDir, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private void echo(HttpExchange exchange) throws IOException {
        JSONObject got = new JSONObject();
        try {
            got.put("method", exchange.getRequestMethod());
            got.put("query", exchange.getRequestURI().getRawQuery());
            got.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            got.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
            got.put("referer", exchange.getRequestHeaders().getFirst("Referer"));
        } catch (Exception e) {
            throw new IOException(e);
        }
        // One counter serves every client, so the cookie counts all echo calls this server has
        // answered, whatever cookie the request carried.
        exchange.getResponseHeaders().add("Set-Cookie", "visits=" + visits.incrementAndGet());
        send(exchange, 200, got.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }


    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
