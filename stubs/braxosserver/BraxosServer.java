/*
 * Stand-in for the Braxos-style lift API (test/dev server, not the vendor's), for tests and local
 * runs only. The app's Retrofit service (BraxosApiService) is built on one base URL ending in "/v1/";
 * pointed at url() of this server (system property braxos.serverUrl) it serves, on 127.0.0.1:
 *   POST <base>tokenrefresh   {"refreshToken","accessToken"} -> a new pair (the refresh token is spent)
 *   GET  <base>locations?batteryLife=<beacon zone>&hmac=<beacon id>   (Bearer access token)
 *        -> {"data":[{buildingId,name,dailyMaxCalls,carGroups:[...]}]}
 *   POST <base>car/call       {"batteryLife","hmac","destinationFloorId","autocallId"} (Bearer) -> {"car"}
 * Refusals come as HTTP 200 with "error_api": {"http_status_code", "http_body"}, as the app reads them.
 * The host side of the lift integration (what the host backend does for its "integration" action with
 * integration=Braxos) is served too, for the host backend's stand-in to forward to:
 *   POST <base>host/integration {"handler":"requestUserVerification"|"validateCode","targetid":<host
 *        building id>,"code":<PIN>,"email":<the signed-in user's e-mail>}
 *        -> {"status":"success"|"error","status_code","error_msg","data"}
 * and in-process through hostIntegration(...).
 *
 * State lives in memory (BraxosState), seeded from stubs/braxosserver/seed.json. It serves HTTP/1.1
 * through the stand-ins' shared core, loopback.LoopbackHttpServer.
 */
package braxosserver;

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
import java.util.Map;

public final class BraxosServer {

    public static final int DEFAULT_PORT = 8092;

    private final Path seedPath;
    private volatile BraxosState state;
    private final LoopbackHttpServer http = new LoopbackHttpServer("braxos-stand-in", this::serve);

    /** A server on the default seed: -Dbraxos.seed=<file>, else stubs/braxosserver/seed.json from the working folder up. */
    public BraxosServer() {
        this(defaultSeed());
    }

    public BraxosServer(Path seedFile) {
        this.seedPath = seedFile;
        reset();
    }

    static Path defaultSeed() {
        String prop = System.getProperty("braxos.seed");
        if (prop != null && !prop.isEmpty()) return Paths.get(prop);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path p = d.resolve("stubs/braxosserver/seed.json");
            if (Files.isRegularFile(p)) return p;
        }
        throw new IllegalStateException("seed.json not found: set -Dbraxos.seed=<path>");
    }

    /** Drops everything issued or recorded since the start and reloads the seed. */
    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8);
            state = new BraxosState(JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedPath, e);
        }
    }

    /** Starts on an ephemeral port. */
    public BraxosServer start() {
        return start(0);
    }

    public synchronized BraxosServer start(int port) {
        http.start(port);
        return this;
    }

    public synchronized void stop() {
        http.stop();
    }

    public int port() {
        return http.port();
    }

    /** The API's base URL (braxos.serverUrl), ending in "/v1/" as the app's Retrofit base does. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/v1/";
    }

    /** The state, for a test that reads the PIN sent, the calls answered, or issues tokens. */
    public BraxosState state() {
        return state;
    }

    /**
     * The host side of the integration, in-process: handler requestUserVerification or validateCode for the
     * host building targetId and the signed-in user's e-mail. Returns the host reply
     * {"status","status_code","error_msg","data"}.
     */
    public JsonObject hostIntegration(String handler, String targetId, String code, String email) {
        JsonObject out = new JsonObject();
        try {
            JsonObject data;
            if ("requestUserVerification".equals(handler)) {
                data = state.requestUserVerification(targetId, email);
            } else if ("validateCode".equals(handler)) {
                data = state.validateCode(targetId, email, code);
            } else {
                throw new BraxosState.Refusal(404, "Unknown handler " + handler + " for integration Braxos");
            }
            out.addProperty("status", "success");
            out.addProperty("status_code", 200);
            out.add("data", data);
        } catch (BraxosState.Refusal r) {
            out.addProperty("status", "error");
            out.addProperty("status_code", r.code);
            out.addProperty("error_msg", r.getMessage());
            out.add("data", JsonNull.INSTANCE);
        }
        return out;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("braxos.port", String.valueOf(DEFAULT_PORT)));
        BraxosServer server = args.length > 1 ? new BraxosServer(Paths.get(args[1])) : new BraxosServer();
        server.start(port);
        System.out.println("Braxos-style lift API stand-in on " + server.url() + " (braxos.serverUrl)");
        Thread.currentThread().join();
    }

    // ---- the API ----

    /** Answers one request: HTTP status and JSON body. */
    private Object[] route(String method, String path, Map<String, String> query, Map<String, String> headers, JsonObject body) {
        BraxosState st = state;
        if (path.endsWith("/host/integration") && "POST".equals(method)) {
            return new Object[]{200, hostIntegration(str(body, "handler"), str(body, "targetid"), str(body, "code"), str(body, "email"))};
        }
        JsonObject out = new JsonObject();
        try {
            if (path.endsWith("/tokenrefresh") && "POST".equals(method)) {
                return new Object[]{200, st.refresh(str(body, "refreshToken"))};
            } else if (path.endsWith("/locations") && "GET".equals(method)) {
                BraxosState.User u = st.authorize(headers.get("authorization"));
                out.add("data", st.locations(u, num(query.get("batteryLife")), num(query.get("hmac"))));
            } else if (path.endsWith("/car/call") && "POST".equals(method)) {
                BraxosState.User u = st.authorize(headers.get("authorization"));
                out.addProperty("car", st.callCar(u, num(str(body, "batteryLife")), num(str(body, "hmac")),
                        str(body, "destinationFloorId"), str(body, "autocallId")));
            } else {
                out.addProperty("message", "No such endpoint: " + method + " " + path);
                return new Object[]{404, out};
            }
        } catch (BraxosState.Refusal r) {
            JsonObject error = new JsonObject();
            error.addProperty("http_body", r.getMessage());
            error.addProperty("http_status_code", r.code);
            out = new JsonObject();
            out.add("error_api", error);
        }
        return new Object[]{200, out};
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new BraxosState.Refusal(400, "Not a number: " + s);
        }
    }

    // ---- HTTP/1.1 ----

    /** One HTTP request: the status and JSON body that handle gives. */
    private LoopbackHttpServer.Response serve(LoopbackHttpServer.Request r) {
        Object[] reply = handle(r.method, r.target, r.headers, r.body);
        int status = (Integer) reply[0];
        return new LoopbackHttpServer.Response(status, status == 200 ? "OK" : status == 404 ? "Not Found" : "Bad Request",
                "application/json; charset=utf-8", reply[1].toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object[] handle(String method, String target, Map<String, String> headers, byte[] body) {
        String path = target;
        Map<String, String> query = new HashMap<>();
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            query = LoopbackHttpServer.queryPairs(target.substring(q + 1));
        }
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        JsonObject json = new JsonObject();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        try {
            if (!text.isEmpty()) json = JsonParser.parseString(text).getAsJsonObject();
            return route(method, path, query, headers, json);
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Bad request: " + e.getMessage());
            return new Object[]{400, error};
        }
    }
}
