/*
 * Stand-in for the credential cloud of the Gallagher-style SDK (test/dev server, not the vendor's),
 * for tests and local runs only. It listens on 127.0.0.1 over plain HTTP (the SDK follows http links;
 * the real cloud pins its own TLS key, which no stand-in can present), serves HTTP/1.1 through the
 * stand-ins' shared core (loopback.LoopbackHttpServer), and keeps its state in memory (GallagherState, seeded
 * from stubs/gallagherserver/seed.json). Every link it hands out is absolute, on its own url(), so the
 * SDK only needs the invitation URL: <url>/api/invitations/<code> (system property gallagher.serverUrl).
 *   GET  /api/invitations/{code}                 the invitation (404 unknown, 410 used), or the SMS
 *                                                confirm link while an SMS code is pending (the code
 *                                                is "sent" then: printed, and kept in the state)
 *   POST /api/invitations/{code}/confirm?confirmationCode=N   200 invitation, 409 wrong code, 410 too many
 *   POST /api/invitations/{code}/register[?confirmationCode=N] {"credentials":[UAF registration
 *                                                responses],"e2eKey"} -> {"session":{"href"},"extraData"}
 *   GET  /api/mobile_credentials/{id}/session    401 with a FIDO challenge, or (valid bearer JWT) the links
 *   POST /api/mobile_credentials/{id}/authenticate  {"authenticationResponse":[..],"authType"} -> {"token"}
 *   GET  /api/mobile_credentials/{id}/updates[?after=N]  a page of updates and the next link
 *   POST /api/mobile_credentials/{id}/notification_token {"token"}, POST .../e2e_key {"e2ePublicKey"}: 204
 *   DELETE /api/mobile_credentials/{id}          204; 404 for everything of it afterwards
 * Admin side (a site's operator, for tests and manual runs):
 *   POST /admin/invitations {"facilityId","facilityName","secondFactor","smsCode","mobile"} -> {"code","href"}
 *   GET  /admin/invitations, GET /admin/credentials[?facilityId=N]   listings
 *   POST /admin/credentials/{id}/updates {"kind":"sharedCredentials"|"broadcastNotifications"|"digitalIds"|
 *        "saltoKeys"|"siteE2eKeys","item":{...}}; DELETE /admin/credentials/{id} (the site revokes it)
 */
package gallagherserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import loopback.LoopbackHttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public final class GallagherCloudServer {

    public static final int DEFAULT_PORT = 8091;

    private final Path seedPath;
    private volatile GallagherState state;
    private final LoopbackHttpServer http = new LoopbackHttpServer("gallagher-stand-in", this::serve);

    /** A server on the default seed: -Dgallagher.seed=<file>, else stubs/gallagherserver/seed.json from the working folder up. */
    public GallagherCloudServer() {
        this(defaultSeed());
    }

    public GallagherCloudServer(Path seedFile) {
        this.seedPath = seedFile;
        reset();
    }

    static Path defaultSeed() {
        String prop = System.getProperty("gallagher.seed");
        if (prop != null && !prop.isEmpty()) return Paths.get(prop);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path p = d.resolve("stubs/gallagherserver/seed.json");
            if (Files.isRegularFile(p)) return p;
        }
        throw new IllegalStateException("seed.json not found: set -Dgallagher.seed=<path>");
    }

    /** A server on the default seed, listening on the port (0 = any free port). */
    public static GallagherCloudServer start(int port) throws IOException {
        return new GallagherCloudServer().listen(port);
    }

    /** Starts on an ephemeral port. */
    public GallagherCloudServer start() {
        try {
            return listen(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized GallagherCloudServer listen(int port) throws IOException {
        http.listen(port);
        return this;
    }

    /** Drops everything registered since the start and reloads the seed. */
    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8);
            state = new GallagherState(JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedPath, e);
        }
    }

    public synchronized void stop() {
        http.stop();
    }

    public int port() {
        return http.port();
    }

    /** The cloud's base URL (gallagher.serverUrl): invitations are <url>/api/invitations/<code>. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public String baseUrl() {
        return url();
    }

    public GallagherState state() {
        return state;
    }

    // ---- Java API for tests ----

    /** Creates an invitation and returns its URL (what the app's invitation link carries). */
    public String createInvitation(int facilityId, String facilityName, boolean secondFactor, String smsCode) {
        return invitationUrl(state.invite(null, facilityId, facilityName, secondFactor, null, smsCode).code);
    }

    public String invitationUrl(String code) {
        return url() + "/api/invitations/" + code;
    }

    /** Queues a shared-site update for the credential's next sync. */
    public void shareCredential(String credentialId, int facilityId, String name) {
        JsonObject item = new JsonObject();
        item.addProperty("updateType", "addOrUpdate");
        item.addProperty("facilityId", facilityId);
        item.addProperty("name", name);
        state.queueUpdate(credentialId, "sharedCredentials", item);
    }

    /** Queues a broadcast notification for the credential's next sync. */
    public void broadcast(String credentialId, String title, String body) {
        JsonObject item = new JsonObject();
        item.addProperty("title", title);
        item.addProperty("body", body);
        item.addProperty("occurrenceTime", DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(state.now())));
        state.queueUpdate(credentialId, "broadcastNotifications", item);
    }

    /** The site revokes the credential: the cloud no longer knows it (404), and the device marks it revoked. */
    public void revoke(String credentialId) {
        synchronized (state) {
            GallagherState.Credential credential = state.credential(credentialId);
            if (credential != null) credential.revoked = true;
        }
    }

    public boolean isRegistered(String credentialId) {
        GallagherState.Credential credential = state.credential(credentialId);
        return credential != null && credential.active();
    }

    public String notificationToken(String credentialId) {
        GallagherState.Credential credential = state.credential(credentialId);
        return credential == null ? null : credential.notificationToken;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("gallagher.port", String.valueOf(DEFAULT_PORT)));
        // The second argument is a seed file, or a facility id to print a fresh invitation for.
        boolean facility = args.length > 1 && args[1].matches("\\d+");
        GallagherCloudServer server = (args.length > 1 && !facility ? new GallagherCloudServer(Paths.get(args[1])) : new GallagherCloudServer()).listen(port);
        System.out.println("Gallagher-style credential cloud stand-in on " + server.url() + " (gallagher.serverUrl)");
        if (facility) {
            System.out.println("Invitation: " + server.createInvitation(Integer.parseInt(args[1]),
                    server.state.facilities.getOrDefault(Integer.parseInt(args[1]), "Facility " + args[1]), false, null));
        }
        for (GallagherState.Invitation i : server.state.invitations.values()) {
            System.out.println("  invitation " + i.code + " (" + i.facilityName + "): " + server.invitationUrl(i.code));
        }
        Thread.currentThread().join();
    }

    // ---- the API ----

    /** One reply: status and JSON body (null = none). */
    private static final class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private Reply route(String method, String path, Map<String, String> query, Map<String, String> headers, JsonObject body)
            throws GeneralSecurityException {
        String[] parts = path.split("/");
        GallagherState st = state;
        synchronized (st) {
            if (parts.length >= 3 && parts[1].equals("admin")) return admin(st, method, parts, query, body);
            if (parts.length >= 4 && parts[1].equals("api") && parts[2].equals("invitations")) {
                return invitation(st, method, decode(parts[3]), parts.length > 4 ? parts[4] : "", query, body);
            }
            if (parts.length >= 4 && parts[1].equals("api") && parts[2].equals("mobile_credentials")) {
                return credential(st, method, decode(parts[3]), parts.length > 4 ? parts[4] : "", query, headers, body);
            }
        }
        return new Reply(404, error("No such endpoint"));
    }

    private Reply invitation(GallagherState st, String method, String code, String action, Map<String, String> query, JsonObject body)
            throws GeneralSecurityException {
        GallagherState.Invitation invitation = st.openInvitation(code);
        if ("GET".equals(method) && action.isEmpty()) {
            if (!invitation.smsConfirmed) {
                st.sendSmsIfNeeded(invitation);
                JsonObject out = new JsonObject();
                out.add("confirm", GallagherState.link(invitationUrl(code) + "/confirm"));
                return new Reply(200, out);
            }
            return new Reply(200, invitationJson(invitation));
        }
        if ("POST".equals(method) && action.equals("confirm")) {
            st.confirmSms(invitation, query.get("confirmationCode"));
            return new Reply(200, invitationJson(invitation));
        }
        if ("POST".equals(method) && action.equals("register")) {
            String confirmation = query.get("confirmationCode");
            if (!invitation.smsConfirmed || (invitation.smsCode != null && confirmation != null && !invitation.smsCode.equals(confirmation))) {
                throw new GallagherState.Refusal(403, "The invitation needs its SMS code");
            }
            GallagherState.Credential credential = st.register(invitation, body);
            JsonObject out = new JsonObject();
            out.add("session", GallagherState.link(credentialUrl(credential) + "/session"));
            out.add("extraData", new JsonObject());
            return new Reply(200, out);
        }
        return new Reply(405, error("Method not allowed"));
    }

    private Reply credential(GallagherState st, String method, String id, String action, Map<String, String> query,
                             Map<String, String> headers, JsonObject body) throws GeneralSecurityException {
        GallagherState.Credential credential = st.activeCredential(id);
        if ("POST".equals(method) && action.equals("authenticate")) {
            JsonObject response = body.getAsJsonArray("authenticationResponse").get(0).getAsJsonObject();
            if (!st.authenticate(credential, response)) return new Reply(403, error("Authentication failed"));
            JsonObject out = new JsonObject();
            out.addProperty("token", st.issueToken(credential));
            return new Reply(200, out);
        }
        if (!st.tokenValid(headers.get("authorization"), credential)) {
            JsonObject out = new JsonObject();
            out.add("authenticate", GallagherState.link(credentialUrl(credential) + "/authenticate"));
            JsonArray requests = new JsonArray();
            requests.add(st.authenticationRequest(credential));
            out.add("authenticateRequests", requests);
            return new Reply(401, out);
        }
        if ("GET".equals(method) && action.equals("session")) {
            String base = credentialUrl(credential);
            JsonObject out = new JsonObject();
            out.add("self", GallagherState.link(base + "/session"));
            out.add("updates", GallagherState.link(base + "/updates"));
            out.add("notificationToken", GallagherState.link(base + "/notification_token"));
            out.add("delete", GallagherState.link(base));
            JsonObject e2e = new JsonObject();
            e2e.add("updateKey", GallagherState.link(base + "/e2e_key"));
            if (credential.e2eKey != null) {
                e2e.addProperty("keyHash", java.util.Base64.getEncoder().encodeToString(GallagherState.sha256(credential.e2eKey)));
            }
            out.add("e2e", e2e);
            return new Reply(200, out);
        }
        if ("GET".equals(method) && action.equals("updates")) {
            long after = query.containsKey("after") ? Long.parseLong(query.get("after")) : 0;
            return new Reply(200, st.updates(credential, after, credentialUrl(credential) + "/updates"));
        }
        if ("POST".equals(method) && action.equals("notification_token")) {
            credential.notificationToken = GallagherState.str(body, "token");
            return new Reply(204, null);
        }
        if ("POST".equals(method) && action.equals("e2e_key")) {
            credential.e2eKey = java.util.Base64.getDecoder().decode(GallagherState.str(body, "e2ePublicKey"));
            return new Reply(204, null);
        }
        if ("DELETE".equals(method) && action.isEmpty()) {
            credential.deleted = true;
            return new Reply(204, null);
        }
        return new Reply(405, error("Method not allowed"));
    }

    private Reply admin(GallagherState st, String method, String[] parts, Map<String, String> query, JsonObject body) {
        String what = parts[2];
        if (what.equals("invitations") && "POST".equals(method)) {
            GallagherState.Invitation i = st.invite(GallagherState.str(body, "code"), body.get("facilityId").getAsInt(),
                    GallagherState.str(body, "facilityName"), body.has("secondFactor") && body.get("secondFactor").getAsBoolean(),
                    GallagherState.str(body, "mobile"), GallagherState.str(body, "smsCode"));
            JsonObject out = new JsonObject();
            out.addProperty("code", i.code);
            out.addProperty("href", invitationUrl(i.code));
            return new Reply(200, out);
        }
        if (what.equals("invitations") && "GET".equals(method)) {
            JsonArray list = new JsonArray();
            for (GallagherState.Invitation i : st.invitations.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("code", i.code);
                o.addProperty("href", invitationUrl(i.code));
                o.addProperty("facilityId", i.facilityId);
                o.addProperty("facilityName", i.facilityName);
                o.addProperty("secondFactor", i.secondFactor);
                o.addProperty("smsRequired", i.mobile != null || i.fixedSmsCode != null);
                o.addProperty("used", i.used);
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("invitations", list);
            return new Reply(200, out);
        }
        if (what.equals("credentials") && parts.length == 3 && "GET".equals(method)) {
            JsonArray list = new JsonArray();
            for (GallagherState.Credential c : st.credentials.values()) {
                if (query.containsKey("facilityId") && c.facilityId != Integer.parseInt(query.get("facilityId"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("facilityId", c.facilityId);
                o.addProperty("facilityName", c.facilityName);
                o.addProperty("secondFactor", c.secondFactor);
                o.addProperty("registered", c.registeredAt.toString());
                o.addProperty("status", c.deleted ? "deleted" : c.revoked ? "revoked" : "active");
                o.addProperty("keys", c.keys.size());
                o.addProperty("notificationToken", c.notificationToken);
                JsonArray shared = new JsonArray();
                c.sharedSites.forEach((fid, name) -> {
                    JsonObject s = new JsonObject();
                    s.addProperty("facilityId", fid);
                    s.addProperty("name", name);
                    shared.add(s);
                });
                o.add("sharedSites", shared);
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("credentials", list);
            return new Reply(200, out);
        }
        if (what.equals("credentials") && parts.length >= 4) {
            GallagherState.Credential c = st.activeCredential(decode(parts[3]));
            if ("DELETE".equals(method) && parts.length == 4) {
                c.revoked = true;
                return new Reply(204, null);
            }
            if ("POST".equals(method) && parts.length == 5 && parts[4].equals("updates")) {
                st.queueUpdate(c.id, GallagherState.str(body, "kind"), body.getAsJsonObject("item"));
                return new Reply(204, null);
            }
        }
        return new Reply(404, error("No such endpoint"));
    }

    private JsonObject invitationJson(GallagherState.Invitation invitation) {
        JsonObject out = new JsonObject();
        out.add("register", GallagherState.link(invitationUrl(invitation.code) + "/register"));
        out.addProperty("credentialId", invitation.credentialId);
        out.addProperty("facilityId", invitation.facilityId);
        out.addProperty("facilityName", invitation.facilityName);
        // Every credential registers a silent key (doors without a second factor); a second-factor
        // invitation asks for a user-verified key as well.
        JsonArray requests = new JsonArray();
        requests.add(registrationRequest(invitation, GallagherState.USER_VERIFY_NONE));
        if (invitation.secondFactor) {
            requests.add(registrationRequest(invitation, GallagherState.USER_VERIFY_PASSCODE));
        }
        out.add("registrationRequests", requests);
        return out;
    }

    /** One UAF registration request (in its one-element array) with the given user verification. */
    private static JsonArray registrationRequest(GallagherState.Invitation invitation, int userVerification) {
        JsonObject request = new JsonObject();
        request.add("header", GallagherState.header("Reg", GallagherState.APP_ID_PREFIX + invitation.facilityId));
        request.addProperty("challenge", invitation.challenge);
        request.addProperty("username", invitation.credentialId);
        JsonObject accepted = new JsonObject();
        accepted.addProperty("userVerification", userVerification);
        request.add("policy", GallagherState.policy(accepted));
        JsonArray inner = new JsonArray();
        inner.add(request);
        return inner;
    }

    private String credentialUrl(GallagherState.Credential credential) {
        return url() + "/api/mobile_credentials/" + URLEncoder.encode(credential.id, StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("message", message);
        return out;
    }

    // ---- HTTP/1.1 ----

    /** One HTTP request: a 204 goes without Content-Type, Content-Length and body. */
    private LoopbackHttpServer.Response serve(LoopbackHttpServer.Request r) {
        Reply reply = handle(r.method, r.target, r.headers, r.body);
        if (reply.status == 204) return new LoopbackHttpServer.Response(204, reason(204), null, null);
        byte[] bytes = reply.body == null ? new byte[0] : reply.body.toString().getBytes(StandardCharsets.UTF_8);
        return new LoopbackHttpServer.Response(reply.status, reason(reply.status), "application/json; charset=utf-8", bytes);
    }

    private Reply handle(String method, String target, Map<String, String> headers, byte[] body) {
        String path = target;
        Map<String, String> query = new HashMap<>();
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            query = LoopbackHttpServer.queryPairs(target.substring(q + 1));
        }
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        try {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonElement json = text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
            return route(method, path, query, headers, json.isJsonObject() ? json.getAsJsonObject() : new JsonObject());
        } catch (GallagherState.Refusal r) {
            return new Reply(r.status, error(r.getMessage()));
        } catch (GeneralSecurityException | RuntimeException e) {
            return new Reply(400, error(e.toString()));
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 204: return "No Content";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            case 410: return "Gone";
            default: return "Bad Request";
        }
    }
}
