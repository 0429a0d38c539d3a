/*
 * Stand-in for the Gallagher-style credential cloud (test/dev server, not the vendor's): the
 * in-memory state, seeded from stubs/gallagherserver/seed.json. Facilities, invitations (with SMS
 * confirmation codes), mobile credentials with the FIDO UAF public keys their devices registered,
 * the device's end-to-end key and notification token, and each credential's log of updates
 * (shared sites, broadcast notifications, digital ids, site keys) that the device pages through.
 * Registration and authentication responses are checked with java.security: the final challenge
 * must carry the issued challenge and app id, and the authenticator's signature must verify with
 * the key sent at registration. Session tokens are HS256 JWTs signed by this server.
 */
package gallagherserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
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
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One in-memory object holds all the state: its clock is the system time plus an offset that
 * advance() adds to, so token expiry and registration times follow any test-set shift. The JWT key
 * is drawn at random for each instance, so tokens issued by one instance fail tokenValid on
 * another. Every credential's update log draws its sequence numbers from a single counter, so the
 * numbers one credential sees can skip values.
 */
public final class GallagherState {
    /** appID = this 12-character prefix + the facility id; the SDK reads the facility from it. */
    static final String APP_ID_PREFIX = "facility-id:";
    static final int USER_VERIFY_NONE = 512;
    static final int USER_VERIFY_PASSCODE = 4;
    static final SecureRandom RANDOM = new SecureRandom();

    public static final class Invitation {
        final String code;
        final int facilityId;
        final String facilityName;
        final boolean secondFactor;
        final String mobile;
        final String fixedSmsCode;
        final String credentialId = Base64.getEncoder().encodeToString(randomBytes(16));
        final String challenge = randomId(32);
        String smsCode;
        int smsSent;
        int smsAttempts;
        boolean smsConfirmed;
        boolean used;

        Invitation(String code, int facilityId, String facilityName, boolean secondFactor, String mobile, String smsCode) {
            this.code = code;
            this.facilityId = facilityId;
            this.facilityName = facilityName;
            this.secondFactor = secondFactor;
            this.mobile = mobile;
            this.fixedSmsCode = smsCode;
            this.smsConfirmed = mobile == null && smsCode == null;
        }

        public String code() {
            return code;
        }

        /** The SMS code last "sent" for this invitation, or null. */
        public String smsCode() {
            return smsCode;
        }

        public boolean used() {
            return used;
        }
    }

    public static final class Credential {
        final String id;
        final int facilityId;
        final String facilityName;
        final boolean secondFactor;
        final Instant registeredAt;
        final Map<String, PublicKey> keys = new LinkedHashMap<>();
        final Map<Integer, String> sharedSites = new LinkedHashMap<>();
        final List<JsonObject> log = new ArrayList<>();
        String facetId;
        /** Challenges handed out by session requests and not yet answered (the SDK may open several sessions at once). */
        final java.util.LinkedHashSet<String> authChallenges = new java.util.LinkedHashSet<>();
        String notificationToken;
        byte[] e2eKey;
        boolean deleted;
        boolean revoked;

        Credential(Invitation invitation, Instant at) {
            this.id = invitation.credentialId;
            this.facilityId = invitation.facilityId;
            this.facilityName = invitation.facilityName;
            this.secondFactor = invitation.secondFactor;
            this.registeredAt = at;
        }

        public String id() {
            return id;
        }

        public int facilityId() {
            return facilityId;
        }

        public boolean active() {
            return !deleted && !revoked;
        }

        public String notificationToken() {
            return notificationToken;
        }

        public byte[] e2eKey() {
            return e2eKey;
        }

        /** Facility id -> name of the sites shared with this credential. */
        public Map<Integer, String> sharedSites() {
            return sharedSites;
        }
    }

    /** A refused request: the HTTP status and message the SDK reads. */
    static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    final Map<Integer, String> facilities = new LinkedHashMap<>();
    final Map<String, Invitation> invitations = new LinkedHashMap<>();
    final Map<String, Credential> credentials = new LinkedHashMap<>();
    final long tokenMillis;
    final int pageSize;
    final int maxSmsAttempts;
    private final byte[] jwtKey = randomBytes(32);
    private int sequence;
    private long clockOffset;

