/*
 * Stand-in for the Proxy-style SDK's servers and its telemetry host (co.rallaro.*), for tests and
 * local runs only. One loopback port serves everything; the SDK's clients are told apart by path,
 * all under one base URL B = url() (system property proxy.sdk.url, read by ProxySDKEnv):
 *   B/v1/oauth2/...            OAuth (OAuth.java: e-mail code, token, refresh, revoke)
 *   B/v1/...                   the main API (Api.java: me, presence, fixtures, orgs, groups, events, health)
 *   B/health/..., B/identity/  the aux API (AuxApi.java: self report, documents, test results, cards)
 *   B/utils/logs               log uploads (LogsApi.java, gzip bodies)
 *   B/v1/me/photo, B/v1/orgs/{id}/photo, B/photos/...   photos (ProxySDK's OkHttp calls; photo base B/photos/)
 *   B/telemetry/v1/events      the telemetry host's receipts (receipts.ReceiptsApi, base B/telemetry/);
 *                              a receipt body posted to B/v1/events is taken as one too.
 *
 * State lives in memory (ProxyState), seeded from one plain data file (stubs/proxyserver/seed.json).
 * Replies use real HTTP statuses; failures carry the SDK's Error body
 * {error, error_description, error_uri, error_code}. It reads HTTP/1.1 itself on a ServerSocket bound
 * to 127.0.0.1, as the other server stand-ins do.
 */
package proxyserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ProxyServer {

    public static final int DEFAULT_PORT = 8091;

    /** One decoded request. */
    static final class Req {
        String method;
        String path;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> params = new HashMap<>();
        byte[] body = new byte[0];
        ProxyState.Session session;

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** The JSON body as an object; an empty one when there is none. A body that is no JSON object is refused. */
        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // refused below
            }
            throw new Fail(Reply.error(400, "invalid_request", "The body is not a JSON object.", null));
        }

        /** The fields of an application/x-www-form-urlencoded body. */
        Map<String, String> form() {
            return decodePairs(new String(body, StandardCharsets.UTF_8));
        }

        /** "http://host:port/", the base the client used. */
        String base() {
            String host = header("Host");
            return "http://" + (host != null ? host : "127.0.0.1") + "/";
        }
    }

    /** One answer: status, content type, body and extra headers. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", ProxyState.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(JsonElement body) {
            return json(200, body);
        }

        static Reply empty() {
            return new Reply(204, null, new byte[0]);
        }

        /** The SDK's Error body: error, error_description, error_uri (empty) and error_code (the error unless given). */
        static Reply error(int status, String error, String description, String code) {
            JsonObject o = new JsonObject();
            o.addProperty("error", error);
            o.addProperty("error_description", description);
            o.addProperty("error_uri", "");
            o.addProperty("error_code", code != null ? code : error);
            return json(status, o);
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A refused request, carrying its reply. */
    static final class Fail extends RuntimeException {
        final Reply reply;

        Fail(Reply reply) {
            super(String.valueOf(reply.status));
            this.reply = reply;
        }
    }

    interface Handler {
        Reply handle(Req req);
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.auth = auth;
            this.handler = handler;
        }

        boolean matches(String[] path, Map<String, String> params) {
            boolean rest = parts[parts.length - 1].equals("**");
            if (rest ? path.length < parts.length : path.length != parts.length) return false;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("**")) {
                    params.put("rest", String.join("/", Arrays.copyOfRange(path, i, path.length)));
                    return true;
                }
                if (parts[i].startsWith("{")) params.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                else if (!parts[i].equals(path[i])) return false;
            }
            return true;
        }
    }

    private final Path seedPath;
    private ProxyState state;
    private final List<Route> routes = new ArrayList<>();
    private ServerSocket serverSocket;
    private ExecutorService pool;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    /** A server on the default seed: -Dproxy.seed=<file>, else stubs/proxyserver/seed.json from the working folder up. */
    public ProxyServer() {
        this(defaultSeed());
    }

    public ProxyServer(Path seedFile) {
        this.seedPath = seedFile;
        reset();
        ProxyHandlers.register(this);
    }

    static Path defaultSeed() {
        String prop = System.getProperty("proxy.seed");
        if (prop != null && !prop.isEmpty()) return Paths.get(prop);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path p = d.resolve("stubs/proxyserver/seed.json");
            if (Files.isRegularFile(p)) return p;
        }
        throw new IllegalStateException("seed.json not found: set -Dproxy.seed=<path>");
    }

    /** Drops everything stored since the start and reloads the seed. */
    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8);
            state = new ProxyState(JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedPath, e);
        }
    }

    /** Starts on an ephemeral port. */
    public ProxyServer start() {
        return start(0);
    }

    public synchronized ProxyServer start(int port) {
        if (serverSocket != null) return this;
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "proxy-stand-in");
            t.setDaemon(true);
            return t;
        });
        ServerSocket ss = serverSocket;
        pool.execute(() -> acceptLoop(ss));
        return this;
    }

    public synchronized void stop() {
        if (serverSocket == null) return;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        pool.shutdownNow();
        serverSocket = null;
    }

    public int port() {
        if (serverSocket == null) throw new IllegalStateException("not started");
        return serverSocket.getLocalPort();
    }

    /** The one base URL (proxy.sdk.url): "http://127.0.0.1:<port>/", ending with a slash. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The state, for a test that reads what was issued or stored (codes, sessions, receipts, logs, pushes ...). */
    public ProxyState state() {
        return state;
    }

    /** The sign-in code last "e-mailed" to this address and not used yet, or null. */
    public String lastCodeFor(String email) {
        return state.verificationCode(email);
    }

    /** True while the refresh token can still be exchanged (not rotated away or revoked). */
    public boolean isRefreshTokenValid(String refreshToken) {
        synchronized (state) {
            return state.sessionByRefreshToken(refreshToken) != null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("proxy.port", String.valueOf(DEFAULT_PORT)));
        ProxyServer server = args.length > 1 ? new ProxyServer(Paths.get(args[1])) : new ProxyServer();
        server.start(port);
        System.out.println("Proxy-style SDK server and telemetry stand-in on " + server.url() + " (proxy.sdk.url)");
        Thread.currentThread().join();
    }

    // ---- routing ----

    /** Adds a route; pattern segments in braces are parameters, a last "**" takes the rest of the path. */
    void on(String method, String pattern, boolean auth, Handler h) {
        routes.add(new Route(method, pattern, auth, h));
    }

    Reply dispatch(Req req) {
        String[] path = req.path.substring(1).split("/");
        boolean pathKnown = false;
        for (Route r : routes) {
            Map<String, String> params = new HashMap<>();
            if (!r.matches(path, params)) continue;
            pathKnown = true;
            if (!r.method.equals(req.method)) continue;
            req.params.putAll(params);
            ProxyState st = state;
            try {
                // one request at a time, on the state's lock, which its readers for tests share
                synchronized (st) {
                    if (r.auth) req.session = authenticate(req);
                    return r.handler.handle(req);
                }
            } catch (Fail f) {
                return f.reply;
            } catch (RuntimeException e) {
                return Reply.error(500, "server_error", String.valueOf(e), null);
            }
        }
        return pathKnown ? Reply.error(405, "method_not_allowed", req.method + " " + req.path, null)
                : Reply.error(404, "not_found", "No such endpoint: " + req.path, null);
    }

    /** The session of the bearer token; 401 invalid_token when it is missing, unknown, revoked or expired. */
    private ProxyState.Session authenticate(Req req) {
        String auth = req.header("Authorization");
        String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
        ProxyState.Session s = state.sessionByAccessToken(token);
        if (s == null) {
            throw new Fail(Reply.error(401, "invalid_token", token == null ? "No access token." : "The access token is unknown, revoked or expired.", null)
                    .header("WWW-Authenticate", "Bearer error=\"invalid_token\""));
        }
        return s;
    }

    // ---- HTTP/1.1 ----

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                open.add(s);
                pool.execute(() -> serve(s));
            } catch (IOException | RuntimeException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                String[] parts = line.split(" ");
                if (parts.length < 2) return;
                Req req = new Req();
                req.method = parts[0].toUpperCase(Locale.ROOT);
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int c = h.indexOf(':');
                    if (c > 0) req.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
                req.body = readBody(in, req.headers);
                String target = parts[1].replaceFirst("^https?://[^/]*", "");
                int q = target.indexOf('?');
                req.path = q >= 0 ? target.substring(0, q) : target;
                if (q >= 0) req.query.putAll(decodePairs(target.substring(q + 1)));
                while (req.path.length() > 1 && req.path.endsWith("/")) req.path = req.path.substring(0, req.path.length() - 1);
                Reply reply = dispatch(req);
                boolean close = "close".equalsIgnoreCase(req.header("Connection"))
                        || (parts.length > 2 && parts[2].equals("HTTP/1.0"));
                StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status)).append("\r\n");
                if (reply.contentType != null) head.append("Content-Type: ").append(reply.contentType).append("\r\n");
                for (Map.Entry<String, String> h : reply.headers.entrySet()) head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                head.append("Content-Length: ").append(reply.body.length).append("\r\n")
                        .append(close ? "Connection: close\r\n" : "Connection: keep-alive\r\n").append("\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                if (!"HEAD".equals(req.method)) out.write(reply.body);
                out.flush();
                if (close) return;
            }
        } catch (IOException | RuntimeException ignored) {
            // peer went away, idle keep-alive ended or the server stopped
        } finally {
            open.remove(socket);
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 303: return "See Other";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            default: return status >= 500 ? "Server Error" : "Status";
        }
    }

    static Map<String, String> decodePairs(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            String v = eq >= 0 ? pair.substring(eq + 1) : "";
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) break;
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                        // trailers are ignored
                    }
                    break;
                }
                b.write(in.readNBytes(n));
                readLine(in);
            }
            return b.toByteArray();
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len.trim()));
    }
}
