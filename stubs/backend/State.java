/*
 * Stand-in for the app's own backend: the in-memory state. The seed data file (seed.json) is read
 * once into a JSON tree; what the app books, orders, requests or cancels is kept in the lists here
 * and listed back from them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class State {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    final JsonObject d;
    final BackendServer server;
    private final AtomicInteger ids = new AtomicInteger(5000);
    final Map<String, Session> sessions = new HashMap<>();
    private Session last;

    // what the app stored, as the records it is listed back with
    public final List<JsonObject> spaceBookings = new ArrayList<>();
    public final List<JsonObject> eventBookings = new ArrayList<>();
    public final List<JsonObject> orders = new ArrayList<>();
    public final List<JsonObject> serviceRequests = new ArrayList<>();
    public final List<JsonObject> bayRequests = new ArrayList<>();
    public final List<JsonObject> invites = new ArrayList<>();
    public final List<JsonObject> subscriptions = new ArrayList<>();
    public final List<JsonObject> subscriptionPayments = new ArrayList<>();
    public final List<JsonObject> tsrs = new ArrayList<>();
    public final List<JsonObject> scanVisits = new ArrayList<>();
    public final List<JsonObject> uploads = new ArrayList<>();
    public final List<JsonObject> analytics = new ArrayList<>();
    public final List<JsonObject> emails = new ArrayList<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    public final List<JsonObject> doorOpenings = new ArrayList<>();
    public final List<JsonObject> comfyReports = new ArrayList<>();
    /** poll id -> answer id -> votes */
    final Map<String, Map<String, Integer>> pollVotes = new HashMap<>();
    /** poll id -> user session ids that answered or dismissed */
    final Map<String, List<String>> pollAnswered = new HashMap<>();
    /** csat id -> {rating, comment, dismissed_count, dismissed_at} per session */
    final Map<String, JsonObject> csat = new LinkedHashMap<>();
    final Map<String, Integer> offerTotals = new HashMap<>();
    final Map<String, Integer> readNews = new HashMap<>();

    State(JsonObject seed, BackendServer server) {
        this.d = seed;
        this.server = server;
    }

    int nextId() {
        return ids.incrementAndGet();
    }

    JsonArray list(String key) {
        JsonArray a = J.arr(d, key);
        if (!d.has(key)) d.add(key, a);
        return a;
    }

    JsonObject obj(String key) {
        JsonObject o = J.obj(d, key);
        return o == null ? new JsonObject() : o;
    }

    // ---- users ----

    /** The session for a token; an unknown token starts a session for the seed's default user. */
    Session session(String token) {
        if (token != null && sessions.containsKey(token)) return last = sessions.get(token);
        if (token == null && last != null) return last;
        String id = token != null ? token : "guest";
        Session s = newSession(id);
        sessions.put(id, s);
        return last = s;
    }

    private Session newSession(String id) {
        JsonObject user = obj("default_user");
        Session s = new Session(id, J.without(user, "building", "tenant"));
        s.buildingId = J.s(user, "building");
        s.tenantId = J.s(user, "tenant");
        s.emailValidated = true;
        return s;
    }

    /** Lets another token (the app_auth_key issued by getClientBuildings) reach the same session. */
    void alias(String token, Session s) {
        sessions.put(token, s);
    }

    /** The session a token names, for a test (null when unknown). */
    /** Offer id -> redemptions by every user (putOffer). */
    public Map<String, Integer> offerTotals() {
        return offerTotals;
    }

    public Session sessionFor(String token) {
        return sessions.get(token);
    }

    // ---- buildings ----

    JsonObject building(String id) {
        return J.find(list("buildings"), "id", id);
    }

    JsonObject building(Session s) {
        JsonObject b = building(s.buildingId);
        if (b == null) throw new BackendServer.Fail(401, "Please register to a building first");
        return b;
    }

    JsonObject tenant(JsonObject building, String tenantId) {
        return J.find(J.arr(building, "tenants"), "id", tenantId);
    }

    /** Seed items of one kind that the building offers: items without "buildings", or naming it. */
    JsonArray forBuilding(String key, String buildingId) {
        return J.filter(list(key), o -> {
            JsonArray only = J.arr(o, "buildings");
            if (only.size() == 0) return true;
            for (JsonElement e : only) {
                if (e.getAsString().equals(buildingId)) return true;
            }
            return false;
        });
    }

    JsonObject item(String key, String idKey, String id, Session s) {
        JsonObject o = J.find(forBuilding(key, s.buildingId), idKey, id);
        if (o == null) throw new BackendServer.Fail(404, "Not found: " + id);
        return o;
    }

    ZoneId zone(JsonObject building) {
        try {
            return ZoneId.of(J.s(building, "timezone", "UTC"));
        } catch (RuntimeException e) {
            return ZoneId.of("UTC");
        }
    }

    LocalDateTime now(Session s) {
        JsonObject b = building(s.buildingId);
        return LocalDateTime.now(b == null ? ZoneId.of("UTC") : zone(b));
    }

    LocalDate today(Session s) {
        return now(s).toLocalDate();
    }

    String stamp(Session s) {
        return now(s).format(STAMP);
    }

    String currency(Session s) {
        JsonObject b = building(s.buildingId);
        return J.s(b, "currency_symbol", "$");
    }

    /** Tax for an amount at the building's rate: {taxRate, taxName, taxComponent, taxInclusive, total}. */
    JsonObject tax(Session s, double amount) {
        JsonObject b = building(s);
        double rate = J.d(b, "taxrate", 0);
        boolean inclusive = J.b(b, "tax_inclusive");
        double component = inclusive ? amount - amount / (1 + rate / 100.0) : amount * rate / 100.0;
        component = J.round2(component);
        double total = J.round2(inclusive ? amount : amount + component);
        return J.o("taxRate", rate, "taxName", J.s(b, "taxname", "Tax"), "taxComponent", component,
                "taxInclusive", inclusive, "total", total);
    }

    /** Records an e-mail the server "sent". */
    void mail(String to, String subject, String body) {
        emails.add(J.o("to", to, "subject", subject, "body", body));
    }
}
