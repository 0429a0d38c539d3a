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
 * {error, error_description, error_uri, error_code}. It serves HTTP/1.1 on 127.0.0.1 through the
 * stand-ins' shared core, loopback.LoopbackHttpServer.
 */
package proxyserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import loopback.LoopbackHttpServer;

import java.io.IOException;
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
    private final LoopbackHttpServer http = new LoopbackHttpServer("proxy-stand-in", this::serve).headCharset(StandardCharsets.UTF_8);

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
        http.start(port);
        return this;
    }

    public synchronized void stop() {
        http.stop();
    }

    public int port() {
        return http.port();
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

    /** One HTTP request, its method upper-cased (so "head" too goes without a body), dispatched to a route. */
    private LoopbackHttpServer.Response serve(LoopbackHttpServer.Request r) {
        Req req = new Req();
        req.method = r.method = r.method.toUpperCase(Locale.ROOT);
        req.headers.putAll(r.headers);
        req.body = r.body;
        String target = r.target.replaceFirst("^https?://[^/]*", "");
        int q = target.indexOf('?');
        req.path = q >= 0 ? target.substring(0, q) : target;
        if (q >= 0) req.query.putAll(decodePairs(target.substring(q + 1)));
        while (req.path.length() > 1 && req.path.endsWith("/")) req.path = req.path.substring(0, req.path.length() - 1);
        Reply reply = dispatch(req);
        LoopbackHttpServer.Response out = new LoopbackHttpServer.Response(reply.status, reason(reply.status), reply.contentType, reply.body);
        reply.headers.forEach(out::header);
        return out;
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
}