    GallagherState(JsonObject seed) {
        tokenMillis = seed.get("sessionTokenMinutes").getAsLong() * 60_000L;
        pageSize = seed.get("updatesPageSize").getAsInt();
        maxSmsAttempts = seed.get("maxSmsAttempts").getAsInt();
        for (JsonElement f : seed.getAsJsonArray("facilities")) {
            facilities.put(f.getAsJsonObject().get("facilityId").getAsInt(), f.getAsJsonObject().get("name").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("invitations")) {
            JsonObject i = e.getAsJsonObject();
            invite(i.get("code").getAsString(), i.get("facilityId").getAsInt(), null,
                    i.has("secondFactor") && i.get("secondFactor").getAsBoolean(), str(i, "mobile"), str(i, "smsCode"));
        }
    }

    // ---- for tests ----

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the server's clock on (session tokens expire). */
    public synchronized void advance(Duration d) {
        clockOffset += d.toMillis();
    }

    public synchronized Invitation invitation(String code) {
        return invitations.get(code);
    }

    public synchronized Credential credential(String id) {
        return credentials.get(id);
    }

    /** The credentials registered (deleted and revoked ones too), in registration order. */
    public synchronized List<Credential> credentials() {
        return new ArrayList<>(credentials.values());
    }

    // ---- invitations ----

    synchronized Invitation invite(String code, int facilityId, String facilityName, boolean secondFactor, String mobile, String smsCode) {
        String name = facilityName != null ? facilityName : facilities.get(facilityId);
        if (name == null) throw new Refusal(400, "Unknown facility " + facilityId);
        facilities.putIfAbsent(facilityId, name);
        if (code == null) {
            do {
                code = randomId(8).replace('-', 'x').replace('_', 'y');
            } while (invitations.containsKey(code));
        }
        Invitation invitation = new Invitation(code, facilityId, name, secondFactor, mobile, smsCode);
        invitations.put(code, invitation);
        return invitation;
    }

    Invitation openInvitation(String code) {
        Invitation invitation = invitations.get(code);
        if (invitation == null) throw new Refusal(404, "Invitation not found");
        if (invitation.used) throw new Refusal(410, "Invitation already used");
        return invitation;
    }

    /** Reading an invitation that still needs its SMS code "sends" the code (once; printed on stdout). */
    void sendSmsIfNeeded(Invitation invitation) {
        if (invitation.smsConfirmed || invitation.smsCode != null) return;
        invitation.smsCode = invitation.fixedSmsCode != null ? invitation.fixedSmsCode
                : String.valueOf(100_000 + RANDOM.nextInt(900_000));
        invitation.smsSent++;
        System.out.println("[gallagher stand-in] SMS to " + invitation.mobile + " for invitation " + invitation.code
                + ": " + invitation.smsCode);
    }

    /** 409 for a wrong code; 410 once the attempts are used up. */
    void confirmSms(Invitation invitation, String code) {
        if (invitation.smsConfirmed) return;
        if (invitation.smsAttempts >= maxSmsAttempts) throw new Refusal(410, "Too many attempts");
        if (invitation.smsCode == null || !invitation.smsCode.equals(code)) {
            invitation.smsAttempts++;
            throw new Refusal(409, "Incorrect confirmation code");
        }
        invitation.smsConfirmed = true;
    }

    /**
     * Checks every UAF registration response of the register POST and issues the credential with the
     * keys they carry, and the device's e2e key.
     */
    Credential register(Invitation invitation, JsonObject body) throws GeneralSecurityException {
        Credential credential = new Credential(invitation, Instant.ofEpochMilli(now()));
        String appId = APP_ID_PREFIX + invitation.facilityId;
        for (JsonElement response : body.getAsJsonArray("credentials")) {
            registerKey(credential, response.getAsJsonObject(), invitation.challenge, appId);
        }
        if (credential.keys.isEmpty()) throw new Refusal(400, "No credentials");
        if (body.has("e2eKey") && !body.get("e2eKey").isJsonNull()) credential.e2eKey = Base64.getDecoder().decode(body.get("e2eKey").getAsString());
        invitation.used = true;
        credentials.put(credential.id, credential);
        return credential;
    }

    // ---- credentials and sessions ----

    /** The credential a path names; 404 once it is deleted or revoked. */
    Credential activeCredential(String id) {
        Credential credential = credentials.get(id);
        if (credential == null || !credential.active()) throw new Refusal(404, "Mobile credential not found");
        return credential;
    }

    String issueToken(Credential credential) {
        long now = now();
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", credential.id);
        payload.addProperty("fac", credential.facilityId);
        payload.addProperty("iat", now / 1000);
        payload.addProperty("exp", (now + tokenMillis) / 1000);
        String signingInput = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64(payload.toString().getBytes(StandardCharsets.UTF_8));
        return signingInput + "." + b64(hmac(signingInput));
    }

    /** True when the bearer token is a JWT this server signed for the credential and not expired. */
    boolean tokenValid(String authorization, Credential credential) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return false;
        String[] parts = authorization.substring(7).trim().split("\\.");
        if (parts.length != 3) return false;
        if (!MessageDigest.isEqual(hmac(parts[0] + "." + parts[1]), Base64.getUrlDecoder().decode(parts[2]))) return false;
        JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return credential.id.equals(payload.get("sub").getAsString()) && payload.get("exp").getAsLong() * 1000 > now();
    }

