/*
 * Stand-in for the Proxy-style SDK's servers and telemetry host (test/dev server, not the vendor's):
 * the endpoints, with the paths, verbs and wire names of the SDK's Retrofit interfaces (OAuth, Api,
 * AuxApi, LogsApi, receipts.ReceiptsApi) and of its own photo calls. Each works on ProxyState.
 */
package proxyserver;

import static proxyserver.ProxyState.arr;
import static proxyserver.ProxyState.hex;
import static proxyserver.ProxyState.iso;
import static proxyserver.ProxyState.list;
import static proxyserver.ProxyState.o;
import static proxyserver.ProxyState.obj;
import static proxyserver.ProxyState.str;
import static proxyserver.ProxyState.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;

import proxyserver.ProxyServer.Fail;
import proxyserver.ProxyServer.Reply;
import proxyserver.ProxyServer.Req;
import proxyserver.ProxyState.Card;
import proxyserver.ProxyState.Code;
import proxyserver.ProxyState.Fixture;
import proxyserver.ProxyState.Group;
import proxyserver.ProxyState.Org;
import proxyserver.ProxyState.Session;
import proxyserver.ProxyState.Stored;
import proxyserver.ProxyState.User;

final class ProxyHandlers {
    /** How long an e-mailed code stays usable, and how many wrong tries it takes. */
    static final long CODE_LIFETIME_MS = 10 * 60_000L;
    static final int CODE_ATTEMPTS = 5;
    /** How old a nonce read from a fixture may be. */
    static final long NONCE_MAX_AGE_MS = 60 * 60_000L;
    /** Unlock tokens: a new one every 5 minutes, each valid 10, three per batch. */
    static final long TOKEN_STEP_MS = 5 * 60_000L;
    static final long TOKEN_LIFE_MS = 10 * 60_000L;
    static final int TOKEN_BATCH = 3;
    static final long GRANT_LIFE_MS = 12 * 3_600_000L;

    private final ProxyServer server;

    private ProxyHandlers(ProxyServer server) {
        this.server = server;
    }

    private ProxyState st() {
        return server.state();
    }

    static void register(ProxyServer s) {
        ProxyHandlers h = new ProxyHandlers(s);
        // OAuth
        s.on("POST", "/v1/oauth2/authorize", false, h::authorize);
        s.on("POST", "/v1/oauth2/token", false, h::token);
        s.on("POST", "/v1/oauth2/revoke", false, h::revoke);
        s.on("POST", "/oauth2/authorize", false, h::authorize);
        s.on("POST", "/oauth2/token", false, h::token);
        s.on("POST", "/oauth2/revoke", false, h::revoke);
        // the user
        s.on("GET", "/v1/me", true, r -> Reply.ok(h.me(r.session.user)));
        s.on("PATCH", "/v1/me", true, h::updateMe);
        s.on("PATCH", "/v1/me/sessions/current", true, h::publicKey);
        s.on("POST", "/v1/me/notify", true, h::notifyMe);
        s.on("GET", "/v1/me/photo", true, r -> h.photo(r.session.user.photo));
        s.on("PUT", "/v1/me/photo", true, h::putMyPhoto);
        s.on("POST", "/v1/me/photo", true, h::putMyPhoto);
        // presences and tokens
        s.on("POST", "/v1/presence", true, h::selfPresence);
        s.on("POST", "/v1/presence/{id}", true, h::resolvePresence);
        s.on("POST", "/v1/presence/{id}/token", true, h::tokens);
        s.on("POST", "/v1/health/{id}", true, h::postHealth);
        // fixtures
        s.on("GET", "/v1/fixtures/{id}", true, h::getFixture);
        s.on("PATCH", "/v1/fixtures/{id}", true, h::patchFixture);
        s.on("DELETE", "/v1/fixtures/{id}", true, h::deleteFixture);
        s.on("POST", "/v1/orgs/{orgId}/fixtures", true, h::createFixture);
        // timeline
        s.on("GET", "/v1/events", true, h::timeline);
        s.on("POST", "/v1/events", true, h::postEvent);
        // orgs and groups
        s.on("GET", "/v1/orgs", true, h::orgs);
        s.on("POST", "/v1/orgs", true, h::createOrg);
        s.on("PATCH", "/v1/orgs/{orgId}", true, h::renameOrg);
        s.on("GET", "/v1/orgs/{orgId}/members", true, h::orgMembers);
        s.on("PUT", "/v1/orgs/{orgId}/members/{userId}", true, h::addOrgMember);
        s.on("DELETE", "/v1/orgs/{orgId}/members/{userId}", true, h::removeOrgMember);
        s.on("POST", "/v1/orgs/{orgId}/prefetch", true, h::prefetch);
        s.on("GET", "/v1/orgs/{orgId}/photo", true, r -> h.photo(h.org(r, false).photo));
        s.on("PUT", "/v1/orgs/{orgId}/photo", true, h::putOrgPhoto);
        s.on("POST", "/v1/orgs/{orgId}/photo", true, h::putOrgPhoto);
        s.on("GET", "/v1/groups", true, h::groups);
        s.on("GET", "/v1/groups/{groupId}/members", true, h::groupMembers);
        s.on("PUT", "/v1/groups/{groupId}/members/{userId}", true, h::addGroupMember);
        s.on("DELETE", "/v1/groups/{groupId}/members/{userId}", true, h::removeGroupMember);
        // aux: health and identity cards
        s.on("GET", "/health/self-report-questions", true, r -> Reply.ok(obj(h.st().seed, "survey")));
        s.on("POST", "/health/exposure/reports/self", true, r -> h.store(h.st().selfReports, r));
        s.on("PUT", "/health/exposure/reports/documents", true, r -> h.store(h.st().documents, r));
        s.on("GET", "/health/incidents/color-test", true, r -> Reply.ok(h.incident(r)));
        s.on("GET", "/health/incidents/color-pdf", true, h::incidentPdf);
        s.on("GET", "/identity/me/cards", true, h::cards);
        s.on("GET", "/identity/cards/{id}", true, r -> Reply.ok(card(h.ownCard(r))));
        s.on("POST", "/identity/cards/{id}/accept", true, r -> h.answerOffer(r, "active"));
        s.on("POST", "/identity/cards/{id}/reject", true, r -> h.answerOffer(r, "rejected"));
        // logs, telemetry, photos
        s.on("POST", "/utils/logs", true, h::logs);
        s.on("POST", "/telemetry/v1/events", true, h::receipt);
        s.on("GET", "/photos/**", false, h::photoFile);
    }

