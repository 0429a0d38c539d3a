// Stand-in for the Seos-style SDK's statistics server (no such server can be had here): it listens
// on loopback and answers each GET under its path with the names of the statistics events that it
// wants, as a JSON array of strings. The wanted names are its own state; it keeps each path asked.
package seosstats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public final class StatisticsServer implements AutoCloseable {
    private final HttpServer server;
    private final String path;
    private final Set<String> wanted = Collections.synchronizedSet(new LinkedHashSet<>());
    private final List<String> asked = Collections.synchronizedList(new ArrayList<>());

    private StatisticsServer(int port, String path) throws IOException {
        this.path = path;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(path, this::handle);
        server.start();
    }

    /** Starts a server on this port (0: any free one) that answers under this path. */
    public static StatisticsServer start(int port, String path) throws IOException {
        return new StatisticsServer(port, path);
    }

    /** Sets the names of the events that the server wants from now on. */
    public void want(String... eventNames) {
        synchronized (wanted) {
            wanted.clear();
            Collections.addAll(wanted, eventNames);
        }
    }

    /** Where the SDK reaches this server. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    /** The paths that were asked, in order. */
    public List<String> asked() {
        return new ArrayList<>(asked);
    }

    private void handle(HttpExchange exchange) throws IOException {
        asked.add(exchange.getRequestURI().getPath());
        byte[] body;
        int status;
        if ("GET".equals(exchange.getRequestMethod())) {
            synchronized (wanted) {
                body = new JSONArray(wanted).toString().getBytes(StandardCharsets.UTF_8);
            }
            status = 200;
            exchange.getResponseHeaders().add("Content-Type", "application/json");
        } else {
            body = new byte[0];
            status = 405;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