    /** A new authentication challenge for the credential's first key (the one its invitation asked for). */
    JsonObject authenticationRequest(Credential credential) {
        String challenge = randomId(32);
        credential.authChallenges.add(challenge);
        while (credential.authChallenges.size() > 8) credential.authChallenges.remove(credential.authChallenges.iterator().next());
        JsonObject request = new JsonObject();
        request.add("header", header("Auth", APP_ID_PREFIX + credential.facilityId));
        request.addProperty("challenge", challenge);
        JsonObject accepted = new JsonObject();
        JsonArray aaids = new JsonArray();
        aaids.add(credential.keys.keySet().iterator().next().split("/")[0]);
        accepted.add("aaid", aaids);
        request.add("policy", policy(accepted));
        return request;
    }

    boolean authenticate(Credential credential, JsonObject response) throws GeneralSecurityException {
        String challenge = str(JsonParser.parseString(new String(
                Base64.getUrlDecoder().decode(response.get("fcParams").getAsString()), StandardCharsets.UTF_8)).getAsJsonObject(), "challenge");
        if (challenge == null || !credential.authChallenges.remove(challenge)) return false;
        JsonObject finalChallenge = checkFinalChallenge(response, challenge, appId(credential));
        if (credential.facetId != null && finalChallenge.has("facetID")
                && !credential.facetId.equals(finalChallenge.get("facetID").getAsString())) {
            return false;
        }
        return signedBy(credential, response.get("fcParams").getAsString(), assertion(response));
    }

    /**
     * A door controller's check of a UAF authentication assertion (TLV) given at one of its
     * readers: signed, over these final challenge parameters, by a key the credential registered.
     */
    public synchronized boolean signedBy(Credential credential, String fcParams, byte[] assertion) throws GeneralSecurityException {
        Tlv authAssertion = Tlv.parse(assertion);
        Tlv signedData = authAssertion.child(0x3e04);
        String aaid = new String(signedData.child(0x2e0b).value(), StandardCharsets.UTF_8);
        String keyId = new String(signedData.child(0x2e09).value(), StandardCharsets.UTF_8);
        PublicKey publicKey = credential.keys.get(aaid + "/" + keyId);
        return publicKey != null
                && Arrays.equals(signedData.child(0x2e0a).value(), sha256(fcParams.getBytes(StandardCharsets.UTF_8)))
                && verify(publicKey, signedData.encoded(), authAssertion.child(0x2e06).value());
    }

    /** The app id a credential's keys were registered for. */
    public static String appId(Credential credential) {
        return APP_ID_PREFIX + credential.facilityId;
    }

    // ---- updates ----