    static Fail fail(int status, String error, String description) {
        return new Fail(Reply.error(status, error, description, null));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- OAuth ----

    private void client(String clientId) {
        if (clientId == null || !st().clients.contains(clientId)) throw new Fail(Reply.error(401, "invalid_client", "Unknown client_id.", null));
    }

    private Reply authorize(Req r) {
        Map<String, String> f = r.form();
        client(f.get("client_id"));
        if (!"code".equals(f.get("response_type"))) throw fail(400, "unsupported_response_type", "Only response_type=code is supported.");
        String email = f.get("username") == null ? "" : f.get("username").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(400, "invalid_request", "A valid e-mail address is required.");
        User u = st().user(email);
        if (u == null) {
            // an address seen for the first time signs up by proving it reads its mail
            u = new User(st().newId("usr"), email.toLowerCase(Locale.ROOT), email.substring(0, email.indexOf('@')));
            st().users.put(u.id, u);
        }
        st().codes.removeIf(c -> c.email.equalsIgnoreCase(email));
        String pin = String.format("%04d", ProxyState.RANDOM.nextInt(10_000));
        String link = ProxyState.randomHex(16);
        st().codes.add(new Code(u.email, f.get("client_id"), pin, link, System.currentTimeMillis() + CODE_LIFETIME_MS));
        System.out.println("[proxy stand-in] verification for " + u.email + ": link code " + link + ", code " + pin);
        return Reply.empty();
    }

    private Reply token(Req r) {
        Map<String, String> f = r.form();
        String grant = r.query.getOrDefault("grant_type", f.get("grant_type"));
        client(f.get("client_id"));
        long lifetime = -1;
        try {
            if (!blank(f.get("expires_in"))) lifetime = Long.parseLong(f.get("expires_in").trim());
        } catch (NumberFormatException e) {
            throw fail(400, "invalid_request", "expires_in must be a number of seconds.");
        }
        Session s;
        if ("code".equals(grant)) {
            String code = f.get("code");
            if (blank(code)) throw fail(400, "invalid_request", "The code is missing.");
            Code c = findCode(f.get("username"), code.trim());
            if (!c.clientId.equals(f.get("client_id"))) throw fail(400, "invalid_grant", "The code was issued to another client.");
            st().codes.remove(c);
            s = new Session(st().user(c.email), f.get("client_id"), f.get("device"));
            st().sessions.add(s);
        } else if ("refresh_token".equals(grant)) {
            s = st().sessionByRefreshToken(f.get("refresh_token"));
            if (s == null) {
                throw new Fail(Reply.error(400, "invalid_grant", "The refresh token is unknown or revoked.", "invalid_grant/invalid_refresh_token"));
            }
            if (!s.clientId.equals(f.get("client_id"))) throw new Fail(Reply.error(401, "invalid_client", "The refresh token belongs to another client.", null));
        } else {
            throw fail(400, "unsupported_grant_type", "grant_type must be code or refresh_token.");
        }
        if (!blank(f.get("device_push_token"))) s.pushToken = f.get("device_push_token");
        st().issue(s, lifetime);
        User u = s.user;
        return Reply.ok(o("access_token", s.accessToken, "token_type", "Bearer", "refresh_token", s.refreshToken,
                "expires_in", (s.expiresAt - System.currentTimeMillis() + 999) / 1000,
                "user", o("id", u.id, "email", u.email, "name", u.name, "picture", u.photoUrl)));
    }

    /** The code the user typed or the link code, checked against the address when one is given; wrong tries count. */
    private Code findCode(String username, String code) {
        long now = System.currentTimeMillis();
        Code found = null;
        if (blank(username)) {
            // the link code alone, or a typed code that only one pending e-mail carries
            int matches = 0;
            for (Code c : st().codes) {
                if (c.link.equals(code) || c.pin.equals(code)) {
                    found = c;
                    matches++;
                }
            }
            if (matches > 1) found = null;
        } else {
            for (Code c : st().codes) {
                if (c.email.equalsIgnoreCase(username.trim())) {
                    if (c.pin.equals(code) || c.link.equals(code)) {
                        found = c;
                    } else if (++c.attempts >= CODE_ATTEMPTS) {
                        st().codes.remove(c);
                    }
                    break;
                }
            }
        }
        if (found == null || found.expiresAt < now) {
            if (found != null) st().codes.remove(found);
            throw fail(400, "invalid_grant", "The code is wrong or has expired.");
        }
        return found;
    }

    private Reply revoke(Req r) {
        String token = r.form().get("token");
        if (blank(token)) throw fail(400, "invalid_request", "The token is missing.");
        for (Session s : st().sessions) {
            if (token.equals(s.refreshToken) || token.equals(s.accessToken)) s.revoked = true;
        }
        // RFC 7009: an unknown token is answered the same way
        return Reply.empty();
    }

    // ---- the user ----

    private JsonObject me(User u) {
        List<JsonObject> owner = new ArrayList<>();
        List<JsonObject> member = new ArrayList<>();
        for (Org org : st().orgs.values()) {
            String role = org.roles.get(u.id);
            if (role != null) ("member".equals(role) ? member : owner).add(orgJson(org, u.id));
        }
        return o("id", u.id, "email", u.email, "name", named(u.name), "picture", u.photoUrl,
                "ownerOfOrg", owner, "memberOfOrg", member);
    }

    private Reply updateMe(Req r) {
        String name = str(r.json(), "name");
        if (blank(name)) throw fail(400, "invalid_request", "A name is required.");
        r.session.user.name = name.trim();
        return Reply.ok(me(r.session.user));
    }

    private static byte[] publicKeyOf(String hexKey) {
        byte[] k = hex(hexKey);
        if (k == null || k.length != 32) throw fail(400, "invalid_request", "publicKey must be a 32-byte Ed25519 key in hex.");
        return k;
    }

    private Reply publicKey(Req r) {
        String key = str(r.json(), "publicKey");
        publicKeyOf(key);
        r.session.publicKey = key.toLowerCase(Locale.ROOT);
        return Reply.empty();
    }

    private Reply notifyMe(Req r) {
        JsonObject b = r.json();
        String title = blank(str(b, "title")) ? "Test notification" : str(b, "title");
        String body = blank(str(b, "message")) ? "Notifications reach this device." : str(b, "message");
        Map<String, String> data = new LinkedHashMap<>();
        data.put("alert", o("title", title, "body", body).toString());
        st().push(r.session.user.id, data);
        return Reply.empty();
    }

    private Reply photo(byte[] photo) {
        if (photo == null) throw fail(404, "not_found", "No photo.");
        return new Reply(200, "image/jpeg", photo);
    }

    /** Stores an uploaded photo and answers 303 with its address, as the SDK expects. */
    private Reply storePhoto(Req r, String name) {
        if (r.body.length == 0) throw fail(400, "invalid_request", "The photo is empty.");
        String file = name + "-" + (st().nextId++) + ".jpg";
        st().photos.put(file, r.body);
        return new Reply(303, null, new byte[0]).header("Location", r.base() + "photos/" + file);
    }

    private Reply putMyPhoto(Req r) {
        Reply reply = storePhoto(r, "u-" + r.session.user.id);
        r.session.user.photo = r.body;
        r.session.user.photoUrl = reply.headers.get("Location");
        for (Card c : st().cards.values()) if (c.userId.equals(r.session.user.id)) c.photo = r.session.user.photoUrl;
        return reply;
    }

    private Reply putOrgPhoto(Req r) {
        Org org = org(r, true);
        Reply reply = storePhoto(r, "o-" + org.id);
        org.photo = r.body;
        return reply;
    }

    private Reply photoFile(Req r) {
        String name = r.params.get("rest");
        if (name.equals(".default/coral")) return new Reply(200, "image/png", solidPng(0xff7f50));
        byte[] b = st().photos.get(name);
        if (b == null) throw fail(404, "not_found", "No such photo.");
        return new Reply(200, "image/jpeg", b);
    }

    // ---- presences and tokens ----

    /** The self presence: the roaming id in force now and the next two, which follow it back to back. */
    private Reply selfPresence(Req r) {
        String userId = r.session.user.id;
        Object[] now = st().currentRoaming(userId);
        long from = (long) now[1];
        JsonArray next = new JsonArray();
        for (int i = 0; i < 2; i++) {
            Object[] n = st().roamingFrom(userId, from);
            next.add(o("id", n[0], "createdAt", iso(System.currentTimeMillis()), "expiresAt", iso((long) n[1])));
            from = (long) n[1];
        }
        return Reply.ok(o("id", now[0], "createdAt", iso(System.currentTimeMillis()), "expiresAt", iso((long) now[1]),
                "target", o("id", userId, "name", named(r.session.user.name)), "next", next));
    }

    private static void checkNonce(JsonObject b) {
        byte[] nonce = hex(str(b, "nonce"));
        if (nonce == null || nonce.length < 4) throw fail(400, "invalid_nonce", "A nonce read from the fixture (hex, 4 bytes or more) is required.");
        long at = time(b, "nonceCreatedAt");
        long age = System.currentTimeMillis() - at;
        if (at < 0 || age > NONCE_MAX_AGE_MS || age < -60_000) throw fail(400, "invalid_nonce", "The nonce has no read time or is too old.");
    }

    private Fixture byPresence(String presenceId) {
        Fixture f = st().fixtureByPresenceId(presenceId);
        if (f == null) f = st().fixtures.get(presenceId);
        if (f == null) throw fail(404, "not_found", "No fixture has presence id " + presenceId + ".");
        return f;
    }

    private Reply resolvePresence(Req r) {
        Fixture f = byPresence(r.params.get("id"));
        JsonObject b = r.json();
        checkNonce(b);
        String userId = r.session.user.id;
        if (!blank(str(b, "publicKey"))) r.session.publicKey = str(b, "publicKey").toLowerCase(Locale.ROOT);
        if (f.orgId == null) {
            boolean admin = false;
            for (Org org : st().orgs.values()) admin |= st().isAdmin(org.id, userId);
            if (!admin) throw fail(404, "not_found", "This fixture is not provisioned.");
            long now = System.currentTimeMillis();
            return Reply.ok(o("id", f.presenceId, "createdAt", iso(now), "expiresAt", iso(now + TOKEN_LIFE_MS),
                    "admin", true, "owner", false, "unprovisioned", true,
                    "target", o("id", f.id, "name", named(f.hardwareName)), "status", o("hardwareName", f.hardwareName),
                    "commands", list(List.of(command(f, userId, "read-health", null, false)))));
        }
        if (!st().mayUnlock(f, userId)) throw fail(403, "forbidden", "You have no access to this fixture.");
        boolean legacy = !b.has("legacyTokens") || b.get("legacyTokens").getAsBoolean();
        if ("DISCOVER".equals(str(b, "reason"))) addEvent(userId, "range-enter", f, null);
        return Reply.ok(presence(f, r.session, legacy));
    }

    /** A fixture's presence for the user: commands with tokens (legacy) or grants the phone signs. */
    private JsonObject presence(Fixture f, Session s, boolean legacy) {
        String userId = s.user.id;
        long now = System.currentTimeMillis();
        boolean admin = st().isAdmin(f.orgId, userId);
        JsonObject settings = f.settings.get(userId);
        JsonObject auto = obj(settings, "unlock-auto");
        boolean autoOff = auto.has("disabled") && auto.get("disabled").getAsBoolean();
        JsonArray commands = new JsonArray();
        long expires;
        JsonObject p = o("id", f.presenceId, "createdAt", iso(now), "admin", admin, "owner", "owner".equals(st().role(f.orgId, userId)),
                "unprovisioned", false, "target", target(f, userId), "status", o("hardwareName", f.hardwareName));
        if (legacy) {
            commands.add(command(f, userId, "unlock", null, true));
            if (!autoOff) commands.add(command(f, userId, "unlock-auto", null, true));
            expires = now + TOKEN_STEP_MS * (TOKEN_BATCH - 1) + TOKEN_LIFE_MS - 60_000;
        } else {
            byte[] key = publicKeyOf(s.publicKey);
            long nbf = now - 60_000;
            expires = now + GRANT_LIFE_MS;
            JsonArray caps = new JsonArray();
            caps.add(o("type", "unlock", "permission", "allow"));
            caps.add(o("type", "unlock-auto", "permission", autoOff ? "disable" : "allow",
                    "restrictions", auto.has("rssiThreshold") ? "rssi>=" + auto.get("rssiThreshold").getAsInt() : null));
            List<String> tags = new ArrayList<>();
            tags.add(f.orgId);
            tags.addAll(f.groups);
            JsonArray grants = new JsonArray();
            grants.add(o("id", "gr-" + (st().nextId++), "iat", iso(now), "nbf", iso(nbf), "exp", iso(expires),
                    "tok", st().grantToken(f, userId, nbf, expires, key), "publicKey", s.publicKey, "tags", tags, "capabilities", caps));
            p.add("grants", grants);
        }
        if (admin) for (String c : ProxyState.ADMIN_COMMANDS) commands.add(command(f, userId, c, null, false));
        // Reading a fixture's health (model, versions) needs no token; admins may ask for it.
        if (admin) commands.add(command(f, userId, "read-health", null, false));
        if (legacy || admin) p.add("commands", commands);
        p.addProperty("expiresAt", iso(expires));
        return p;
    }

    private JsonObject target(Fixture f, String userId) {
        Card card = st().accessCard(userId, f.orgId);
        return o("id", f.id, "name", named(f.name), "orgId", f.orgId, "cardId", card == null ? null : card.id);
    }

    /** A command with tokens: unlock commands get a batch and a cursor for more, others one token. */
    private JsonObject command(Fixture f, String userId, String id, byte[] payload, boolean unlock) {
        long now = System.currentTimeMillis();
        JsonObject c = o("id", id, "type", id, "permission", "allow", "tokenChainId", f.id + ":" + id);
        JsonArray tokens = new JsonArray();
        if (unlock) {
            String cursor = "cur_" + ProxyState.randomHex(12);
            st().cursors.put(cursor, new String[] {userId, f.id, id});
            c.addProperty("tokenStrategy", "cursor");
            c.addProperty("tokenCursor", cursor);
            c.addProperty("trigger", "unlock-auto".equals(id) ? "range" : "user");
            tokens = batch(f, userId, id);
        } else {
            c.addProperty("tokenStrategy", "single");
            tokens.add(st().commandToken(f, userId, id, now - 60_000, now + TOKEN_LIFE_MS, payload));
        }
        c.add("tokens", tokens);
        return c;
    }

    private JsonArray batch(Fixture f, String userId, String commandId) {
        JsonArray tokens = new JsonArray();
        long start = System.currentTimeMillis() - 60_000;
        for (int i = 0; i < TOKEN_BATCH; i++) {
            long nbf = start + i * TOKEN_STEP_MS;
            tokens.add(st().commandToken(f, userId, commandId, nbf, nbf + TOKEN_LIFE_MS, null));
        }
        return tokens;
    }

    private Reply tokens(Req r) {
        Fixture f = byPresence(r.params.get("id"));
        String[] cur = st().cursors.get(str(r.json(), "cursor"));
        if (cur == null || !cur[0].equals(r.session.user.id) || !cur[1].equals(f.id)) {
            throw fail(400, "invalid_cursor", "The token cursor is unknown or belongs to another presence.");
        }
        if (!st().mayUnlock(f, cur[0])) throw fail(403, "forbidden", "You have no access to this fixture any more.");
        return Reply.ok(o("items", batch(f, cur[0], cur[2])));
    }

    private Reply postHealth(Req r) {
        Fixture f = byPresence(r.params.get("id"));
        JsonObject b = r.json();
        checkNonce(b);
        String userId = r.session.user.id;
        byte[] health = hex(str(b, "health"));
        JsonObject report = o("fixtureId", f.id, "bleName", str(b, "bleName"), "model", str(b, "model"), "health", str(b, "health"),
                "fw", str(b, "fw"), "hw", str(b, "hw"), "sw", str(b, "sw"), "readAt", iso(System.currentTimeMillis()),
                "healthy", health != null && health.length > 1 ? (health[1] & 1) != 0 : null);
        f.lastHealth = report;
        if (!blank(str(b, "fw"))) f.fw = str(b, "fw");
        if (!blank(str(b, "sw"))) f.sw = str(b, "sw");
        if (!blank(str(b, "hw"))) f.hw = str(b, "hw");
        st().healthReports.add(new Stored(userId, report));
        JsonObject reply = o("commands", new JsonArray());
        JsonObject latest = obj(obj(st().seed, "latest"), f.model);
        JsonArray updates = new JsonArray();
        boolean admin = f.orgId != null && st().isAdmin(f.orgId, userId);
        if (newer(str(latest, "fw"), f.fw)) updates.add(command(f, userId, "update-fw", utf8(str(latest, "fw")), false));
        if (newer(str(latest, "sw"), f.sw)) updates.add(command(f, userId, "update-sw", utf8(str(latest, "sw")), false));
        if (updates.size() > 0) reply.add("updateAvailable", o("url", str(latest, "url"), "commands", admin ? updates : new JsonArray()));
        return Reply.ok(reply);
    }

    /** Whether version a (dotted numbers) is above b. */
    static boolean newer(String a, String b) {
        if (blank(a)) return false;
        if (blank(b)) return true;
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0;
            int q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] utf8(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    // ---- fixtures ----

    private Fixture fixture(Req r, boolean admin) {
        Fixture f = st().fixtures.get(r.params.get("id"));
        if (f == null) f = st().fixtureByPresenceId(r.params.get("id"));
        if (f == null || f.orgId == null) throw fail(404, "not_found", "No such fixture.");
        String userId = r.session.user.id;
        if (admin ? !st().isAdmin(f.orgId, userId) : !st().mayUnlock(f, userId)) {
            throw fail(403, "forbidden", admin ? "Only the org's admins may change this fixture." : "You have no access to this fixture.");
        }
        return f;
    }

    /** A Name as the SDK's Name class reads it: {"name": "..."}; null stays null. */
    static JsonObject named(String name) {
        return name == null ? null : o("name", name);
    }

    private static JsonObject fixtureJson(Fixture f, JsonArray commands) {
        return o("id", f.id, "name", named(f.name), "orgId", f.orgId, "presenceId", f.presenceId, "model", f.model,
                "serial", f.serial, "hardwareName", f.hardwareName, "fw", f.fw, "sw", f.sw, "hw", f.hw,
                "groups", new ArrayList<>(f.groups), "health", f.lastHealth, "commands", commands);
    }

    private Reply getFixture(Req r) {
        return Reply.ok(fixtureJson(fixture(r, false), new JsonArray()));
    }

    private Reply patchFixture(Req r) {
        JsonObject b = r.json();
        String userId = r.session.user.id;
        JsonArray commands = new JsonArray();
        if (b.has("commandSettings")) {
            Fixture f = fixture(r, false);
            JsonObject mine = f.settings.computeIfAbsent(userId, k -> new JsonObject());
            for (Map.Entry<String, JsonElement> e : obj(b, "commandSettings").entrySet()) {
                if (!ProxyState.COMMAND_TYPES.containsKey(e.getKey()) || !e.getValue().isJsonObject()) {
                    throw fail(400, "invalid_request", "Unknown command setting " + e.getKey() + ".");
                }
                JsonObject merged = obj(mine, e.getKey());
                for (Map.Entry<String, JsonElement> v : e.getValue().getAsJsonObject().entrySet()) merged.add(v.getKey(), v.getValue());
                mine.add(e.getKey(), merged);
            }
            return Reply.ok(fixtureJson(f, commands));
        }
        Fixture f = fixture(r, true);
        checkNonce(b);
        String name = str(b, "name");
        if (b.has("name") && blank(name)) throw fail(400, "invalid_request", "The name is empty.");
        if (name != null) f.name = name.trim();
        if (b.has("network")) {
            JsonObject n = obj(b, "network");
            if (blank(str(n, "ssid"))) throw fail(400, "invalid_request", "The network needs an ssid.");
            f.network = o("ssid", str(n, "ssid"));
            String pass = str(n, "password") == null ? "" : str(n, "password");
            commands.add(command(f, userId, "configure-network", utf8(str(n, "ssid") + "\n" + pass), false));
            String host = r.base().replaceFirst("^http://", "").replaceFirst("/$", "");
            commands.add(command(f, userId, "configure-network-host", utf8(host), false));
        }
        return Reply.ok(fixtureJson(f, commands));
    }

    private Reply deleteFixture(Req r) {
        Fixture f = fixture(r, true);
        notifyUnlockers(f, "invalidate-tokens");
        f.orgId = null;
        f.name = null;
        f.groups.clear();
        f.settings.clear();
        return Reply.empty();
    }

    private void notifyUnlockers(Fixture f, String type) {
        for (User u : st().users.values()) if (st().mayUnlock(f, u.id)) st().pushEvent(u.id, type, f.id);
    }

    private Reply createFixture(Req r) {
        Org org = org(r, true);
        JsonObject b = r.json();
        Fixture f = st().fixtureByPresenceId(str(b, "presenceId"));
        if (f == null) throw fail(404, "not_found", "No fixture has presence id " + str(b, "presenceId") + ".");
        if (f.orgId != null) throw fail(409, "already_provisioned", "This fixture belongs to an org already.");
        checkNonce(b);
        if (blank(str(b, "name"))) throw fail(400, "invalid_request", "The fixture needs a name.");
        if (b.has("orgId") && !org.id.equals(str(b, "orgId"))) throw fail(400, "invalid_request", "orgId differs from the org in the path.");
        f.orgId = org.id;
        f.name = str(b, "name").trim();
        JsonArray commands = new JsonArray();
        commands.add(command(f, r.session.user.id, "configure-id", utf8(f.id), false));
        return Reply.json(201, fixtureJson(f, commands));
    }

    // ---- timeline ----

    private void addEvent(String userId, String type, Fixture f, JsonObject extra) {
        long now = System.currentTimeMillis();
        JsonObject e = o("id", "he-" + (st().nextId++), "type", type, "ts", iso(now), "userId", userId,
                "target", f == null ? null : o("id", f.id, "name", named(f.name), "orgId", f.orgId), "presenceId", f == null ? null : f.presenceId);
        if (extra != null) for (Map.Entry<String, JsonElement> x : extra.entrySet()) if (!e.has(x.getKey())) e.add(x.getKey(), x.getValue());
        st().events.add(new Stored(userId, e));
    }

    private Reply timeline(Req r) {
        String types = r.query.get("types");
        List<String> wanted = types == null ? null : List.of(types.split(","));
        JsonArray out = new JsonArray();
        List<Stored> all = st().events;
        for (int i = all.size() - 1; i >= 0; i--) {
            Stored s = all.get(i);
            if (s.userId.equals(r.session.user.id) && (wanted == null || wanted.contains(str(s.data, "type")))) out.add(s.data);
        }
        return Reply.ok(out);
    }

    private Reply postEvent(Req r) {
        JsonObject b = r.json();
        if ("receipt".equals(str(b, "type"))) return receipt(r);
        if (blank(str(b, "type"))) throw fail(400, "invalid_request", "An event needs a type.");
        JsonObject t = obj(b, "target");
        Fixture f = t.has("id") ? st().fixtures.get(str(t, "id")) : null;
        addEvent(r.session.user.id, str(b, "type"), f, b);
        return Reply.json(201, st().events.get(st().events.size() - 1).data);
    }

    // ---- orgs and groups ----

    private static JsonObject orgJson(Org org, String userId) {
        return o("id", org.id, "name", org.name, "role", org.roles.get(userId));
    }

    /** The org in the path; 404 unknown, 403 when the user is not in it (or, for admin, not its admin). */
    private Org org(Req r, boolean admin) {
        Org org = st().orgs.get(r.params.get("orgId"));
        if (org == null) throw fail(404, "not_found", "No such org.");
        String userId = r.session.user.id;
        if (admin ? !st().isAdmin(org.id, userId) : org.roles.get(userId) == null) {
            throw fail(403, "forbidden", admin ? "Only the org's admins may do this." : "You are not in this org.");
        }
        return org;
    }

    private Reply orgs(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (Org org : st().orgs.values()) if (org.roles.containsKey(r.session.user.id)) items.add(orgJson(org, r.session.user.id));
        return Reply.ok(o("items", items));
    }

    private Reply createOrg(Req r) {
        String name = str(r.json(), "name");
        if (blank(name)) throw fail(400, "invalid_request", "The org needs a name.");
        Org org = new Org(st().newId("org"), name.trim());
        org.roles.put(r.session.user.id, "owner");
        st().orgs.put(org.id, org);
        return Reply.json(201, orgJson(org, r.session.user.id));
    }

    private Reply renameOrg(Req r) {
        Org org = org(r, true);
        String name = str(r.json(), "name");
        if (blank(name)) throw fail(400, "invalid_request", "The org needs a name.");
        org.name = name.trim();
        return Reply.ok(orgJson(org, r.session.user.id));
    }

    private static JsonObject member(User u, String role) {
        return o("id", u.id, "email", u.email, "name", u.name, "role", role);
    }

    private Reply orgMembers(Req r) {
        Org org = org(r, false);
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<String, String> e : org.roles.entrySet()) items.add(member(st().users.get(e.getKey()), e.getValue()));
        return Reply.ok(o("items", items));
    }

    /** The user named by id or e-mail; an unknown e-mail gets an account (an invitation), an unknown id is 404. */
    private User userParam(Req r, boolean invite) {
        String key = r.params.get("userId");
        User u = st().user(key);
        if (u == null && invite && key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            u = new User(st().newId("usr"), key.toLowerCase(Locale.ROOT), key.substring(0, key.indexOf('@')));
            st().users.put(u.id, u);
        }
        if (u == null) throw fail(404, "not_found", "No such user.");
        return u;
    }

    private Reply addOrgMember(Req r) {
        Org org = org(r, true);
        User u = userParam(r, true);
        boolean added = !org.roles.containsKey(u.id);
        if (added) {
            org.roles.put(u.id, "member");
            if (st().accessCard(u.id, org.id) == null) {
                Card c = new Card(st().newId("card"), u.id, "proxy:access", org.id, org.name, "offered", u.photoUrl);
                st().cards.put(c.id, c);
            }
            st().pushEvent(u.id, "refresh-tokens", org.id);
        }
        return Reply.json(added ? 201 : 200, member(u, org.roles.get(u.id)));
    }

    private Reply removeOrgMember(Req r) {
        Org org = st().orgs.get(r.params.get("orgId"));
        User u = org == null ? null : st().user(r.params.get("userId"));
        if (u == null || !r.session.user.id.equals(u.id)) org = org(r, true);
        if (u == null || !org.roles.containsKey(u.id)) throw fail(404, "not_found", "No such member.");
        if ("owner".equals(org.roles.get(u.id)) && org.roles.values().stream().filter("owner"::equals).count() == 1) {
            throw fail(409, "last_owner", "The org's last owner cannot leave it.");
        }
        org.roles.remove(u.id);
        for (Group g : st().groups.values()) if (g.orgId.equals(org.id)) g.members.remove(u.id);
        Card c = st().accessCard(u.id, org.id);
        if (c != null) c.status = "revoked";
        st().pushEvent(u.id, "invalidate-tokens", org.id);
        return Reply.empty();
    }

    private Reply prefetch(Req r) {
        Org org = org(r, false);
        JsonObject b = r.json();
        if (!blank(str(b, "publicKey"))) r.session.publicKey = str(b, "publicKey").toLowerCase(Locale.ROOT);
        boolean legacy = !b.has("legacyTokens") || b.get("legacyTokens").getAsBoolean();
        int limit = 10;
        int from = 0;
        try {
            if (r.query.containsKey("limit")) limit = Math.max(1, Math.min(100, Integer.parseInt(r.query.get("limit"))));
            if (!blank(str(b, "cursor"))) from = Integer.parseInt(str(b, "cursor"));
        } catch (NumberFormatException e) {
            throw fail(400, "invalid_request", "limit and cursor must be numbers.");
        }
        List<Fixture> mine = new ArrayList<>();
        for (Fixture f : st().fixtures.values()) if (org.id.equals(f.orgId) && st().mayUnlock(f, r.session.user.id)) mine.add(f);
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(mine.size(), from + limit); i++) items.add(presence(mine.get(i), r.session, legacy));
        return Reply.ok(o("items", items, "nextCursor", from + limit < mine.size() ? String.valueOf(from + limit) : null));
    }

