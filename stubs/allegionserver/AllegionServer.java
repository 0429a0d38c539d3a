// Stand-in server for the Allegion-style access API (the vendor's cloud cannot be had): device
// registration, account creation, connected-account enrolment, access rights and payloads, on
// in-memory state. Requests carry the subscription key ("alle-subscription-key"), the device's
// record id ("Authorization: Bearer <id>") and the device's P-256 signature of the body
// ("alle-device-signature", raw r||s, Base64), as the SDK's HeaderInterceptor sends them.
// Start: java allegionserver.AllegionServer [port] [subscription key...]; the SDK's base URL is the
// AccessConfig property "apiBaseUrl" or the system property "allegion.api.url".
package allegionserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes each request under /app/api/ through handle, which checks the subscription key before
 * anything else: a missing or unlisted key gives 401, and a key that is not a UUID throws in
 * UUID.fromString and so gives 400. Refused carries its own status into the reply, and any other
 * RuntimeException becomes a 400 carrying its message. Requests that sign a body are checked
 * against the public key stored when the device registered, while the GET of access rights needs
 * only a known device. Repeated account creation for one device returns the same account id
 * through computeIfAbsent, and each connected-account call maps a fresh id to the device. Payloads
 * are Base64 of account|right|type|millis plus an HMAC under payloadKey, which is random for each
 * instance, so isIssued accepts only payloads issued by the same running server.
 */
public final class AllegionServer {
    private static final Pattern CONNECT = Pattern.compile("/app/api/accounts/([^/]+)/connectedaccounts/([^/]+)");
    private static final Pattern RIGHTS = Pattern.compile("/app/api/accounts/([^/]+)/accessrights");
    private static final Pattern PAYLOADS = Pattern.compile("/app/api/accounts/([^/]+)/accessrights/([^/]+)/accessPayloads");

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final byte[] payloadKey = new byte[32];
    private final Set<UUID> subscriptions = ConcurrentHashMap.newKeySet();
    private final Map<UUID, PublicKey> devices = new ConcurrentHashMap<>();
    private final Map<UUID, UUID> accountOfDevice = new ConcurrentHashMap<>();
    private final Map<UUID, UUID> connectedDevices = new ConcurrentHashMap<>();
    private final Map<UUID, String[]> rights = new ConcurrentHashMap<>();