    /** Appends an item to the credential's update log under its kind (sharedCredentials, broadcastNotifications, digitalIds, saltoKeys, siteE2eKeys). */
    synchronized void queueUpdate(String credentialId, String kind, JsonObject item) {
        Credential credential = credentials.get(credentialId);
        if (credential == null) throw new IllegalArgumentException("unknown credential " + credentialId);
        if (kind.equals("sharedCredentials")) {
            int facility = item.get("facilityId").getAsInt();
            if ("addOrUpdate".equals(str(item, "updateType"))) credential.sharedSites.put(facility, str(item, "name"));
            else credential.sharedSites.remove(facility);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("seq", ++sequence);
        entry.addProperty("kind", kind);
        entry.add("item", item);
        credential.log.add(entry);
    }

    /** One page of updates after the given sequence number; "next" resumes after the page's last entry. */
    JsonObject updates(Credential credential, long after, String updatesUrl) {
        JsonObject out = new JsonObject();
        long last = after;
        int count = 0;
        for (JsonObject entry : credential.log) {
            long seq = entry.get("seq").getAsLong();
            if (seq <= after) continue;
            if (count++ == pageSize) break;
            String kind = entry.get("kind").getAsString();
            if (!out.has(kind)) out.add(kind, new JsonArray());
            out.getAsJsonArray(kind).add(entry.get("item"));
            last = seq;
        }
        out.add("next", link(updatesUrl + "?after=" + last));
        return out;
    }

    // ---- FIDO UAF ----

    /** Checks one UAF registration response and stores its key under "aaid/keyId". */
    private static void registerKey(Credential credential, JsonObject response, String challenge, String appId)
            throws GeneralSecurityException {
        JsonObject finalChallenge = checkFinalChallenge(response, challenge, appId);
        if (finalChallenge.has("facetID")) credential.facetId = finalChallenge.get("facetID").getAsString();
        byte[] fcParams = response.get("fcParams").getAsString().getBytes(StandardCharsets.UTF_8);
        Tlv regAssertion = Tlv.parse(assertion(response));
        Tlv krd = regAssertion.child(0x3e03);
        PublicKey publicKey = ecPublicKey(krd.child(0x2e0c).value());
        if (!Arrays.equals(krd.child(0x2e0a).value(), sha256(fcParams))) {
            throw new GeneralSecurityException("Final challenge does not match");
        }
        if (!verify(publicKey, krd.encoded(), regAssertion.child(0x3e08).child(0x2e06).value())) {
            throw new GeneralSecurityException("Registration signature does not verify");
        }
        String aaid = new String(krd.child(0x2e0b).value(), StandardCharsets.UTF_8);
        String keyId = new String(krd.child(0x2e09).value(), StandardCharsets.UTF_8);
        credential.keys.put(aaid + "/" + keyId, publicKey);
    }

    private static byte[] assertion(JsonObject response) {
        return Base64.getUrlDecoder().decode(
                response.getAsJsonArray("assertions").get(0).getAsJsonObject().get("assertion").getAsString());
    }

    /** The fcParams text must carry the issued challenge and the app id. */
    private static JsonObject checkFinalChallenge(JsonObject response, String challenge, String appId) throws GeneralSecurityException {
        JsonObject finalChallenge = JsonParser.parseString(new String(
                Base64.getUrlDecoder().decode(response.get("fcParams").getAsString()), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!challenge.equals(str(finalChallenge, "challenge")) || !appId.equals(str(finalChallenge, "appID"))) {
            throw new GeneralSecurityException("Final challenge parameters do not match");
        }
        return finalChallenge;
    }

    private static PublicKey ecPublicKey(byte[] raw) throws GeneralSecurityException {
        if (raw.length != 65 || raw[0] != 4) throw new GeneralSecurityException("Expected an uncompressed P-256 point");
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

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** UAF TLV: 2-byte tag, 2-byte length, little-endian; tags with bit 0x1000 hold children. */
    static final class Tlv {
        final byte[] data;
        final int tag;
        final int start;
        final int valueStart;
        final int end;

        private Tlv(byte[] data, int start) throws GeneralSecurityException {
            if (start + 4 > data.length) throw new GeneralSecurityException("Truncated TLV");
            ByteBuffer buffer = ByteBuffer.wrap(data, start, 4).order(ByteOrder.LITTLE_ENDIAN);
            this.data = data;
            this.tag = buffer.getShort() & 0xffff;
            this.start = start;
            this.valueStart = start + 4;
            this.end = valueStart + (buffer.getShort() & 0xffff);
            if (end > data.length) throw new GeneralSecurityException("Truncated TLV");
        }

        static Tlv parse(byte[] data) throws GeneralSecurityException {
            return new Tlv(data, 0);
        }

        Tlv child(int childTag) throws GeneralSecurityException {
            Tlv node = find(childTag);
            if (node == null) throw new GeneralSecurityException(String.format("Missing TLV tag 0x%04x", childTag));
            return node;
        }

        /** The child with this tag, or null. */
        Tlv find(int childTag) throws GeneralSecurityException {
            for (int position = valueStart; position < end; ) {
                Tlv node = new Tlv(data, position);
                if (node.tag == childTag) return node;
                position = node.end;
            }
            return null;
        }

        byte[] value() {
            return Arrays.copyOfRange(data, valueStart, end);
        }

        byte[] encoded() {
            return Arrays.copyOfRange(data, start, end);
        }
    }

    // ---- JSON ----

    static JsonObject header(String op, String appId) {
        JsonObject upv = new JsonObject();
        upv.addProperty("major", 1);
        upv.addProperty("minor", 0);
        JsonObject header = new JsonObject();
        header.add("upv", upv);
        header.addProperty("op", op);
        header.addProperty("appID", appId);
        return header;
    }

    static JsonObject policy(JsonObject accepted) {
        JsonArray inner = new JsonArray();
        inner.add(accepted);
        JsonArray outer = new JsonArray();
        outer.add(inner);
        JsonObject policy = new JsonObject();
        policy.add("accepted", outer);
        return policy;
    }

    static JsonObject link(String href) {
        JsonObject link = new JsonObject();
        link.addProperty("href", href);
        return link;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    static String randomId(int length) {
        return b64(randomBytes(length));
    }

    static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