    private Group group(Req r, boolean admin) {
        Group g = st().groups.get(r.params.get("groupId"));
        if (g == null) throw fail(404, "not_found", "No such group.");
        String userId = r.session.user.id;
        boolean orgAdmin = st().isAdmin(g.orgId, userId);
        if (admin ? !orgAdmin : !orgAdmin && !g.members.contains(userId)) {
            throw fail(403, "forbidden", admin ? "Only the org's admins may do this." : "You are not in this group.");
        }
        return g;
    }

    private Reply groups(Req r) {
        String userId = r.session.user.id;
        List<JsonObject> items = new ArrayList<>();
        for (Group g : st().groups.values()) {
            if (g.members.contains(userId) || st().isAdmin(g.orgId, userId)) items.add(o("id", g.id, "name", g.name, "orgId", g.orgId));
        }
        return Reply.ok(o("items", items));
    }

    private Reply groupMembers(Req r) {
        Group g = group(r, false);
        List<JsonObject> items = new ArrayList<>();
        for (String id : g.members) items.add(member(st().users.get(id), st().role(g.orgId, id)));
        return Reply.ok(o("items", items));
    }

    private Reply addGroupMember(Req r) {
        Group g = group(r, true);
        User u = userParam(r, false);
        if (st().role(g.orgId, u.id) == null) throw fail(400, "invalid_request", "The user is not a member of the group's org.");
        if (g.members.add(u.id)) st().pushEvent(u.id, "refresh-tokens", g.id);
        return Reply.empty();
    }

