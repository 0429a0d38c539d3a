/*
 * Stand-in for the app's own backend: start-up, registration and user actions (client buildings,
 * theme, walkthrough, menu, home, building data, PINs, policies, tenancy, settings, notification
 * key, analytics, QR and access codes, avatar, URL redirect, file upload).
 */
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class AppHandlers {
    private AppHandlers() {
    }

    static void register(BackendServer srv) {
        srv.on("getClientBuildings", r -> clientBuildings(srv.state(), r));
        srv.on("getClientTheme", r -> srv.state().obj("theme"));
        srv.on("getWalkthrough", r -> J.o("steps", srv.state().list("walkthrough")));
        srv.on("getAppMenu", r -> J.o("appmenu", menu(srv.state(), r.session)));
        srv.on("getHomeV3", r -> home(srv.state(), r.session));
        srv.on("getBuildingData", r -> buildingData(srv.state(), r));
        srv.on("getEmailValidationStatus", r -> emailStatus(srv.state(), r.session));
        srv.on("resendEmailValidation", r -> resendEmail(srv.state(), r.session));
        srv.on("getUserRoles", r -> roles(srv.state(), r.session));
        srv.on("validateBuildingPin", r -> buildingPin(srv.state(), r));
        srv.on("validateTenantPin", r -> tenantPin(srv.state(), r));
        srv.on("setAppUser", r -> setAppUser(srv.state(), r));
        srv.on("setPolicyAcceptance", r -> policies(r));
        srv.on("getTenancyChange", r -> tenancies(srv.state()));
        srv.on("setTenancyChange", r -> changeTenancy(srv.state(), r));
        srv.on("updateUserSetting", r -> updateSetting(r));
        srv.on("getAppUserFloors", r -> floors(srv.state(), r.session));
        srv.on("getInterestGroups", r -> interestGroups(srv.state(), r));
        srv.on("subscribeToInterestGroup", r -> subscribeGroups(srv.state(), r));
        srv.on("setNotificationsKey", r -> notificationKey(r));
        srv.on("putAnalyticsEvents", r -> analytics(srv.state(), r));
        srv.on("getPin", r -> issuePin(srv.state(), r));
        srv.on("validatePin", r -> J.o("valid", r.session.issuedPin != null && r.session.issuedPin.equals(r.s("pin"))));
        srv.on("proxyIsUser", r -> proxyUser(srv.state(), r.session));
        srv.on("getMobileAccess", r -> accessCodes(srv.state(), r));
        srv.on("getQrCode", r -> qrCode(srv.state(), r));
        srv.on("deleteMyAccount", r -> deleteAccount(srv.state(), r.session));
        srv.on("get_avatar", r -> J.o("image", J.s(r.session.profile, "avatar", J.s(srv.state().obj("default_user"), "avatar"))));
        srv.on("update_avatar", r -> updateAvatar(srv, r));
        srv.on("urlRedirect", r -> urlRedirect(srv.state(), r));
        srv.on("uploadFile", r -> upload(srv, r));
        srv.on("config", r -> configurations(srv));
    }

    /** GET <url>api/config: the app's region list (AppConfigRepository reads it bare). */
    private static Object configurations(BackendServer srv) {
        JsonArray out = new JsonArray();
        for (JsonObject c : J.objects(srv.state().list("countries"))) {
            out.add(J.o("coffee_details", "", "name", J.s(c, "name"), "clientids", J.s(srv.state().obj("client"), "id"),
                    "isdefault", J.b(c, "default"), "countryCode", J.s(c, "code"), "endpoint", srv.url()));
        }
        return Reply.bare(out);
    }

    // ---- registration ----

    private static Object clientBuildings(State st, Req r) {
        String userKey = r.s("userkey");
        Session s = r.session;
        if (userKey != null) {
            s.userKey = userKey;
            st.alias(userKey, s);
        }
        String country = r.s("country");
        double lat = J.d(r.p, "latitude", Double.NaN);
        double lng = J.d(r.p, "longitude", Double.NaN);
        List<JsonObject> buildings = J.objects(st.list("buildings"));
        if (country != null && !country.isEmpty()) {
            buildings.removeIf(b -> !country.equalsIgnoreCase(J.s(b, "country")));
        }
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            buildings.sort(Comparator.comparingDouble(b -> Math.hypot(J.d(b, "geo_lat", 0) - lat, J.d(b, "geo_lng", 0) - lng)));
        }
        Map<String, JsonArray> byState = new LinkedHashMap<>();
        for (JsonObject b : buildings) {
            byState.computeIfAbsent(J.s(b, "state"), k -> new JsonArray()).add(J.o(
                    "id", J.s(b, "id"), "building_name", J.s(b, "building_name"), "state", J.s(b, "state"),
                    "country", J.s(b, "country"), "pin_enabled", J.b(b, "pin_enabled")));
        }
        String authKey = "ak-" + Integer.toHexString((userKey == null ? s.id : userKey).hashCode());
        st.alias(authKey, s);
        Reply reply = Reply.of(J.el(byState), buildings.isEmpty() ? "No buildings found" : "Buildings found");
        reply.top.addProperty("app_auth_key", authKey);
        return reply;
    }

    private static Object buildingPin(State st, Req r) {
        JsonObject b = st.building(r.need("buildingid"));
        if (b == null) throw new Fail(404, "Building not found");
        if (J.b(b, "pin_enabled") && !J.s(b, "pin", "").equals(r.s("pin"))) {
            throw new Fail(403, "The building PIN is not correct");
        }
        if (st.tenant(b, r.session.tenantId) == null) r.session.tenantId = null;
        r.session.buildingId = J.s(b, "id");
        return Reply.of(J.o("buildingid", J.s(b, "id"), "building_name", J.s(b, "building_name")), "PIN accepted");
    }

    private static Object tenantPin(State st, Req r) {
        JsonObject b = st.building(r.need("buildingid"));
        if (b == null) throw new Fail(404, "Building not found");
        JsonObject t = st.tenant(b, r.need("tenantid"));
        if (t == null) throw new Fail(404, "Company not found");
        if (J.b(t, "pin_enabled") && !J.s(t, "pin", "").equals(r.s("pin"))) {
            throw new Fail(403, "The company PIN is not correct");
        }
        r.session.buildingId = J.s(b, "id");
        r.session.tenantId = J.s(t, "id");
        return Reply.of(J.o("tenantid", J.s(t, "id"), "name", J.s(t, "name")), "PIN accepted");
    }

    private static Object setAppUser(State st, Req r) {
        Session s = r.session;
        for (String k : new String[]{"first_name", "last_name", "email", "mobile_number", "name"}) {
            if (r.s(k) != null) s.profile.addProperty(k, r.s(k));
        }
        if (r.s("mobile") != null) s.profile.addProperty("mobile_number", r.s("mobile"));
        if (r.s("buildingid") != null && st.building(r.s("buildingid")) != null) s.buildingId = r.s("buildingid");
        if (r.s("tenantid") != null) {
            JsonObject t = st.tenant(st.building(s), r.s("tenantid"));
            if (t == null) throw new Fail(404, "Company not found");
            if (J.b(t, "pin_enabled") && !r.s("tenantid").equals(s.tenantId)) {
                throw new Fail(403, "Enter the company PIN first");
            }
            s.tenantId = r.s("tenantid");
        }
        s.profile.addProperty("name", s.fullName());
        String email = s.email();
        String domain = email.contains("@") ? email.substring(email.indexOf('@') + 1).toLowerCase(Locale.ROOT) : "";
        JsonObject t = s.tenantId == null ? null : st.tenant(st.building(s), s.tenantId);
        s.emailValidated = t != null && J.arr(t, "domains").toString().toLowerCase(Locale.ROOT).contains("\"" + domain + "\"");
        if (!s.emailValidated) st.mail(email, "Confirm your e-mail", "Confirm " + email + " for " + s.id);
        String key = "ak-" + Integer.toHexString(s.id.hashCode());
        st.alias(key, s);
        return Reply.of(J.o("app_auth_key", key, "userid", s.id, "isEmailValidated", s.emailValidated ? "1" : "0"), "User saved");
    }

    private static Object emailStatus(State st, Session s) {
        JsonObject b = st.building(s.buildingId);
        return J.o("isEmailValidated", s.emailValidated ? "1" : "0", "userEmail", s.email(),
                "buildingReceptionEmail", J.s(b, "reception_email", ""));
    }

    private static Object resendEmail(State st, Session s) {
        if (s.email().isEmpty()) throw new Fail(422, "No e-mail address to confirm");
        st.mail(s.email(), "Confirm your e-mail", "Confirm " + s.email() + " for " + s.id);
        return Reply.of(J.el("sent"), "We have sent the confirmation e-mail again");
    }

    private static Object roles(State st, Session s) {
        JsonObject staff = J.find(st.list("staff"), "email", s.email());
        JsonObject b = st.building(s.buildingId);
        JsonObject access = J.obj(b, "building_access");
        String[] keys = {"is_concierge", "is_blocked", "is_tenant_rep", "role", "membershipid", "is_delivery_officer",
                "is_test_user", "acx_building_access"};
        JsonArray out = new JsonArray();
        for (String k : keys) {
            String def = k.equals("role") ? "tenant" : k.equals("membershipid") ? "M" + Math.abs(s.id.hashCode() % 100000)
                    : k.equals("acx_building_access") ? (J.b(access, "acx") ? "1" : "0") : "0";
            out.add(J.o(k, J.s(staff, k, def)));
        }
        return out;
    }

    private static Object policies(Req r) {
        JsonArray list = J.arr(r.p, "policy");
        if (list.size() == 0) throw new Fail(422, "No policy given");
        for (JsonObject p : J.objects(list)) {
            r.session.policies.put(J.s(p, "id"), J.s(p, "status", "accepted"));
        }
        return Reply.of(J.el("Saved " + list.size() + " policy choice(s)"), "Policies saved");
    }

    /** A policy unit as the app reads it, with this user's status ("" until the user chose). */
    static JsonObject policy(JsonObject unit, Session s) {
        if (unit == null) return null;
        JsonObject p = unit.deepCopy();
        p.addProperty("status", s.policies.getOrDefault(J.s(unit, "id"), ""));
        return p;
    }

    private static Object tenancies(State st) {
        JsonArray buildings = new JsonArray();
        for (JsonObject b : J.objects(st.list("buildings"))) {
            JsonArray tenants = new JsonArray();
            for (JsonObject t : J.objects(J.arr(b, "tenants"))) {
                tenants.add(J.o("id", J.s(t, "id"), "tenant_name", J.s(t, "name"), "display_name", J.s(t, "display_name")));
            }
            buildings.add(J.o("id", J.s(b, "id"), "building_name", J.s(b, "building_name"), "tenants", tenants));
        }
        return J.a(J.o("name", J.s(st.obj("client"), "name"), "buildings", buildings));
    }

    private static Object changeTenancy(State st, Req r) {
        String tenantId = r.need("tenantid");
        for (JsonObject b : J.objects(st.list("buildings"))) {
            JsonObject t = st.tenant(b, tenantId);
            if (t != null) {
                r.session.buildingId = J.s(b, "id");
                r.session.tenantId = tenantId;
                return Reply.of(J.el("Now at " + J.s(t, "name") + ", " + J.s(b, "building_name")), "Tenancy changed");
            }
        }
        throw new Fail(404, "Company not found");
    }

    private static Object updateSetting(Req r) {
        String setting = r.need("setting");
        String value = r.s("value");
        r.session.settings.put(setting, value);
        if (setting.equals("dallanex")) r.session.profile.addProperty("dallanex_building_access", J.b(r.p, "value") ? "1" : "0");
        return Reply.of(J.o(setting, value), "Setting saved");
    }

    private static Object floors(State st, Session s) {
        JsonArray floors = new JsonArray();
        for (JsonObject f : J.objects(J.arr(st.building(s), "floors"))) floors.add(J.o("id", J.i(f, "id", 0), "floor_name", J.s(f, "floor_name")));
        return J.o("floors", floors, "default_floor", s.settings.get("default_floor"));
    }

    /** The building's interest groups, each child marked with whether the user subscribed to it. */
    private static Object interestGroups(State st, Req r) {
        JsonArray groups = st.forBuilding("interest_groups", r.session.buildingId).deepCopy();
        for (JsonObject g : J.objects(groups)) {
            for (JsonObject c : J.objects(J.arr(g, "children"))) c.addProperty("isUserSubscribed", r.session.interestGroups.contains(J.s(c, "id")));
        }
        return J.o("groups", groups);
    }

    private static Object subscribeGroups(State st, Req r) {
        JsonArray ids = J.arr(r.p, "interest_group_ids");
        List<String> known = new ArrayList<>();
        for (JsonObject g : J.objects(st.forBuilding("interest_groups", r.session.buildingId))) {
            for (JsonObject c : J.objects(J.arr(g, "children"))) known.add(J.s(c, "id"));
        }
        r.session.interestGroups.clear();
        for (JsonElement e : ids) {
            String id = e.getAsString();
            if (!known.contains(id)) throw new Fail(404, "Unknown interest group " + id);
            r.session.interestGroups.add(id);
        }
        return Reply.of(J.o("interest_group_ids", J.list(r.session.interestGroups)), "Interest groups saved");
    }

    private static Object notificationKey(Req r) {
        r.session.firebaseToken = r.need("firebase_token");
        return Reply.of(J.el("saved"), "Notification key saved");
    }

    private static Object analytics(State st, Req r) {
        JsonArray events = J.arr(r.p, "events");
        for (JsonObject e : J.objects(events)) {
            JsonObject rec = e.deepCopy();
            rec.addProperty("user", r.session.id);
            st.analytics.add(rec);
        }
        return J.o("received", events.size(), "total", st.analytics.size());
    }

    private static Object issuePin(State st, Req r) {
        String pin = String.format(Locale.US, "%06d", new Random().nextInt(1_000_000));
        r.session.issuedPin = pin;
        st.mail(r.session.email(), "Your " + r.s("purpose") + " PIN", pin);
        return J.o("success", true);
    }

    private static Object proxyUser(State st, Session s) {
        JsonObject access = J.obj(st.building(s), "building_access");
        boolean user = J.b(access, "proxy") && !s.email().isEmpty();
        // No token of its own: the Proxy-style link codes are issued by the Proxy-style cloud only
        // after its own sign-in, so the app goes through the e-mail code (check user -> code -> PIN).
        return J.o("isUser", user, "token", "");
    }

    private static Object accessCodes(State st, Req r) {
        Session s = r.session;
        JsonObject b = st.building(s);
        if ("1".equals(r.s("refresh")) || s.qrSerial == 0) s.qrSerial++;
        JsonObject access = J.obj(b, "building_access");
        JsonArray codes = new JsonArray();
        if (J.b(access, "qr")) {
            codes.add(J.o("title", J.s(b, "building_name"), "subtitle", s.fullName(),
                    "code", "ACX-" + J.s(b, "id") + "-" + s.id.hashCode() + "-" + s.qrSerial,
                    "show_contact_support", false, "show_refresh", true, "access_request_type", "qr"));
        } else {
            codes.add(J.o("title", J.s(b, "building_name"), "subtitle", "Mobile access is not enabled for you",
                    "code", "", "show_contact_support", true, "show_refresh", false, "access_request_type", "none"));
        }
        return J.o("codes", codes);
    }

    private static Object qrCode(State st, Req r) {
        Session s = r.session;
        JsonObject b = st.building(s);
        if ("1".equals(r.s("refresh")) || s.qrSerial == 0) s.qrSerial++;
        int seconds = J.i(J.obj(st.d, "client_configuration"), "qr_code_expiry_seconds", 30);
        long expires = System.currentTimeMillis() / 1000 + seconds;
        return Reply.of(J.el("QR:" + J.s(b, "id") + ":" + s.id + ":" + s.qrSerial + ":" + expires), "QR code");
    }

    private static Object deleteAccount(State st, Session s) {
        s.deleted = true;
        st.sessions.values().removeIf(x -> x == s);
        return Reply.of(J.el("deleted"), "Your account has been deleted");
    }

    private static Object updateAvatar(BackendServer srv, Req r) {
        String image = r.s("image");
        if (image == null && !r.files.isEmpty()) image = J.s(r.files.get(0), "name");
        if (image == null || image.isEmpty()) throw new Fail(422, "No image given");
        String url = srv.url() + "files/avatar-" + r.session.id.hashCode() + "-" + srv.state().nextId() + ".png";
        r.session.profile.addProperty("avatar", url);
        return Reply.of(J.o("image", url), "Profile picture saved");
    }

    private static Object urlRedirect(State st, Req r) {
        String location = r.need("location");
        JsonObject target = J.find(st.list("url_redirects"), "location", location);
        if (target == null) throw new Fail(404, "No page for " + location);
        Session s = r.session;
        String url = J.s(target, "url").replace("{building}", String.valueOf(s.buildingId))
                .replace("{tenant}", String.valueOf(s.tenantId))
                .replace("{email}", s.email());
        return J.o("webview_url", url);
    }

    private static Object upload(BackendServer srv, Req r) {
        if (r.files.isEmpty()) throw new Fail(422, "No file received");
        JsonArray files = new JsonArray();
        for (JsonObject f : r.files) {
            int id = srv.state().nextId();
            JsonObject rec = J.o("id", id, "name", J.s(f, "name"), "url", srv.url() + "files/" + id + "/" + J.s(f, "name"),
                    "size", J.i(f, "size", 0), "content_type", J.s(f, "content_type"), "bytes", J.s(f, "bytes"), "user", r.session.id);
            srv.state().uploads.add(rec);
            files.add(J.o("id", id, "name", J.s(f, "name"), "url", J.s(rec, "url")));
        }
        return Reply.of(J.o("files", files), files.size() + " file(s) uploaded");
    }

    // ---- menu, home, building data ----

    private static JsonArray menu(State st, Session s) {
        JsonArray out = new JsonArray();
        for (JsonObject m : J.objects(st.forBuilding("menu", s.buildingId))) {
            String only = J.s(m, "available_tenant", "");
            if (!only.isEmpty() && !only.equals("all") && !List.of(only.split(",")).contains(String.valueOf(s.tenantId))) continue;
            out.add(J.without(m, "buildings"));
        }
        return out;
    }

    /** getHomeV3: the building's banners and the "what's on" rows; link_to is the menu action of the item's screen. */
    private static Object home(State st, Session s) {
        LocalDate today = st.today(s);
        JsonArray banners = new JsonArray();
        for (JsonObject b : J.objects(st.forBuilding("banners", s.buildingId))) banners.add(J.without(b, "buildings"));
        JsonArray whatson = new JsonArray();
        JsonArray events = new JsonArray();
        for (JsonObject e : J.objects(st.forBuilding("events", s.buildingId))) {
            LocalDate next = BookingHandlers.nextSessionDate(e, today);
            if (next == null) continue;
            events.add(J.o("id", J.s(e, "eventid"), "category_heading", "Events", "type", "event",
                    "item_category", J.s(e, "category"), "image", J.s(e, "image"), "link_to", "event_and_classes",
                    "EventType", J.s(e, "EventType"), "title", J.s(e, "title"), "date", next.format(State.DAY)));
        }
        if (events.size() > 0) whatson.add(events);
        JsonArray news = new JsonArray();
        for (JsonObject n : J.objects(st.forBuilding("news", s.buildingId))) {
            news.add(J.o("id", J.s(n, "id"), "category_heading", "News", "type", "news", "item_category", J.s(n, "category"),
                    "image", J.s(n, "image"), "link_to", "latest_news", "EventType", "", "title", J.s(n, "title"),
                    "date", J.s(n, "date")));
        }
        if (news.size() > 0) whatson.add(news);
        JsonArray offers = new JsonArray();
        for (JsonObject o : J.objects(st.forBuilding("offers", s.buildingId))) {
            if (LocalDate.parse(J.s(o, "expiration")).isBefore(today)) continue;
            offers.add(J.o("id", J.s(o, "offer_id"), "category_heading", "Offers", "type", "offer", "item_category",
                    J.s(o, "category", J.s(o, "offer_type")), "image", J.arr(o, "images").size() > 0 ? J.arr(o, "images").get(0).getAsString() : "",
                    "link_to", "offers", "EventType", "", "title", J.s(o, "offer_title"), "date", J.s(o, "expiration")));
        }
        if (offers.size() > 0) whatson.add(offers);
        return J.o("banners", banners, "whatson", whatson);
    }

    private static Object buildingData(State st, Req r) {
        Session s = r.session;
        String id = r.s("buildingid") != null ? r.s("buildingid") : s.buildingId;
        JsonObject b = st.building(id);
        if (b == null) throw new Fail(404, "Building not found");
        JsonObject building = J.without(b, "pin", "tenants", "floors", "building_access", "tax_inclusive", "concierge_password",
                "visitors", "tsr", "info", "ledger", "visitor_tenant");
        JsonObject pol = J.obj(st.d, "policies");
        building.addProperty("policy", J.GSON.toJson(J.o("terms", policy(J.obj(pol, "terms"), s),
                "privacy", policy(J.obj(pol, "privacy"), s), "vendor", policy(J.obj(pol, "vendor"), s))));
        JsonArray tenants = new JsonArray();
        for (JsonObject t : J.objects(J.arr(b, "tenants"))) tenants.add(J.without(t, "pin"));
        JsonArray vendors = new JsonArray();
        for (JsonObject v : J.objects(st.forBuilding("vendors", id))) vendors.add(CommerceHandlers.vendorListItem(st, v, s));
        JsonObject tenant = s.tenantId == null ? null : st.tenant(b, s.tenantId);
        JsonObject access = J.obj(b, "building_access");
        JsonObject user = J.o("tenantid", s.tenantId == null ? "" : s.tenantId, "company", J.s(tenant, "name", ""),
                "first_name", J.s(s.profile, "first_name", ""), "last_name", J.s(s.profile, "last_name", ""),
                "name", s.fullName(), "email", s.email(), "mobile_number", J.s(s.profile, "mobile_number", ""),
                "disable_visitor_access", J.b(tenant, "visitor_access") ? "0" : "1",
                "dallanex_building_access", J.s(s.profile, "dallanex_building_access", J.b(access, "dallanex") ? "1" : "0"),
                "gallagher_access", J.b(access, "gallagher") ? "1" : "0",
                "can_building_toggle", st.list("buildings").size() > 1 ? "1" : "0");
        JsonObject data = J.o("building", building, "tenants", tenants, "vendors", vendors, "user_profile", user,
                "building_access", access == null ? new JsonObject() : access,
                "client_configuration", st.obj("client_configuration"));
        JsonObject visitorTenant = J.obj(b, "visitor_tenant");
        if (visitorTenant != null) data.add("visitor_tenant", visitorTenant);
        return Reply.of(data, "Building data");
    }

    static long daysBetween(LocalDate a, LocalDate b) {
        return ChronoUnit.DAYS.between(a, b);
    }
}
