/*
 * Stand-in for the Braxos-style lift API (test/dev server, not the vendor's): the in-memory state,
 * seeded from stubs/braxosserver/seed.json. Locations (buildings) with their floors and car groups,
 * each group with its cars, the floors it serves and the beacons at its lift lobbies; users with the
 * floors each may travel to; verification PINs, access and refresh tokens; and every car call, with
 * the car that answered it. Cars move: a call sends the chosen car to the caller's floor and on to the
 * destination, so the next call sees where each car is and how long it is busy.
 */
package braxosserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class BraxosState {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    /** Travel time per floor and door time per stop, for the car that is sent. */
    static final long SECONDS_PER_FLOOR = 3;
    static final long SECONDS_PER_STOP = 8;
    /** Wrong PINs allowed before the PIN is spent. */
    static final int PIN_ATTEMPTS = 5;

    /** A refusal the API reports in error_api (http_status_code, http_body), or the host as status_code/error_msg. */
    public static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }

        public int code() {
            return code;
        }
    }

    public static final class Floor {
        final String id;
        final String marking;
        final int pos;
        final boolean lobby;

        Floor(JsonObject seed, int pos) {
            this.id = s(seed, "floorId");
            this.marking = s(seed, "floorMarking");
            this.pos = pos;
            this.lobby = seed.has("isLobby") && seed.get("isLobby").getAsBoolean();
        }
    }

    public static final class Car {
        final String name;
        Floor floor;
        long freeAt;

        Car(String name, Floor floor) {
            this.name = name;
            this.floor = floor;
        }

        public String name() {
            return name;
        }

        /** Where the car is, or will stop last when busy. */
        public String floorId() {
            return floor.id;
        }
    }

    public static final class Beacon {
        final int zone;
        final int id;
        final Floor floor;
        final Group group;

        Beacon(int major, int minor, Floor floor, Group group) {
            long combined = ((long) major << 16) | minor;
            this.zone = (int) (combined >> 30);
            this.id = (int) (combined & 0x3fffffff);
            this.floor = floor;
            this.group = group;
        }
    }

    public static final class Group {
        final Location location;
        final JsonObject seed;
        final String name;
        final List<Car> cars = new ArrayList<>();
        final Set<String> serves = new LinkedHashSet<>();
        final Set<String> autoLift = new LinkedHashSet<>();

        Group(Location location, JsonObject seed) {
            this.location = location;
            this.seed = seed;
            this.name = s(seed, "name");
            for (JsonElement c : seed.getAsJsonArray("cars")) {
                cars.add(new Car(s(c.getAsJsonObject(), "name"), location.floor(s(c.getAsJsonObject(), "floorId"))));
            }
            for (JsonElement f : seed.getAsJsonArray("serves")) serves.add(f.getAsString());
            if (seed.has("autoLiftFloors")) {
                for (JsonElement f : seed.getAsJsonArray("autoLiftFloors")) autoLift.add(f.getAsString());
            }
        }

        public List<Car> cars() {
            return Collections.unmodifiableList(cars);
        }
    }

    public static final class Location {
        final String id;
        final String name;
        final int dailyMaxCalls;
        final Set<String> hostBuildingIds = new LinkedHashSet<>();
        final Map<String, Floor> floors = new LinkedHashMap<>();
        final List<Group> groups = new ArrayList<>();

        Location(JsonObject seed) {
            this.id = s(seed, "buildingId");
            this.name = s(seed, "name");
            this.dailyMaxCalls = seed.get("dailyMaxCalls").getAsInt();
            for (JsonElement h : seed.getAsJsonArray("hostBuildingIds")) hostBuildingIds.add(h.getAsString());
            for (JsonElement f : seed.getAsJsonArray("floors")) {
                Floor floor = new Floor(f.getAsJsonObject(), floors.size());
                floors.put(floor.id, floor);
            }
            for (JsonElement g : seed.getAsJsonArray("carGroups")) groups.add(new Group(this, g.getAsJsonObject()));
        }

        Floor floor(String id) {
            Floor f = floors.get(id);
            if (f == null) throw new IllegalStateException("seed: no floor " + id + " in " + this.id);
            return f;
        }

        public List<Group> groups() {
            return Collections.unmodifiableList(groups);
        }
    }

    public static final class User {
        final String email;
        final String name;
        /** Location id -> the floors the user may travel to there. */
        final Map<String, Set<String>> floors = new LinkedHashMap<>();
        final Map<String, String> homeFloors = new LinkedHashMap<>();
        String pin;
        String pinLocation;
        long pinExpiresAt;
        int pinAttempts;

        User(JsonObject seed) {
            this.email = s(seed, "email").toLowerCase(Locale.ROOT);
            this.name = s(seed, "name");
            JsonObject f = seed.getAsJsonObject("floors");
            for (String loc : f.keySet()) {
                Set<String> set = new LinkedHashSet<>();
                for (JsonElement e : f.getAsJsonArray(loc)) set.add(e.getAsString());
                floors.put(loc, set);
            }
            JsonObject h = seed.has("homeFloors") ? seed.getAsJsonObject("homeFloors") : new JsonObject();
            for (String loc : h.keySet()) homeFloors.put(loc, h.get(loc).getAsString());
        }

        boolean mayUse(Location location) {
            Set<String> set = floors.get(location.id);
            return set != null && !set.isEmpty();
        }

        public String pin() {
            return pin;
        }
    }

    /** One answered car call. */
    public static final class Call {
        public final String user;
        public final String location;
        public final String group;
        public final String fromFloorId;
        public final String toFloorId;
        public final String car;
        public final long waitSeconds;
        public final boolean autoCall;
        public final Instant at;

        Call(String user, String location, String group, String from, String to, String car, long waitSeconds, boolean autoCall, Instant at) {
            this.user = user;
            this.location = location;
            this.group = group;
            this.fromFloorId = from;
            this.toFloorId = to;
            this.car = car;
            this.waitSeconds = waitSeconds;
            this.autoCall = autoCall;
            this.at = at;
        }
    }

    private static final class Token {
        final String email;
        final long expiresAt;

        Token(String email, long expiresAt) {
            this.email = email;
            this.expiresAt = expiresAt;
        }
    }

    final List<Location> locations = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Beacon> beacons = new ArrayList<>();
    final List<Call> calls = new ArrayList<>();
    private final Map<String, Token> accessTokens = new LinkedHashMap<>();
    private final Map<String, Token> refreshTokens = new LinkedHashMap<>();
    private final long accessMillis;
    private final long refreshMillis;
    private final long pinMillis;
    private long clockOffset;

    BraxosState(JsonObject seed) {
        accessMillis = seed.get("accessTokenMinutes").getAsLong() * 60_000L;
        refreshMillis = seed.get("refreshTokenDays").getAsLong() * 86_400_000L;
        pinMillis = seed.get("pinMinutes").getAsLong() * 60_000L;
        for (JsonElement l : seed.getAsJsonArray("locations")) {
            JsonObject ls = l.getAsJsonObject();
            Location location = new Location(ls);
            locations.add(location);
            JsonArray groups = ls.getAsJsonArray("carGroups");
            for (int i = 0; i < groups.size(); i++) {
                for (JsonElement b : groups.get(i).getAsJsonObject().getAsJsonArray("beacons")) {
                    JsonObject bs = b.getAsJsonObject();
                    beacons.add(new Beacon(bs.get("major").getAsInt(), bs.get("minor").getAsInt(),
                            location.floor(s(bs, "floorId")), location.groups.get(i)));
                }
            }
        }
        for (JsonElement u : seed.getAsJsonArray("users")) {
            User user = new User(u.getAsJsonObject());
            users.put(user.email, user);
        }
    }

    // ---- for tests ----

    /** The server's clock: now, moved on by advance(). */
    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the server's clock on (token and PIN expiry, cars finishing their trips, the daily call count). */
    public synchronized void advance(Duration d) {
        clockOffset += d.toMillis();
    }

    public synchronized User user(String email) {
        return users.get(email.toLowerCase(Locale.ROOT));
    }

    /** The PIN last "sent" to the user (also printed on stdout), or null. */
    public synchronized String pin(String email) {
        User u = user(email);
        return u == null ? null : u.pin;
    }

    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public synchronized List<Location> locations() {
        return Collections.unmodifiableList(locations);
    }

    /** Issues a token pair for a known user without the PIN step: {"refreshToken","accessToken"} as the app stores it. */
    public synchronized JsonObject issueTokens(String email) {
        User u = user(email);
        if (u == null) throw new IllegalArgumentException("unknown user " + email);
        return tokens(u);
    }

    // ---- host integration (the host backend's "integration" action, integration=Braxos) ----

    /**
     * requestUserVerification: the user must be on the lift system's list for the host building; a
     * six-digit PIN is then "sent" (stored, printed). Returns the data of the host's reply.
     */
    synchronized JsonObject requestUserVerification(String hostBuildingId, String email) {
        Location location = byHostBuilding(hostBuildingId);
        User u = email == null ? null : user(email);
        if (u == null || !u.mayUse(location)) {
            throw new Refusal(1312, "Your profile does not match the lift access records of " + location.name);
        }
        u.pin = String.format("%06d", RANDOM.nextInt(1_000_000));
        u.pinLocation = location.id;
        u.pinExpiresAt = now() + pinMillis;
        u.pinAttempts = 0;
        System.out.println("[braxos stand-in] verification PIN for " + u.email + ": " + u.pin);
        JsonObject out = new JsonObject();
        out.addProperty("sentTo", mask(u.email));
        out.addProperty("expiresInMinutes", pinMillis / 60_000L);
        return out;
    }

    /** validateCode: checks the PIN; on success {"user": {"refreshToken","accessToken"}}. */
    synchronized JsonObject validateCode(String hostBuildingId, String email, String code) {
        Location location = byHostBuilding(hostBuildingId);
        User u = email == null ? null : user(email);
        if (u == null || !u.mayUse(location)) {
            throw new Refusal(1312, "Your profile does not match the lift access records of " + location.name);
        }
        if (u.pin == null || !location.id.equals(u.pinLocation)) throw new Refusal(404, "No PIN was requested; ask for a new one");
        if (now() > u.pinExpiresAt) {
            u.pin = null;
            throw new Refusal(410, "The PIN has expired; ask for a new one");
        }
        if (code == null || !u.pin.equals(code.trim())) {
            if (++u.pinAttempts >= PIN_ATTEMPTS) {
                u.pin = null;
                throw new Refusal(429, "Too many wrong PINs; ask for a new one");
            }
            throw new Refusal(401, "The PIN is not correct (" + (PIN_ATTEMPTS - u.pinAttempts) + " attempts left)");
        }
        u.pin = null;
        JsonObject out = new JsonObject();
        out.add("user", tokens(u));
        return out;
    }

    private Location byHostBuilding(String hostBuildingId) {
        for (Location l : locations) {
            if (l.hostBuildingIds.contains(String.valueOf(hostBuildingId))) return l;
        }
        throw new Refusal(404, "This building has no lift access");
    }

    private static String mask(String email) {
        int at = email.indexOf('@');
        return at <= 1 ? email : email.charAt(0) + "***" + email.substring(at);
    }

    // ---- tokens ----

    private JsonObject tokens(User u) {
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, new Token(u.email, now() + accessMillis));
        refreshTokens.put(refresh, new Token(u.email, now() + refreshMillis));
        JsonObject out = new JsonObject();
        out.addProperty("refreshToken", refresh);
        out.addProperty("accessToken", access);
        return out;
    }

    /** tokenrefresh: a valid refresh token is spent for a new pair (rotation). */
    synchronized JsonObject refresh(String refreshToken) {
        Token t = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (t == null) throw new Refusal(400, "Invalid refresh token");
        refreshTokens.remove(refreshToken);
        if (now() > t.expiresAt) throw new Refusal(401, "Refresh token expired");
        User u = users.get(t.email);
        if (u == null) throw new Refusal(400, "Invalid refresh token");
        return tokens(u);
    }

    /** The user an "Authorization: Bearer" access token belongs to. */
    synchronized User authorize(String authorization) {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        Token t = accessTokens.get(token);
        if (t == null) throw new Refusal(401, "Invalid access token");
        if (now() > t.expiresAt) throw new Refusal(401, "Access token expired");
        return users.get(t.email);
    }

    // ---- locations ----

    Beacon beacon(int zone, int id) {
        for (Beacon b : beacons) {
            if (b.zone == zone && b.id == id) return b;
        }
        return null;
    }

    /** locations: the location of the beacon the app stands by, with that beacon's car group, as this user sees it. */
    synchronized JsonArray locations(User u, int zone, int id) {
        JsonArray data = new JsonArray();
        Beacon b = beacon(zone, id);
        if (b == null || !u.mayUse(b.group.location)) return data;
        Location l = b.group.location;
        JsonObject loc = new JsonObject();
        loc.addProperty("buildingId", l.id);
        loc.addProperty("name", l.name);
        loc.addProperty("dailyMaxCalls", String.valueOf(l.dailyMaxCalls));
        JsonArray groups = new JsonArray();
        groups.add(groupJson(u, b));
        loc.add("carGroups", groups);
        data.add(loc);
        return data;
    }

    /**
     * The beacon's car group: destinationFloors holds the floor the car comes to (the beacon's), sourceFloors
     * the floors the user may ride to from there; autoCall the user's home floor (else the first of those).
     */
    private JsonObject groupJson(User u, Beacon b) {
        Group g = b.group;
        JsonObject out = new JsonObject();
        out.addProperty("name", g.name);
        out.addProperty("lat", g.seed.get("lat").getAsFloat());
        out.addProperty("lng", g.seed.get("lng").getAsFloat());
        out.addProperty("callDistance", g.seed.get("callDistance").getAsInt());
        out.addProperty("kioskDistance", g.seed.get("kioskDistance").getAsInt());
        JsonArray here = new JsonArray();
        here.add(floorJson(g, b.floor, b.floor));
        JsonArray reachable = new JsonArray();
        Floor auto = null;
        for (Floor f : reachable(u, g, b.floor)) {
            reachable.add(floorJson(g, f, b.floor));
            if (auto == null || f.id.equals(u.homeFloors.get(g.location.id))) auto = f;
        }
        out.add("sourceFloors", reachable);
        out.add("destinationFloors", here);
        if (auto != null) {
            JsonObject autoCall = new JsonObject();
            autoCall.addProperty("autocallId", autoCallId(g, b.floor, auto));
            autoCall.addProperty("confirm", !auto.id.equals(u.homeFloors.get(g.location.id)));
            autoCall.add("destination", floorJson(g, auto, b.floor));
            out.add("autoCall", autoCall);
        }
        return out;
    }

    /** Floors of the group the user may ride to from this floor, bottom up. */
    private static List<Floor> reachable(User u, Group g, Floor from) {
        List<Floor> out = new ArrayList<>();
        Set<String> allowed = u.floors.getOrDefault(g.location.id, Collections.emptySet());
        for (Floor f : g.location.floors.values()) {
            if (f != from && g.serves.contains(f.id) && allowed.contains(f.id)) out.add(f);
        }
        return out;
    }

    private static String autoCallId(Group g, Floor from, Floor to) {
        return g.location.id + ":" + g.name + ":" + from.id + ">" + to.id;
    }

    /** A floor as the app reads it; srcCount/dstCount count today's calls from and to it. */
    private JsonObject floorJson(Group g, Floor f, Floor from) {
        int src = 0;
        int dst = 0;
        LocalDate today = today();
        for (Call c : calls) {
            if (!c.location.equals(g.location.id) || !LocalDate.ofInstant(c.at, ZoneOffset.UTC).equals(today)) continue;
            if (c.fromFloorId.equals(f.id)) src++;
            if (c.toFloorId.equals(f.id)) dst++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("direction", Integer.signum(f.pos - from.pos));
        out.addProperty("dstCount", dst);
        out.addProperty("floorId", f.id);
        out.addProperty("floorMarking", f.marking);
        out.addProperty("pos", f.pos);
        out.addProperty("srcCount", src);
        out.addProperty("isAutoLift", g.autoLift.contains(f.id));
        out.addProperty("isLobby", f.lobby);
        return out;
    }

    private LocalDate today() {
        return LocalDate.ofInstant(Instant.ofEpochMilli(now()), ZoneOffset.UTC);
    }

    // ---- car calls ----

    /**
     * car/call: from the beacon's floor to the destination (or the auto-call's destination when
     * destinationFloorId is blank), checked against the user's floors, the group's floors and the daily
     * limit; answered by the car that reaches the caller first, which is then busy for the trip.
     */
    synchronized String callCar(User u, int zone, int id, String destinationFloorId, String autocallId) {
        Beacon b = beacon(zone, id);
        if (b == null) throw new Refusal(404, "No lift lobby is known for this beacon");
        Group g = b.group;
        Location l = g.location;
        if (!u.mayUse(l)) throw new Refusal(403, "You have no lift access in " + l.name);
        boolean auto = false;
        String target = destinationFloorId;
        if ((target == null || target.isEmpty()) && autocallId != null && !autocallId.isEmpty()) {
            for (Floor f : reachable(u, g, b.floor)) {
                if (autoCallId(g, b.floor, f).equals(autocallId)) target = f.id;
            }
            auto = true;
        }
        Floor to = target == null ? null : l.floors.get(target);
        if (to == null) throw new Refusal(400, "Unknown destination floor");
        if (to == b.floor) throw new Refusal(400, "You are already on floor " + to.marking);
        if (!reachable(u, g, b.floor).contains(to)) {
            throw new Refusal(403, "Floor " + to.marking + " cannot be reached from here with your access");
        }
        long today = 0;
        for (Call c : calls) {
            if (c.user.equals(u.email) && c.location.equals(l.id) && LocalDate.ofInstant(c.at, ZoneOffset.UTC).equals(today())) today++;
        }
        if (today >= l.dailyMaxCalls) throw new Refusal(429, "You have made the " + l.dailyMaxCalls + " lift calls allowed today");

        long now = now();
        Car best = null;
        long bestWait = Long.MAX_VALUE;
        for (Car c : g.cars) {
            long wait = Math.max(0, c.freeAt - now) / 1000 + Math.abs(c.floor.pos - b.floor.pos) * SECONDS_PER_FLOOR;
            if (wait < bestWait) {
                best = c;
                bestWait = wait;
            }
        }
        if (best == null) throw new Refusal(503, "No car is in service");
        long trip = bestWait + Math.abs(b.floor.pos - to.pos) * SECONDS_PER_FLOOR + 2 * SECONDS_PER_STOP;
        best.freeAt = now + trip * 1000;
        best.floor = to;
        calls.add(new Call(u.email, l.id, g.name, b.floor.id, to.id, best.name, bestWait, auto, Instant.ofEpochMilli(now)));
        return best.name;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String newToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