    private Reply removeGroupMember(Req r) {
        Group g = group(r, true);
        User u = userParam(r, false);
        if (!g.members.remove(u.id)) throw fail(404, "not_found", "The user is not in this group.");
        st().pushEvent(u.id, "invalidate-tokens", g.id);
        return Reply.empty();
    }

    // ---- aux: health and identity cards ----

    private Reply store(List<Stored> into, Req r) {
        JsonObject b = r.json();
        if (b.size() == 0) throw fail(400, "invalid_request", "The report is empty.");
        into.add(new Stored(r.session.user.id, b));
        return Reply.empty();
    }

    private JsonObject incident(Req r) {
        String dob = r.query.get("dob");
        String barcode = r.query.get("barcode");
        if (blank(dob) || blank(barcode)) throw fail(400, "invalid_request", "dob and barcode are required.");
        for (JsonElement e : arr(st().seed, "incidents")) {
            JsonObject i = e.getAsJsonObject();
            if (barcode.equals(str(i, "barcode")) && dob.equals(str(i, "dob"))) {
                JsonObject out = i.deepCopy();
                out.remove("dob");
                return out;
            }
        }
        throw fail(404, "not_found", "No test result matches this barcode and date of birth.");
    }

    private Reply incidentPdf(Req r) {
        JsonObject i = incident(r);
        String text = "Test " + str(i, "barcode") + ": " + str(i, "result") + " (collected " + str(i, "collectedAt") + ")";
        return new Reply(200, "application/pdf", pdf(text));
    }