    public AllegionServer(int port) throws IOException {
        new SecureRandom().nextBytes(payloadKey);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app/api/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        AllegionServer server = new AllegionServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        for (int i = 1; i < args.length; i++) {
            server.addSubscription(UUID.fromString(args[i]));
        }
        server.start();
        System.out.println("Allegion-style API stand-in on " + server.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void addSubscription(UUID subscriptionKey) {
        subscriptions.add(subscriptionKey);
    }

    /** Grants every account an access right issued as the given payload types; returns its id. */
    public UUID grantRight(String... payloadTypes) {
        UUID id = UUID.randomUUID();
        rights.put(id, payloadTypes);
        return id;
    }

    /** Whether the payload was issued by this server for the account, right and type. */
    public boolean isIssued(String payload, UUID accountId, UUID rightId, String payloadType) {
        String[] parts = new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8).split("\\|");
        return parts.length == 5 && parts[0].equals(accountId.toString()) && parts[1].equals(rightId.toString())
                && parts[2].equals(payloadType)
                && parts[4].equals(mac(parts[0] + "|" + parts[1] + "|" + parts[2] + "|" + parts[3]));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String key = exchange.getRequestHeaders().getFirst("alle-subscription-key");
            if (key == null || !subscriptions.contains(UUID.fromString(key))) {
                reply(exchange, 401, error("Unknown subscription key"));
                return;
            }
            Matcher m;
            if (method.equals("POST") && path.equals("/app/api/mobiledevices")) {
                registerDevice(exchange, body);
            } else if (method.equals("POST") && path.equals("/app/api/accounts")) {
                UUID device = device(exchange, null);
                reply(exchange, 200, id(accountOfDevice.computeIfAbsent(device, d -> UUID.randomUUID())));
            } else if (method.equals("POST") && (m = CONNECT.matcher(path)).matches()) {
                UUID device = device(exchange, body);
                account(device, m.group(1));
                JsonObject request = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                if (!request.has("idToken") || request.get("idToken").getAsString().isEmpty()) {
                    reply(exchange, 400, error("idToken is required"));
                    return;
                }
                UUID.fromString(m.group(2));
                UUID connected = UUID.randomUUID();
                connectedDevices.put(connected, device);
                reply(exchange, 200, id(connected));
            } else if (method.equals("GET") && (m = RIGHTS.matcher(path)).matches()) {
                account(device(exchange, null), m.group(1));
                JsonArray list = new JsonArray();
                for (Map.Entry<UUID, String[]> right : rights.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", right.getKey().toString());
                    item.add("payloadTypes", gson.toJsonTree(right.getValue()));
                    list.add(item);
                }
                reply(exchange, 200, list.toString());
            } else if (method.equals("POST") && (m = PAYLOADS.matcher(path)).matches()) {
                UUID account = account(device(exchange, body), m.group(1));
                issuePayloads(exchange, account, UUID.fromString(m.group(2)), body);
            } else {
                reply(exchange, 404, error("No such resource"));
            }
        } catch (Refused e) {
            reply(exchange, e.status, error(e.getMessage()));
        } catch (RuntimeException e) {
            reply(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private void registerDevice(HttpExchange exchange, byte[] body) throws IOException {
        JsonObject request = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        PublicKey key;
        try {
            key = KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(request.get("devicePublicKey").getAsString())));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            reply(exchange, 400, error("Bad devicePublicKey"));
            return;
        }
        verify(exchange, key, body);
        UUID id = UUID.randomUUID();
        devices.put(id, key);
        reply(exchange, 200, id(id));
    }

    private void issuePayloads(HttpExchange exchange, UUID account, UUID rightId, byte[] body) throws IOException {
        String[] types = rights.get(rightId);
        if (types == null) {
            throw new Refused(404, "No such access right");
        }
        JsonObject request = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        if (!request.has("accessToken") || request.get("accessToken").getAsString().isEmpty()) {
            throw new Refused(401, "accessToken is required");
        }
        JsonArray payloads = new JsonArray();
        for (com.google.gson.JsonElement wanted : request.getAsJsonArray("payloadRequests")) {
            String type = wanted.getAsJsonObject().get("payloadType").getAsString();
            if (!List.of(types).contains(type)) {
                throw new Refused(400, "The right is not issued as " + type);
            }
            String content = account + "|" + rightId + "|" + type + "|" + System.currentTimeMillis();
            JsonObject payload = new JsonObject();
            payload.addProperty("payloadType", type);
            payload.addProperty("payload", Base64.getEncoder().encodeToString(
                    (content + "|" + mac(content)).getBytes(StandardCharsets.UTF_8)));
            payloads.add(payload);
        }
        JsonObject response = new JsonObject();
        response.addProperty("accessRightId", rightId.toString());
        response.add("payloads", payloads);
        reply(exchange, 200, response.toString());
    }

    /** The registered device named by the Authorization header, whose signature of body (when given) must hold. */
    private UUID device(HttpExchange exchange, byte[] body) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        UUID device;
        try {
            device = auth == null ? null : UUID.fromString(auth.replaceFirst("^Bearer ", ""));
        } catch (IllegalArgumentException e) {
            device = null;
        }
        if (device == null || !devices.containsKey(device)) {
            throw new Refused(401, "Unknown device");
        }
        if (body != null) {
            verify(exchange, devices.get(device), body);
        }
        return device;
    }

    private UUID account(UUID device, String accountId) {
        UUID account = UUID.fromString(accountId);
        if (!account.equals(accountOfDevice.get(device))) {
            throw new Refused(403, "The account is not this device's");
        }
        return account;
    }

    private static void verify(HttpExchange exchange, PublicKey key, byte[] body) {
        String signature = exchange.getRequestHeaders().getFirst("alle-device-signature");
        try {
            Signature verifier = Signature.getInstance("SHA256withECDSAinP1363Format");
            verifier.initVerify(key);
            verifier.update(body);
            if (signature != null && verifier.verify(Base64.getDecoder().decode(signature))) {
                return;
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // falls through to the refusal
        }
        throw new Refused(401, "Bad device signature");
    }

    private String mac(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(payloadKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String id(UUID id) {
        return "{\"id\":\"" + id + "\"}";
    }

    private static String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error.toString();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
