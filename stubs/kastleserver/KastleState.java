/*
 * Stand-in for the Kastle-style SDK's servers (test/dev server, not the vendor's): the in-memory
 * state, seeded from stubs/kastleserver/seed.json. Users (with card, keypad PIN, assigned readers,
 * preferences, favourite zones and default floors), their security tokens and temporary PINs,
 * buildings with floors and zones, readers, and everything the SDK reports (unlocks, entries and
 * exits, offline access, lock audits, heartbeats, health attestations ...), kept as events.
 * Seed keys starting with '_' are the server's own and are never sent.
 */
package kastleserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class KastleState {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    /** How long a temporary PIN stays usable. */
    static final long TEMP_PIN_LIFETIME_MS = 15 * 60 * 1000L;

    /** One cardholder as the server knows them, with what the SDK has set or registered. */
    public static final class User {
        final JsonObject seed;
        String token;
        String tempPin;
        long tempPinIssuedAt;
        boolean registered;
        boolean registeredWithoutPin;
        final JsonObject device = new JsonObject();
        String deviceRegistrationId;
        String pkoc;
        final Map<Integer, Integer> preferences = new TreeMap<>();
        final Set<Integer> favoriteZones = new LinkedHashSet<>();
        final Map<Integer, Integer> defaultFloors = new LinkedHashMap<>();
        final Set<Integer> insideBuildings = new LinkedHashSet<>();
        Boolean healthAttested;

        User(JsonObject seed) {
            this.seed = seed;
            JsonObject prefs = obj(seed, "_preferences");
            for (Map.Entry<String, JsonElement> e : prefs.entrySet()) preferences.put(Integer.parseInt(e.getKey()), e.getValue().getAsInt());
            for (JsonElement z : arr(seed, "_favoriteZones")) favoriteZones.add(z.getAsInt());
            for (Map.Entry<String, JsonElement> e : obj(seed, "_defaultFloors").entrySet()) defaultFloors.put(Integer.parseInt(e.getKey()), e.getValue().getAsInt());
        }

        public String email() {
            return s(seed, "EmailId");
        }

        public int instId() {
            return i(seed, "CardholderInstId", 0);
        }

        /** The security token the SDK holds (null before ValidateUser or registration without PIN). */
        public String token() {
            return token;
        }

        /** The temporary PIN last "sent" to this user (ValidateUser, GenerateTempPin), until it is used. */
        public String tempPin() {
            return tempPin;
        }

        public boolean registered() {
            return registered;
        }

        public boolean registeredWithoutPin() {
            return registeredWithoutPin;
        }

        /** What the device reported at registration and reader fetches (AppVersion, DeviceModel, PKOC ...). */
        public JsonObject device() {
            return device;
        }

        public String deviceRegistrationId() {
            return deviceRegistrationId;
        }

        public String pkoc() {
            return pkoc;
        }

        /** Preference id (1 sound, 3 vibrate, 4 distance, 5/6 office hours, 7 work days, 11 low power, 13 foreground) to value. */
        public Map<Integer, Integer> preferences() {
            return Collections.unmodifiableMap(preferences);
        }

        public Set<Integer> favoriteZones() {
            return Collections.unmodifiableSet(favoriteZones);
        }

        public Map<Integer, Integer> defaultFloors() {
            return Collections.unmodifiableMap(defaultFloors);
        }

        public Set<Integer> insideBuildings() {
            return Collections.unmodifiableSet(insideBuildings);
        }

        public Boolean healthAttested() {
            return healthAttested;
        }

        boolean enabled() {
            return seed.has("_enabled") && seed.get("_enabled").getAsBoolean();
        }

        JsonObject card() {
            return obj(seed, "_card");
        }

        String virtualCard() {
            return s(card(), "VirtualCard");
        }

        boolean hasReader(int readerId) {
            for (JsonElement r : arr(seed, "_readers")) if (r.getAsInt() == readerId) return true;
            return false;
        }

        boolean hasBuilding(int buildingId) {
            for (JsonElement b : arr(seed, "_buildings")) if (b.getAsInt() == buildingId) return true;
            return false;
        }
    }

    final JsonObject seed;
    final Map<Integer, JsonObject> enterprises = new LinkedHashMap<>();
    final Map<Integer, JsonObject> buildings = new LinkedHashMap<>();
    final Map<Integer, JsonObject> readers = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Integer> lockCounters = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();

    KastleState(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : arr(seed, "enterprises")) enterprises.put(i(e.getAsJsonObject(), "EnterpriseID", 0), e.getAsJsonObject());
        for (JsonElement e : arr(seed, "buildings")) buildings.put(i(e.getAsJsonObject(), "BuildingId", 0), e.getAsJsonObject());
        for (JsonElement e : arr(seed, "readers")) readers.put(i(e.getAsJsonObject(), "ReaderId", 0), e.getAsJsonObject());
        for (JsonElement e : arr(seed, "users")) {
            User u = new User(e.getAsJsonObject());
            users.put(u.email().toLowerCase(Locale.ROOT), u);
        }
    }

    // ---- for tests ----

    /** The user with this e-mail address (any case), or null. */
    public User user(String email) {
        return email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT));
    }

    /** The temporary PIN last sent to this user, or null. */
    public String tempPin(String email) {
        User u = user(email);
        return u == null ? null : u.tempPin;
    }

    /** Everything the SDK reported, in order; each event has "kind" (the API name), "user", "at" and the request's fields. */
    public List<JsonObject> events() {
        return Collections.unmodifiableList(events);
    }

    /** The events of one API, e.g. "UnlatchDoor", "RemoteUnlock", "BuildingEntryExit", "ReportOfflineAccess". */
    public List<JsonObject> events(String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : events) if (kind.equalsIgnoreCase(s(e, "kind"))) out.add(e);
        return out;
    }

    /** People in a building: the seeded base count plus users whose last entry/exit there was an entry. */
    public int occupancy(int buildingId) {
        JsonObject b = buildings.get(buildingId);
        int n = b == null ? 0 : i(b, "_occupancy", 0);
        for (User u : users.values()) if (u.insideBuildings.contains(buildingId)) n++;
        return n;
    }

    // ---- used by the handlers ----

    User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    User userByInstId(int instId) {
        for (User u : users.values()) if (u.instId() == instId) return u;
        return null;
    }

    User userByVirtualCard(String virtualCard) {
        String v = normalizeGuid(virtualCard);
        if (v == null) return null;
        for (User u : users.values()) if (v.equals(normalizeGuid(u.virtualCard()))) return u;
        return null;
    }

    JsonObject readerBySerial(String serial) {
        if (serial == null) return null;
        for (JsonObject r : readers.values()) if (serial.equalsIgnoreCase(s(r, "SerialNumber"))) return r;
        return null;
    }

    JsonObject enterpriseOf(User u) {
        return enterprises.get(i(u.seed, "EnterpriseID", 0));
    }

    boolean hasModule(User u, String moduleName) {
        JsonObject ent = enterpriseOf(u);
        for (JsonElement m : arr(ent, "_modules")) if (moduleName.equalsIgnoreCase(s(m.getAsJsonObject(), "ModuleName"))) return true;
        return false;
    }

    boolean residential(User u) {
        return (i(enterpriseOf(u), "EnterpriseFlag", 0) & 64) == 64;
    }

    JsonObject record(String kind, User u, JsonElement request) {
        JsonObject e = new JsonObject();
        e.addProperty("kind", kind);
        e.addProperty("user", u == null ? null : u.email());
        e.addProperty("at", System.currentTimeMillis());
        if (request != null && request.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : request.getAsJsonObject().entrySet()) e.add(en.getKey(), en.getValue());
        } else if (request != null && !request.isJsonNull()) {
            e.add("items", request);
        }
        events.add(e);
        return e;
    }

    String newTempPin(User u) {
        u.tempPin = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        u.tempPinIssuedAt = System.currentTimeMillis();
        // the stand-in's "e-mail": a person trying the app by hand reads the PIN here
        System.out.println("Kastle stand-in: temporary PIN for " + u.email() + " is " + u.tempPin);
        return u.tempPin;
    }

    static String newToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** HMAC-SHA256 of text under key, as lower-case hex cut to hexChars characters. */
    static String hmacHex(String key, String text, int hexChars) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((key == null ? "" : key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] d = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format(Locale.ROOT, "%02x", x));
            return sb.substring(0, Math.min(hexChars, sb.length()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String normalizeGuid(String guid) {
        return guid == null ? null : guid.replace("-", "").trim().toLowerCase(Locale.ROOT);
    }

    // ---- JSON helpers ----

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) v) a.add(el(o));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) o.add((String) kv[k], el(kv[k + 1]));
        return o;
    }

    /** The value under key, matched without regard to case (the SDK sends both "InstId" and "instId"). */
    static JsonElement get(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        if (e != null) return e;
        for (Map.Entry<String, JsonElement> en : o.entrySet()) if (en.getKey().equalsIgnoreCase(key)) return en.getValue();
        return null;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String key, int def) {
        String v = s(o, key);
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean b(JsonObject o, String key) {
        String v = s(o, key);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A copy without the server's own keys (those starting with '_'). */
    static JsonObject wire(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue().deepCopy());
        return c;
    }

    /** A copy holding only the named keys that o has. */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject c = new JsonObject();
        for (String k : keys) if (o.has(k)) c.add(k, o.get(k).deepCopy());
        return c;
    }
}