    private static JsonObject card(Card c) {
        return o("id", c.id, "schema", c.schema, "orgId", c.orgId, "name", named(c.name), "status", c.status, "photo", c.photo);
    }

    private Reply cards(Req r) {
        int limit = 100;
        try {
            if (r.query.containsKey("limit")) limit = Integer.parseInt(r.query.get("limit"));
        } catch (NumberFormatException ignored) {
            // default limit
        }
        List<JsonObject> items = new ArrayList<>();
        for (Card c : st().cards.values()) {
            if (c.userId.equals(r.session.user.id) && !"revoked".equals(c.status) && items.size() < limit) items.add(card(c));
        }
        return Reply.ok(o("items", items));
    }

    private Card ownCard(Req r) {
        Card c = st().cards.get(r.params.get("id"));
        if (c == null || !c.userId.equals(r.session.user.id) || "revoked".equals(c.status)) throw fail(404, "not_found", "No such card.");
        return c;
    }

    private Reply answerOffer(Req r, String status) {
        Card c = ownCard(r);
        if (!"offered".equals(c.status)) throw fail(409, "not_offered", "This card is " + c.status + ", not offered.");
        c.status = status;
        return Reply.empty();
    }

    // ---- logs, telemetry ----

    private Reply logs(Req r) {
        byte[] body = r.body;
        if ("gzip".equalsIgnoreCase(r.header("Content-Encoding"))) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            } catch (IOException e) {
                throw fail(400, "invalid_request", "The body is not gzip: " + e.getMessage());
            }
        }
        if (body.length == 0) throw fail(400, "invalid_request", "The log file is empty.");
        String text = new String(body, StandardCharsets.UTF_8);
        st().logs.add(new Stored(r.session.user.id, o("text", text, "bytes", body.length, "lines", text.split("\n").length)));
        return Reply.empty();
    }

    /** A receipt read from a fixture (the telemetry host's v1/events): stored, and a trigger on the timeline. */
    private Reply receipt(Req r) {
        JsonObject b = r.json();
        String receipt = str(obj(b, "data"), "receipt");
        String target = str(obj(b, "target"), "id");
        if (!"receipt".equals(str(b, "type")) || blank(receipt) || blank(target) || time(b, "ts") < 0) {
            throw fail(400, "invalid_request", "A receipt needs type receipt, data.receipt, target.id and ts.");
        }
        st().receipts.add(new Stored(r.session.user.id, b));
        Fixture f = st().fixtures.get(target);
        if (f == null) f = st().fixtureByPresenceId(target);
        if (f != null) addEvent(r.session.user.id, "trigger", f, o("receipt", receipt, "readAt", str(b, "ts")));
        return Reply.json(201, o("id", "rc-" + st().receipts.size()));
    }

    // ---- small files ----

    /** A one-page PDF with one line of text. */
    static byte[] pdf(String text) {
        String esc = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 12 Tf 72 720 Td (" + esc + ") Tj ET";
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A 48x48 PNG of one colour (the default photo). */
    static byte[] solidPng(int rgb) {
        int size = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        out.writeBytes(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        long c = crc.getValue();
        out.writeBytes(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
