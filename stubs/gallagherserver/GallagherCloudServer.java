/*
 * Stand-in for the credential cloud of the Gallagher-style SDK, for tests and local runs only. It
 * listens on 127.0.0.1 over plain HTTP (the SDK accepts http links; the real cloud pins its own
 * TLS key, which no stand-in can present) and keeps its state in memory:
 *   POST /admin/invitations {"facilityId","facilityName","secondFactor","smsCode"} -> {"code","href"}
 *   GET  /api/invitations/{code}                 the invitation (404 unknown, 410 used), or the
 *                                                SMS confirm link while an SMS code is pending
 *   POST /api/invitations/{code}/confirm?confirmationCode=N   200, 409 wrong code, 410 too many
 *   POST /api/invitations/{code}/register        checks the FIDO UAF registration (challenge,
 *                                                key data, self-signature) and issues the credential
 *   GET  /api/mobile_credentials/{id}/session    401 with a FIDO challenge, or the session links
 *                                                with a valid bearer token
 *   POST /api/mobile_credentials/{id}/authenticate  checks the FIDO assertion -> {"token"}
 *   GET  /api/mobile_credentials/{id}/updates    pending updates and the next link (404 once deleted)
 *   POST /api/mobile_credentials/{id}/notification_token, DELETE /api/mobile_credentials/{id}
 */
package gallagherserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GallagherCloudServer {
    /** appID = this 12-character prefix + the facility id; the SDK reads the facility from it. */
    static final String APP_ID_PREFIX = "facility-id:";
    static final int USER_VERIFY_NONE = 512;
    static final int USER_VERIFY_PASSCODE = 4;

    private static final class Invitation {
        final String code;
        final int facilityId;
        final String facilityName;
        final boolean secondFactor;
        final String smsCode;
        final String credentialId;
        final String challenge = randomId(32);
        boolean smsConfirmed;
        int smsAttempts;
        boolean used;

        Invitation(String code, int facilityId, String facilityName, boolean secondFactor, String smsCode) {
            this.code = code;
            this.facilityId = facilityId;
            this.facilityName = facilityName;
            this.secondFactor = secondFactor;
            this.smsCode = smsCode;
            this.smsConfirmed = smsCode == null;
            this.credentialId = Base64.getEncoder().encodeToString(randomBytes(16));
        }
    }

    private static final class Credential {
        final String id;
        final int facilityId;
        final Map<String, PublicKey> keys = new HashMap<>();
        final List<JsonObject> pendingUpdates = new ArrayList<>();
        String authChallenge;
        String notificationToken;
        int updateSequence;
        boolean deleted;

        Credential(String id, int facilityId) {
            this.id = id;
            this.facilityId = facilityId;
        }
    }

    private final HttpServer mServer;
    private final String mBase;
    private final Map<String, Invitation> mInvitations = new ConcurrentHashMap<>();
    private final Map<String, Credential> mCredentials = new ConcurrentHashMap<>();
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();

    private GallagherCloudServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Starts a server on the port (0 = any free port). */
    public static GallagherCloudServer start(int port) throws IOException {
        return new GallagherCloudServer(port);
    }

    public String baseUrl() {
        return mBase;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Creates an invitation and returns its URL (what the app's invitation link carries). */
    public String createInvitation(int facilityId, String facilityName, boolean secondFactor, String smsCode) {
        String code = randomId(8);
        mInvitations.put(code, new Invitation(code, facilityId, facilityName, secondFactor, smsCode));
        return mBase + "/api/invitations/" + code;
    }

    /** Queues a shared-site update for the credential's next sync. */
    public void shareCredential(String credentialId, int facilityId, String name) {
        JsonObject update = new JsonObject();
        update.addProperty("updateType", "addOrUpdate");
        update.addProperty("facilityId", facilityId);
        update.addProperty("name", name);
        JsonObject wrapper = new JsonObject();
        wrapper.add("sharedCredential", update);
        Credential credential = mCredentials.get(credentialId);
        if (credential != null) {
            synchronized (credential) {
                credential.pendingUpdates.add(wrapper);
            }
        }
    }

    public boolean isRegistered(String credentialId) {
        Credential credential = mCredentials.get(credentialId);
        return credential != null && !credential.deleted;
    }

    public String notificationToken(String credentialId) {
        Credential credential = mCredentials.get(credentialId);
        return credential == null ? null : credential.notificationToken;
    }

    public static void main(String[] args) throws IOException {
        GallagherCloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Credential cloud stand-in on " + server.baseUrl());
        if (args.length > 1) {
            System.out.println("Invitation: " + server.createInvitation(Integer.parseInt(args[1]), "Head office", true, null));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String[] parts = path.split("/");
            if ("POST".equals(method) && path.equals("/admin/invitations")) {
                JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                String href = createInvitation(in.get("facilityId").getAsInt(), in.get("facilityName").getAsString(),
                        in.has("secondFactor") && in.get("secondFactor").getAsBoolean(),
                        in.has("smsCode") ? in.get("smsCode").getAsString() : null);
                JsonObject out = new JsonObject();
                out.addProperty("code", href.substring(href.lastIndexOf('/') + 1));
                out.addProperty("href", href);
                send(exchange, 200, out);
            } else if (parts.length >= 4 && parts[1].equals("api") && parts[2].equals("invitations")) {
                handleInvitation(exchange, method, parts, query, body);
            } else if (parts.length >= 4 && parts[1].equals("api") && parts[2].equals("mobile_credentials")) {
                handleCredential(exchange, method, parts, body);
            } else {
                send(exchange, 404, null);
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            send(exchange, 400, error(e.toString()));
        }
    }

    private void handleInvitation(HttpExchange exchange, String method, String[] parts, Map<String, String> query, byte[] body)
            throws IOException, GeneralSecurityException {
        Invitation invitation = mInvitations.get(java.net.URLDecoder.decode(parts[3], "UTF-8"));
        if (invitation == null) {
            send(exchange, 404, null);
            return;
        }
        synchronized (invitation) {
            if (invitation.used) {
                send(exchange, 410, null);
                return;
            }
            String action = parts.length > 4 ? parts[4] : "";
            if ("GET".equals(method) && action.isEmpty()) {
                if (!invitation.smsConfirmed) {
                    JsonObject out = new JsonObject();
                    out.add("confirm", link(mBase + "/api/invitations/" + invitation.code + "/confirm"));
                    send(exchange, 200, out);
                } else {
                    send(exchange, 200, invitationJson(invitation));
                }
            } else if ("POST".equals(method) && action.equals("confirm")) {
                if (invitation.smsAttempts >= 3) {
                    send(exchange, 410, null);
                } else if (invitation.smsCode != null && invitation.smsCode.equals(query.get("confirmationCode"))) {
                    invitation.smsConfirmed = true;
                    send(exchange, 200, invitationJson(invitation));
                } else {
                    invitation.smsAttempts++;
                    send(exchange, 409, error("Incorrect confirmation code"));
                }
            } else if ("POST".equals(method) && action.equals("register")) {
                if (!invitation.smsConfirmed) {
                    send(exchange, 403, error("The invitation needs its SMS code"));
                    return;
                }
                JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                Credential credential = new Credential(invitation.credentialId, invitation.facilityId);
                for (JsonElement response : in.getAsJsonArray("credentials")) {
                    registerKey(credential, response.getAsJsonObject(), invitation.challenge,
                            APP_ID_PREFIX + invitation.facilityId);
                }
                if (credential.keys.isEmpty()) {
                    send(exchange, 400, error("No credentials"));
                    return;
                }
                invitation.used = true;
                mCredentials.put(credential.id, credential);
                JsonObject out = new JsonObject();
                out.add("session", link(credentialUrl(credential) + "/session"));
                out.add("extraData", new JsonObject());
                send(exchange, 200, out);
            } else {
                send(exchange, 405, null);
            }
        }
    }

    private void handleCredential(HttpExchange exchange, String method, String[] parts, byte[] body)
            throws IOException, GeneralSecurityException {
        String id = java.net.URLDecoder.decode(parts[3], "UTF-8");
        Credential credential = mCredentials.get(id);
        if (credential == null || credential.deleted) {
            send(exchange, 404, null);
            return;
        }
        String action = parts.length > 4 ? parts[4] : "";
        synchronized (credential) {
            if ("POST".equals(method) && action.equals("authenticate")) {
                JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject response = in.getAsJsonArray("authenticationResponse").get(0).getAsJsonObject();
                if (credential.authChallenge == null || !verifyAuthentication(credential, response, credential.authChallenge)) {
                    send(exchange, 403, error("Authentication failed"));
                    return;
                }
                credential.authChallenge = null;
                String token = randomId(24);
                mTokens.put(token, credential.id);
                JsonObject out = new JsonObject();
                out.addProperty("token", token);
                send(exchange, 200, out);
                return;
            }
            String bearer = exchange.getRequestHeaders().getFirst("Authorization");
            String tokenOwner = bearer != null && bearer.startsWith("Bearer ") ? mTokens.get(bearer.substring(7)) : null;
            if (!credential.id.equals(tokenOwner)) {
                credential.authChallenge = randomId(32);
                JsonObject out = new JsonObject();
                out.add("authenticate", link(credentialUrl(credential) + "/authenticate"));
                JsonArray requests = new JsonArray();
                requests.add(authenticationRequest(credential));
                out.add("authenticateRequests", requests);
                send(exchange, 401, out);
                return;
            }
            if ("GET".equals(method) && action.equals("session")) {
                JsonObject out = new JsonObject();
                out.add("self", link(credentialUrl(credential) + "/session"));
                out.add("updates", link(credentialUrl(credential) + "/updates"));
                out.add("notificationToken", link(credentialUrl(credential) + "/notification_token"));
                out.add("delete", link(credentialUrl(credential)));
                send(exchange, 200, out);
            } else if ("GET".equals(method) && action.equals("updates")) {
                JsonObject out = new JsonObject();
                JsonArray shared = new JsonArray();
                for (JsonObject update : credential.pendingUpdates) {
                    if (update.has("sharedCredential")) {
                        shared.add(update.get("sharedCredential"));
                    }
                }
                credential.pendingUpdates.clear();
                out.add("sharedCredentials", shared);
                credential.updateSequence++;
                out.add("next", link(credentialUrl(credential) + "/updates?after=" + credential.updateSequence));
                send(exchange, 200, out);
            } else if ("POST".equals(method) && action.equals("notification_token")) {
                JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                credential.notificationToken = in.has("token") ? in.get("token").getAsString() : in.toString();
                send(exchange, 204, null);
            } else if ("DELETE".equals(method) && action.isEmpty()) {
                credential.deleted = true;
                send(exchange, 204, null);
            } else {
                send(exchange, 405, null);
            }
        }
    }

    private JsonObject invitationJson(Invitation invitation) {
        JsonObject out = new JsonObject();
        String register = mBase + "/api/invitations/" + invitation.code + "/register";
        out.add("register", link(register));
        out.addProperty("credentialId", invitation.credentialId);
        out.addProperty("facilityId", invitation.facilityId);
        out.addProperty("facilityName", invitation.facilityName);
        JsonObject request = new JsonObject();
        request.add("header", header("Reg", APP_ID_PREFIX + invitation.facilityId));
        request.addProperty("challenge", invitation.challenge);
        request.addProperty("username", invitation.credentialId);
        JsonObject accepted = new JsonObject();
        accepted.addProperty("userVerification", invitation.secondFactor ? USER_VERIFY_PASSCODE : USER_VERIFY_NONE);
        request.add("policy", policy(accepted));
        JsonArray inner = new JsonArray();
        inner.add(request);
        JsonArray requests = new JsonArray();
        requests.add(inner);
        out.add("registrationRequests", requests);
        return out;
    }

    private JsonObject authenticationRequest(Credential credential) {
        JsonObject request = new JsonObject();
        request.add("header", header("Auth", APP_ID_PREFIX + credential.facilityId));
        request.addProperty("challenge", credential.authChallenge);
        JsonObject accepted = new JsonObject();
        JsonArray aaids = new JsonArray();
        aaids.add(credential.keys.keySet().iterator().next().split("/")[0]);
        accepted.add("aaid", aaids);
        request.add("policy", policy(accepted));
        return request;
    }

    /** Checks one UAF registration response and stores its key under "aaid/keyId". */
    private static void registerKey(Credential credential, JsonObject response, String challenge, String appId)
            throws GeneralSecurityException {
        byte[] fcParams = checkFinalChallenge(response, challenge, appId);
        byte[] assertion = Base64.getUrlDecoder().decode(
                response.getAsJsonArray("assertions").get(0).getAsJsonObject().get("assertion").getAsString());
        Tlv regAssertion = Tlv.parse(assertion, 0);
        Tlv krd = regAssertion.child(0x3e03);
        byte[] publicKeyBytes = krd.child(0x2e0c).value();
        PublicKey publicKey = ecPublicKey(publicKeyBytes);
        if (!Arrays.equals(krd.child(0x2e0a).value(), sha256(fcParams))) {
            throw new GeneralSecurityException("Final challenge does not match");
        }
        byte[] signature = regAssertion.child(0x3e08).child(0x2e06).value();
        if (!verify(publicKey, krd.encoded(), signature)) {
            throw new GeneralSecurityException("Registration signature does not verify");
        }
        String aaid = new String(krd.child(0x2e0b).value(), StandardCharsets.UTF_8);
        String keyId = new String(krd.child(0x2e09).value(), StandardCharsets.UTF_8);
        credential.keys.put(aaid + "/" + keyId, publicKey);
    }

    private static boolean verifyAuthentication(Credential credential, JsonObject response, String challenge)
            throws GeneralSecurityException {
        String appId = APP_ID_PREFIX + credential.facilityId;
        byte[] fcParams = checkFinalChallenge(response, challenge, appId);
        byte[] assertion = Base64.getUrlDecoder().decode(
                response.getAsJsonArray("assertions").get(0).getAsJsonObject().get("assertion").getAsString());
        Tlv authAssertion = Tlv.parse(assertion, 0);
        Tlv signedData = authAssertion.child(0x3e04);
        String aaid = new String(signedData.child(0x2e0b).value(), StandardCharsets.UTF_8);
        String keyId = new String(signedData.child(0x2e09).value(), StandardCharsets.UTF_8);
        PublicKey publicKey = credential.keys.get(aaid + "/" + keyId);
        return publicKey != null
                && Arrays.equals(signedData.child(0x2e0a).value(), sha256(fcParams))
                && verify(publicKey, signedData.encoded(), authAssertion.child(0x2e06).value());
    }

    /** The fcParams text must carry the issued challenge and the app id. */
    private static byte[] checkFinalChallenge(JsonObject response, String challenge, String appId) throws GeneralSecurityException {
        String fcParams = response.get("fcParams").getAsString();
        JsonObject finalChallenge = JsonParser.parseString(
                new String(Base64.getUrlDecoder().decode(fcParams), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!challenge.equals(finalChallenge.get("challenge").getAsString())
                || !appId.equals(finalChallenge.get("appID").getAsString())) {
            throw new GeneralSecurityException("Final challenge parameters do not match");
        }
        return fcParams.getBytes(StandardCharsets.UTF_8);
    }

    private static PublicKey ecPublicKey(byte[] raw) throws GeneralSecurityException {
        if (raw.length != 65 || raw[0] != 4) {
            throw new GeneralSecurityException("Expected an uncompressed P-256 point");
        }
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
        ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(raw, 1, 33)), new BigInteger(1, Arrays.copyOfRange(raw, 33, 65)));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, spec));
    }

    /** Raw r|s (64 bytes) signatures, as UAF authenticators send them. */
    private static boolean verify(PublicKey key, byte[] data, byte[] rawSignature) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withECDSAinP1363Format");
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(rawSignature);
    }

    private static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    /** UAF TLV: 2-byte tag, 2-byte length, little-endian; tags with bit 0x1000 hold children. */
    private static final class Tlv {
        final byte[] data;
        final int tag;
        final int start;
        final int valueStart;
        final int end;

        private Tlv(byte[] data, int start) throws GeneralSecurityException {
            if (start + 4 > data.length) {
                throw new GeneralSecurityException("Truncated TLV");
            }
            ByteBuffer buffer = ByteBuffer.wrap(data, start, 4).order(ByteOrder.LITTLE_ENDIAN);
            this.data = data;
            this.tag = buffer.getShort() & 0xffff;
            this.start = start;
            this.valueStart = start + 4;
            this.end = valueStart + (buffer.getShort() & 0xffff);
            if (end > data.length) {
                throw new GeneralSecurityException("Truncated TLV");
            }
        }

        static Tlv parse(byte[] data, int start) throws GeneralSecurityException {
            return new Tlv(data, start);
        }

        Tlv child(int childTag) throws GeneralSecurityException {
            int position = valueStart;
            while (position < end) {
                Tlv node = new Tlv(data, position);
                if (node.tag == childTag) {
                    return node;
                }
                position = node.end;
            }
            throw new GeneralSecurityException(String.format("Missing TLV tag 0x%04x", childTag));
        }

        byte[] value() {
            return Arrays.copyOfRange(data, valueStart, end);
        }

        byte[] encoded() {
            return Arrays.copyOfRange(data, start, end);
        }
    }

    private String credentialUrl(Credential credential) {
        try {
            return mBase + "/api/mobile_credentials/" + java.net.URLEncoder.encode(credential.id, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject header(String op, String appId) {
        JsonObject upv = new JsonObject();
        upv.addProperty("major", 1);
        upv.addProperty("minor", 0);
        JsonObject header = new JsonObject();
        header.add("upv", upv);
        header.addProperty("op", op);
        header.addProperty("appID", appId);
        return header;
    }

    private static JsonObject policy(JsonObject accepted) {
        JsonArray inner = new JsonArray();
        inner.add(accepted);
        JsonArray outer = new JsonArray();
        outer.add(inner);
        JsonObject policy = new JsonObject();
        policy.add("accepted", outer);
        return policy;
    }

    private static JsonObject link(String href) {
        JsonObject link = new JsonObject();
        link.addProperty("href", href);
        return link;
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("message", message);
        return out;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return out;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, status == 204 || bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0 && status != 204) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    private static String randomId(int length) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(length));
    }
}
