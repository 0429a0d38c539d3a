/*
 * Stand-in for the Kastle-style SDK's servers (com.dallanex.kastlesdk.services.api), for tests and
 * local runs only. Every services/api class hard-codes an https URL on one of several example hosts;
 * the SDK replaces scheme and host with one base URL (KSConfigurationManager.setServerBaseUrl or the
 * system property kastle.serverUrl) and keeps the path. This server answers every such path on one
 * loopback port, routing on the segment after the last "/api/" (/AccessSdk/api/ValidateUser,
 * /Sdk/api/Preferences, /SdkApi/api/BuildingEntryExit, /api/AllegionLockTour ...), whatever host
 * or prefix the SDK named.
 *
 * State lives in memory (KastleState), seeded from one plain data file (stubs/kastleserver/seed.json):
 * buildings with floors and zones, readers, users with cards, PINs and preferences. Replies use the
 * SDK's KSBaseNetworkResponse envelope {IsSuccess, ErrorCode, Message, TokenStatus, Data} with HTTP 200;
 * a refusal is IsSuccess false with a Message (and, where the SDK maps one, an ErrorCode).
 *
 * It serves HTTP/1.1 on 127.0.0.1 through the stand-ins' shared core, loopback.LoopbackHttpServer.
 */
package kastleserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import loopback.LoopbackHttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class KastleServer {

    public static final int DEFAULT_PORT = 8090;

    /** One decoded request. */
    static final class Req {
        String method;
        String action;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> query = new HashMap<>();
        JsonElement body = JsonNull.INSTANCE;

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** The body as an object (an empty one when it is a list or missing). */
        JsonObject obj() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    /** A refused request: IsSuccess false with this message, error code and token status. */
    static final class Refusal extends RuntimeException {
        final Integer errorCode;
        final String tokenStatus;

        Refusal(String message, Integer errorCode, String tokenStatus) {
            super(message);
            this.errorCode = errorCode;
            this.tokenStatus = tokenStatus;
        }
    }

    /** A successful answer: Data and Message. */
    static final class Ok {
        final JsonElement data;
        final String message;

        Ok(Object data, String message) {
            this.data = KastleState.el(data);
            this.message = message;
        }
    }

    interface Handler {
        Ok handle(Req req);
    }

    private final Path seedPath;
    private KastleState state;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final LoopbackHttpServer http = new LoopbackHttpServer("kastle-stand-in", this::serve);

    /** A server on the default seed: -Dkastle.seed=<file>, else stubs/kastleserver/seed.json from the working folder up. */
    public KastleServer() {
        this(defaultSeed());
    }

    public KastleServer(Path seedFile) {
        this.seedPath = seedFile;
        reset();
        KastleHandlers.register(this);
    }

    static Path defaultSeed() {
        String prop = System.getProperty("kastle.seed");
        if (prop != null && !prop.isEmpty()) return Paths.get(prop);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path p = d.resolve("stubs/kastleserver/seed.json");
            if (Files.isRegularFile(p)) return p;
        }
        throw new IllegalStateException("seed.json not found: set -Dkastle.seed=<path>");
    }

    /** Drops everything stored since the start and reloads the seed. */
    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8);
            state = new KastleState(JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedPath, e);
        }
    }

    /** Starts on an ephemeral port. */
    public KastleServer start() {
        return start(0);
    }

    public synchronized KastleServer start(int port) {
        http.start(port);
        return this;
    }

    public synchronized void stop() {
        http.stop();
    }

    public int port() {
        return http.port();
    }

    /** The SDK's base URL (kastle.serverUrl): scheme and host that replace the hard-coded ones. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The state, for a test that reads what was issued or stored (temp PINs, unlocks, entries ...). */
    public KastleState state() {
        return state;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("kastle.port", String.valueOf(DEFAULT_PORT)));
        KastleServer server = args.length > 1 ? new KastleServer(Paths.get(args[1])) : new KastleServer();
        server.start(port);
        System.out.println("Kastle-style SDK server stand-in on " + server.url() + " (kastle.serverUrl)");
        Thread.currentThread().join();
    }

    // ---- routing ----

    void on(String action, Handler h) {
        handlers.put(action.toLowerCase(Locale.ROOT), h);
    }

    /** Runs one action and returns the envelope. */
    String dispatch(Req req) {
        JsonObject env = new JsonObject();
        Handler h = handlers.get(req.action.toLowerCase(Locale.ROOT));
        try {
            if (h == null) throw new Refusal("Unknown API: " + req.action, null, null);
            Ok ok;
            synchronized (this) {
                ok = h.handle(req);
            }
            env.addProperty("IsSuccess", true);
            env.add("ErrorCode", JsonNull.INSTANCE);
            env.addProperty("Message", ok.message);
            env.addProperty("TokenStatus", "VALID");
            env.add("Data", ok.data);
        } catch (Refusal r) {
            env.addProperty("IsSuccess", false);
            env.add("ErrorCode", r.errorCode == null ? JsonNull.INSTANCE : KastleState.el(r.errorCode));
            env.addProperty("Message", r.getMessage());
            env.add("TokenStatus", r.tokenStatus == null ? JsonNull.INSTANCE : KastleState.el(r.tokenStatus));
            env.add("Data", JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            env.addProperty("IsSuccess", false);
            env.add("ErrorCode", JsonNull.INSTANCE);
            env.addProperty("Message", "Some error occurred: " + e);
            env.add("Data", JsonNull.INSTANCE);
        }
        return KastleState.GSON.toJson(env);
    }

    // ---- HTTP/1.1 ----

    /** One HTTP request: always 200 with a JSON envelope. */
    private LoopbackHttpServer.Response serve(LoopbackHttpServer.Request r) {
        Req req = new Req();
        req.method = r.method;
        req.headers.putAll(r.headers);
        return new LoopbackHttpServer.Response(200, "OK", "application/json; charset=utf-8",
                handleHttp(req, r.target, r.body).getBytes(StandardCharsets.UTF_8));
    }

    private String handleHttp(Req req, String target, byte[] body) {
        String path = target;
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            req.query.putAll(LoopbackHttpServer.queryPairs(target.substring(q + 1)));
        }
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        int api = path.lastIndexOf("/api/");
        req.action = api >= 0 ? path.substring(api + 5) : path.substring(path.lastIndexOf('/') + 1);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            try {
                req.body = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                JsonObject env = new JsonObject();
                env.addProperty("IsSuccess", false);
                env.addProperty("Message", "Invalid request body.");
                return KastleState.GSON.toJson(env);
            }
        }
        return dispatch(req);
    }
}
