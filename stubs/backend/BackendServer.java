/*
 * Stand-in for the app's own backend (AppSettings.serverUrl + "api/" + action), for tests and local
 * runs only. It listens on 127.0.0.1, answers every action in backend-actions.txt from in-memory
 * state seeded from one plain data file (stubs/backend/seed.json), and keeps what is booked,
 * ordered, requested or cancelled. Replies use the ServerResponseModel envelope
 * (status, status_code, msg, error_msg, data).
 *
 * GET payloads arrive as ?payload=<json>, often with raw braces and quotes in the query, which the
 * JDK's com.sun.net.httpserver refuses (it builds a java.net.URI from the request line), so the
 * stand-ins' shared core (loopback.LoopbackHttpServer) reads HTTP/1.1 itself, the target running to
 * the request line's last space.
 *
 * Payments answer unpaid unless a test calls setPaymentsSucceed(true); there is no HTTP switch.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import loopback.LoopbackHttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static loopback.LoopbackHttpServer.percentDecode;

public final class BackendServer {

    /** One action's work: returns the reply's data (a JsonElement, or a Reply for other shapes). */
    interface Handler {
        Object handle(Req req);
    }

    /** A failed action: sent as status "error" with this code and message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply that is not a plain envelope around data: a bare body, extra top-level keys, a message. */
    static final class Reply {
        JsonElement data;
        JsonElement bare;
        String msg;
        final JsonObject top = new JsonObject();

        static Reply of(JsonElement data, String msg) {
            Reply r = new Reply();
            r.data = data;
            r.msg = msg;
            return r;
        }

        static Reply bare(JsonElement body) {
            Reply r = new Reply();
            r.bare = body;
            return r;
        }
    }

    /** One decoded request. */
    static final class Req {
        String action;
        String method;
        JsonObject p = new JsonObject();
        Map<String, String> headers = new HashMap<>();
        List<JsonObject> files = new ArrayList<>();
        Session session;
        Fail bad;

        String s(String key) {
            return J.s(p, key);
        }

        String need(String key) {
            String v = J.s(p, key);
            if (v == null || v.isEmpty()) throw new Fail(422, "Missing parameter: " + key);
            return v;
        }

        String token() {
            String t = headers.get("authorization");
            if (t == null) return null;
            t = t.trim();
            if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
            return t.isEmpty() ? null : t;
        }
    }

    public static final int DEFAULT_PORT = 8089;

    private final Path seedPath;
    private final String seedText;
    private State state;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final LoopbackHttpServer http = new LoopbackHttpServer("backend-stand-in", this::serve).rawTargets();
    private volatile boolean paymentsSucceed;

    /** A server on the default seed: -Dbackend.seed=<file>, else stubs/backend/seed.json from the working folder up. */
    public BackendServer() {
        this(defaultSeed());
    }

    /** A server seeded from the given data file. */
    public BackendServer(Path seedFile) {
        this.seedPath = seedFile;
        this.seedText = null;
        reset();
        register();
    }

    private BackendServer(String seedJson) {
        this.seedPath = null;
        this.seedText = seedJson;
        reset();
        register();
    }

    /** A server seeded from JSON text in the seed file's format (a test's own data). */
    public static BackendServer withSeedJson(String seedJson) {
        return new BackendServer(seedJson);
    }

    static Path defaultSeed() {
        String prop = System.getProperty("backend.seed");
        if (prop != null && !prop.isEmpty()) return Paths.get(prop);
        Path dir = Paths.get("").toAbsolutePath();
        for (Path d = dir; d != null; d = d.getParent()) {
            Path p = d.resolve("stubs/backend/seed.json");
            if (Files.isRegularFile(p)) return p;
        }
        throw new IllegalStateException("seed.json not found: set -Dbackend.seed=<path>");
    }

    /** Drops everything stored since the start and reloads the seed. */
    public synchronized void reset() {
        try {
            String text = seedText != null ? seedText
                    : new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8);
            state = new State(J.parse(text).getAsJsonObject(), this);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedPath, e);
        }
    }

    /** Whether card payments go through. Off (unpaid) unless a test turns it on. */
    public void setPaymentsSucceed(boolean succeed) {
        this.paymentsSucceed = succeed;
    }

    public boolean paymentsSucceed() {
        return paymentsSucceed;
    }

    /** Starts on an ephemeral port. */
    public BackendServer start() {
        return start(0);
    }

    public synchronized BackendServer start(int port) {
        http.start(port);
        return this;
    }

    public synchronized void stop() {
        http.stop();
    }

    public int port() {
        return http.port();
    }

    /** The value for AppSettings.serverUrl; the app appends "api/" + action. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/app/";
    }

    /** The state, for a test that reads what was stored (bookings, orders, requests ...). */
    public State state() {
        return state;
    }

    public static void main(String[] args) throws InterruptedException {
        // the port: first argument, else -Dbackend.port (mvn exec:java), else 8089
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", String.valueOf(DEFAULT_PORT)));
        BackendServer server = args.length > 1 ? new BackendServer(Paths.get(args[1])) : new BackendServer();
        server.start(port);
        System.out.println("backend stand-in on " + server.url() + " (AppSettings.serverUrl)");
        Thread.currentThread().join();
    }

    // ---- routing ----

    void on(String action, Handler h) {
        handlers.put(action.toLowerCase(Locale.ROOT), h);
    }

    private void register() {
        AppHandlers.register(this);
        InfoHandlers.register(this);
        BookingHandlers.register(this);
        CommerceHandlers.register(this);
    }

    /** Dispatches one action and returns the reply body. */
    String dispatch(Req req) {
        Handler h = handlers.get(req.action.toLowerCase(Locale.ROOT));
        JsonObject env = new JsonObject();
        env.addProperty("version", "1.0");
        env.addProperty("api_version", "3");
        env.addProperty("language", "en");
        env.addProperty("apiname", req.action);
        try {
            if (req.bad != null) throw req.bad;
            if (h == null) throw new Fail(404, "Unknown action: " + req.action);
            Object out;
            synchronized (this) {
                req.session = state.session(req.token());
                out = h.handle(req);
            }
            Reply reply = out instanceof Reply ? (Reply) out : Reply.of(J.el(out), null);
            if (reply.bare != null) return J.GSON.toJson(reply.bare);
            env.addProperty("status", "success");
            env.addProperty("status_code", 200);
            env.addProperty("msg", reply.msg != null ? reply.msg : "OK");
            env.addProperty("success_msg", reply.msg != null ? reply.msg : "OK");
            for (Map.Entry<String, JsonElement> e : reply.top.entrySet()) env.add(e.getKey(), e.getValue());
            env.add("data", reply.data == null ? new JsonObject() : reply.data);
        } catch (Fail f) {
            env.addProperty("status", "error");
            env.addProperty("status_code", f.code);
            env.addProperty("msg", f.getMessage());
            env.addProperty("error_msg", f.getMessage());
            env.add("data", new JsonObject());
        } catch (RuntimeException e) {
            System.err.println("[backend stand-in] " + req.action + " failed: " + e);
            env.addProperty("status", "error");
            env.addProperty("status_code", 500);
            env.addProperty("msg", "Server error: " + e);
            env.addProperty("error_msg", "Server error: " + e);
            env.add("data", new JsonObject());
        }
        return J.GSON.toJson(env);
    }

    // ---- HTTP/1.1 ----

    /**
     * One HTTP request: a file under files/, an image under img/, else an action; always 200 with the
     * reply's type. The seed names its images "{backend}img/<name>": replies carry them as this
     * server's own address.
     */
    private LoopbackHttpServer.Response serve(LoopbackHttpServer.Request r) {
        String[] type = {"application/json; charset=utf-8"};
        byte[] reply = r.target.contains("/files/") && !r.target.contains("/api/")
                ? file(r.target, type)
                : r.target.contains("/img/") && !r.target.contains("/api/")
                ? image(r.target, type)
                : handleHttp(r.method, r.target, r.headers, r.body).replace("{backend}", url()).getBytes(StandardCharsets.UTF_8);
        return new LoopbackHttpServer.Response(200, "OK", String.valueOf(type[0]), reply);
    }

    private static final int[] DARK = {0x1A237E, 0x2E7D32, 0x1565C0, 0x6A1B9A, 0x00695C, 0xAD1457, 0x4E342E, 0x37474F};

    /**
     * img/<name>: a plain placeholder of one solid colour, drawn by no one. Icons (icon-*, nav-*)
     * are light, to show on the dark menu tiles; the other pictures take a dark colour picked by
     * their name (so white text over a banner reads).
     */
    private static byte[] image(String target, String[] type) {
        String name = target.substring(target.indexOf("/img/") + 5);
        int colour = name.startsWith("icon-") || name.startsWith("nav-") ? 0xE8EAF6
                : DARK[Math.floorMod(name.hashCode(), DARK.length)];
        type[0] = "image/png";
        return placeholderPng(64, colour, colour);
    }

    /** files/<id>/<name>: an uploaded file as stored; any other files/ path (QR codes): a plain placeholder image. */
    private byte[] file(String target, String[] type) {
        String name = target.substring(target.indexOf("/files/") + 7);
        synchronized (this) {
            for (JsonObject f : state.uploads) {
                if (name.startsWith(J.s(f, "id") + "/")) {
                    type[0] = J.s(f, "content_type");
                    return java.util.Base64.getDecoder().decode(J.s(f, "bytes"));
                }
            }
        }
        type[0] = "image/png";
        return placeholderPng(96, 0x1A237E, 0xFFFFFF);
    }

    /** A plain square PNG: a dark frame around a light centre (written by hand, no imaging library). */
    static byte[] placeholderPng(int size, int frame, int centre) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                boolean inner = x >= size / 6 && x < size - size / 6 && y >= size / 6 && y < size - size / 6;
                int c = inner ? centre : frame;
                raw.write(c >> 16 & 0xFF);
                raw.write(c >> 8 & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", ihdr.array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private String handleHttp(String method, String target, Map<String, String> headers, byte[] body) {
        Req req = new Req();
        req.method = method;
        req.headers = headers;
        String path = target;
        String query = null;
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            query = target.substring(q + 1);
        }
        int api = path.indexOf("/api/");
        req.action = api >= 0 ? path.substring(api + 5) : path.substring(path.lastIndexOf('/', path.length() - 2) + 1);
        while (req.action.endsWith("/")) req.action = req.action.substring(0, req.action.length() - 1);
        try {
            if (query != null) readQuery(req, query);
            if (body.length > 0) readBody(req, headers.getOrDefault("content-type", ""), body);
        } catch (Fail f) {
            req.bad = f;
        }
        return dispatch(req);
    }

    /** ?payload=<json> (raw or percent-encoded; it runs to the end of the query) plus plain key=value pairs. */
    private static void readQuery(Req req, String query) {
        int at = query.indexOf("payload=");
        String rest = query;
        if (at >= 0) {
            String payload = percentDecode(query.substring(at + 8));
            mergeJson(req.p, payload);
            rest = query.substring(0, at);
        }
        for (String pair : rest.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) req.p.addProperty(percentDecode(pair.substring(0, eq)), percentDecode(pair.substring(eq + 1)));
        }
    }

    private static void readBody(Req req, String contentType, byte[] body) {
        String ct = contentType.toLowerCase(Locale.ROOT);
        if (ct.startsWith("multipart/")) {
            Multipart.read(req, contentType, body);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (ct.startsWith("application/x-www-form-urlencoded") || (!text.startsWith("{") && text.contains("="))) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                String k = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (k.equals("payload")) mergeJson(req.p, v);
                else req.p.addProperty(k, v);
            }
            return;
        }
        mergeJson(req.p, text);
    }

    private static void mergeJson(JsonObject into, String text) {
        if (text == null || text.trim().isEmpty()) return;
        try {
            JsonElement e = J.parse(text);
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) into.add(en.getKey(), en.getValue());
            }
        } catch (RuntimeException ex) {
            throw new Fail(400, "Invalid payload");
        }
    }
}
