/*
 * Stand-in for the app's own backend: information and building-service actions. News and notice
 * board, building info, feedback, floor plans, polls and CSAT, offers, documents, the ID scanner,
 * visitor passes and invitations, door QR codes, and the "integration" action, which dispatches on
 * its handler (comfy, MotherApp taxi ranks, WinHMS ledger, tenant service requests, Braxos lifts, Openpath tokens).
 */
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class InfoHandlers {
    private static final String[] COLOURS = {"#2E7D32", "#1565C0", "#F9A825", "#C62828", "#6A1B9A", "#00838F"};

    private InfoHandlers() {
    }

    static void register(BackendServer srv) {
        srv.on("news", r -> news(srv.state(), r));
        srv.on("read_news", r -> readNews(srv.state(), r));
        srv.on("noticeboard", r -> notices(srv.state(), r));
        srv.on("buildinginfo", r -> buildingInfo(srv.state(), r.session));
        srv.on("feedbackCategory", r -> srv.state().forBuilding("feedback_categories", r.session.buildingId));
        srv.on("feedback_request", r -> feedback(srv.state(), r));
        srv.on("getITServiceCategory", r -> srv.state().obj("it_categories"));
        srv.on("getTenantFloorPlans", r -> floorPlans(srv.state(), r.session, false));
        srv.on("getFloorplan", r -> floorPlans(srv.state(), r.session, true));
        srv.on("getPolls", r -> polls(srv.state(), r.session));
        srv.on("putPollAnswers", r -> answerPoll(srv.state(), r));
        srv.on("putCsatPollAnswer", r -> csatAnswer(srv.state(), r));
        srv.on("dismissCsat", r -> csatDismiss(srv.state(), r));
        srv.on("getOffer", r -> offers(srv.state(), r.session, r.s("offer_id")));
        srv.on("putOffer", r -> redeem(srv.state(), r));
        srv.on("getLibrary", r -> library(srv.state(), r.session));
        srv.on("getEmailDocument", r -> emailDocument(srv.state(), r));
        srv.on("getScanLocations", r -> scanLocations(srv.state(), r.session));
        srv.on("validateScanLocation", r -> validateLocation(srv.state(), r));
        srv.on("attemptScanLocation", r -> attemptLocation(srv.state(), r));
        srv.on("saveScanLocation", r -> saveLocation(srv.state(), r));
        srv.on("scanVisitorPass", r -> scanVisitor(srv.state(), r));
        srv.on("openDoor", r -> openDoor(srv.state(), r));
        srv.on("acxGetVisitorSettings", r -> visitorSettings(srv.state(), r.session));
        srv.on("acxCreateVisitor", r -> createInvite(srv.state(), r));
        srv.on("acxGetInvites", r -> invites(srv.state(), r.session));
        srv.on("acxCancelInvite", r -> cancelInvite(srv.state(), r));
        srv.on("integration", r -> integration(srv.state(), r));
    }

    // ---- news, notices, building info, feedback ----

    private static Object news(State st, Req r) {
        JsonArray articles = new JsonArray();
        for (JsonObject n : J.objects(st.forBuilding("news", r.session.buildingId))) {
            if (r.s("category") != null && !r.s("category").isEmpty() && !r.s("category").equals(J.s(n, "category"))) continue;
            JsonObject a = J.without(n, "buildings");
            a.addProperty("viewcount", String.valueOf(st.readNews.getOrDefault(J.s(n, "id"), 0)));
            articles.add(a);
        }
        return J.o("headertext", "News from " + J.s(st.building(r.session), "building_name"), "articles", articles);
    }

    private static Object readNews(State st, Req r) {
        String id = r.s("id") != null ? r.s("id") : r.s("newsid") != null ? r.s("newsid") : r.need("article_id");
        if (J.find(st.forBuilding("news", r.session.buildingId), "id", id) == null) throw new Fail(404, "Article not found");
        st.readNews.merge(id, 1, Integer::sum);
        return Reply.of(J.el(String.valueOf(st.readNews.get(id))), "Read");
    }

    private static Object notices(State st, Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject n : J.objects(st.forBuilding("notices", r.session.buildingId))) {
            if (r.s("notice_id") != null && !r.s("notice_id").equals(J.s(n, "id"))) continue;
            out.add(J.without(n, "buildings"));
        }
        JsonObject b = st.building(r.session);
        return J.o("title", "Notice board", "headertext", "Notices for " + J.s(b, "building_name"), "notices", out);
    }

    private static Object buildingInfo(State st, Session s) {
        JsonObject b = st.building(s);
        JsonObject info = J.obj(b, "info");
        JsonArray directory = new JsonArray();
        for (JsonObject t : J.objects(J.arr(b, "tenants"))) {
            directory.add(J.o("id", J.s(t, "id"), "name", J.s(t, "name"), "floor", J.s(t, "floor"), "image", J.s(t, "logo", ""),
                    "website", J.s(t, "website", ""), "company_blurb", J.s(t, "blurb", ""),
                    "contacts", J.o("contact_name", J.s(t, "contact_name", ""), "contact_email", J.s(t, "contact_email", ""),
                            "contact_phone", J.s(t, "contact_phone", ""))));
        }
        JsonObject page = J.o(
                "Directory", J.o("title", "Directory", "overview", J.s(info, "overview", ""), "highlights", J.s(info, "highlights", ""),
                        "display_directory", directory),
                "Amenities", J.o("title", "Amenities", "images", J.arr(info, "gallery")),
                "Map", J.o("title", "Map", "lat", J.s(b, "geo_lat"), "lng", J.s(b, "geo_lng"), "address", J.s(b, "address"),
                        "city", J.s(b, "city"), "country", J.s(b, "country")),
                "Contacts", J.o("title", "Contacts", "keycontacts", J.arr(info, "key_contacts"),
                        "Leasing", J.o("lease_contact_photo", J.s(info, "lease_contact_photo", ""), "lease_contact_email", J.s(b, "lease_contact_email"),
                                "lease_contact_phone", J.s(b, "lease_contact_phone"), "lease_contact_name", J.s(b, "lease_contact_name"))),
                "Floor_Plans", J.o("title", "Floor plans"));
        return J.o("building_name", J.s(b, "building_name"), "banner_image", J.s(b, "hero_image_url", ""), "title", "About the building",
                "tabs_to_display", J.a("Directory", "Amenities", "Map", "Contacts", "Floor_Plans"), "page", page);
    }

    private static Object feedback(State st, Req r) {
        String text = r.need("feedback");
        String category = r.s("categoryid");
        JsonObject cat = J.find(st.forBuilding("feedback_categories", r.session.buildingId), "id", category);
        if (category != null && cat == null) throw new Fail(404, "Unknown feedback category");
        st.feedback.add(J.o("user", r.session.id, "category", category, "feedback", text, "at", st.stamp(r.session)));
        st.mail(J.s(st.building(r.session), "reception_email"), "Feedback: " + J.s(cat, "title", "General"), text);
        return Reply.of(J.el("received"), "Thank you for your feedback");
    }

    private static Object floorPlans(State st, Session s, boolean comfyOnly) {
        JsonArray out = new JsonArray();
        for (JsonObject f : J.objects(st.forBuilding("floorplans", s.buildingId))) {
            String tenants = J.s(f, "tenants", "");
            if (!tenants.isEmpty() && !List.of(tenants.split(",")).contains(String.valueOf(s.tenantId))) continue;
            if (comfyOnly) {
                out.add(J.o("image", J.s(f, "imageurl"), "width", J.i(f, "width", 1000), "height", J.i(f, "height", 700),
                        "name", J.s(f, "name"), "level", J.s(f, "level"), "allowComfyAction", J.s(f, "type", "").equals("COMFY"),
                        "comfyName", J.s(f, "comfy_name", J.s(f, "name"))));
            } else {
                out.add(J.o("name", J.s(f, "name"), "level", J.s(f, "level"), "type", J.s(f, "type", "DEFAULT"), "imageurl", J.s(f, "imageurl")));
            }
        }
        return out;
    }

    // ---- polls and CSAT ----

    private static Object polls(State st, Session s) {
        LocalDate today = st.today(s);
        JsonArray polls = new JsonArray();
        for (JsonObject p : J.objects(st.forBuilding("polls", s.buildingId))) {
            // A poll the user answered or skipped is not offered again (the app offers the first one).
            boolean answered = st.pollAnswered.getOrDefault(J.s(p, "id"), List.of()).contains(s.id);
            if (answered) continue;
            LocalDate start = today.plusDays(J.i(p, "start_offset", -1));
            LocalDate end = today.plusDays(J.i(p, "end_offset", 14));
            JsonObject v = J.without(p, "buildings", "start_offset", "end_offset");
            v.addProperty("startDate", start.format(State.DAY));
            v.addProperty("endDate", end.format(State.DAY));
            v.addProperty("hasAnswered", answered);
            polls.add(v);
        }
        JsonArray csat = new JsonArray();
        for (JsonObject c : J.objects(st.forBuilding("csat", s.buildingId))) {
            JsonObject mine = st.csat.get(J.s(c, "id") + "/" + s.id);
            if (mine != null && (mine.has("rating") || J.i(mine, "dismissed_count", 0) >= J.i(c, "max_dismissals", 3))) continue;
            JsonObject v = J.without(c, "buildings", "max_dismissals");
            v.addProperty("dismissed_count", mine == null ? 0 : J.i(mine, "dismissed_count", 0));
            v.addProperty("dismissed_at", mine == null ? null : J.s(mine, "dismissed_at"));
            csat.add(v);
        }
        return J.o("polls", polls, "csat", csat);
    }

    private static Object answerPoll(State st, Req r) {
        Session s = r.session;
        JsonObject poll = st.item("polls", "id", r.need("poll_id"), s);
        String pollId = J.s(poll, "id");
        List<String> answered = st.pollAnswered.computeIfAbsent(pollId, k -> new ArrayList<>());
        JsonObject rules = J.obj(poll, "rules");
        if (answered.contains(s.id)) throw new Fail(409, "You have already answered this poll");
        Map<String, Integer> votes = st.pollVotes.computeIfAbsent(pollId, k -> new LinkedHashMap<>());
        if (J.b(r.p, "dismiss")) {
            if (!J.b(rules, "allow_dismiss")) throw new Fail(422, "This poll cannot be dismissed");
        } else {
            List<String> ids = new ArrayList<>();
            for (JsonElement e : J.arr(r.p, "answers")) {
                String id = e.isJsonObject() ? J.s(e.getAsJsonObject(), "id", J.s(e.getAsJsonObject(), "answer_id")) : e.getAsString();
                if (J.find(J.arr(poll, "answers"), "id", id) == null) throw new Fail(422, "Unknown answer " + id);
                ids.add(id);
            }
            int min = J.i(rules, "min_answers", 1);
            int max = J.i(rules, "max_answers", 1);
            if (ids.size() < min || ids.size() > max) throw new Fail(422, "Choose between " + min + " and " + max + " answers");
            if (r.s("comment") != null && !r.s("comment").isEmpty() && !J.b(rules, "allow_comment")) throw new Fail(422, "Comments are not taken");
            for (String id : ids) votes.merge(id, 1, Integer::sum);
        }
        answered.add(s.id);
        JsonArray ids = new JsonArray();
        JsonArray labels = new JsonArray();
        JsonArray data = new JsonArray();
        JsonArray colours = new JsonArray();
        int i = 0;
        for (JsonObject a : J.objects(J.arr(poll, "answers"))) {
            ids.add(J.i(a, "id", 0));
            labels.add(J.s(a, "title"));
            data.add(votes.getOrDefault(J.s(a, "id"), 0));
            colours.add(COLOURS[i++ % COLOURS.length]);
        }
        return Reply.of(J.o("id", ids, "labels", labels, "datasets", J.a(J.o("label", "By Count", "data", data, "backgroundColor", colours))),
                J.s(rules, "thank_you_note", "Thank you"));
    }

    private static JsonObject csatFor(State st, Req r) {
        JsonObject c = st.item("csat", "id", r.need("id"), r.session);
        return st.csat.computeIfAbsent(J.s(c, "id") + "/" + r.session.id, k -> J.o("id", J.s(c, "id"), "dismissed_count", 0));
    }

    private static Object csatAnswer(State st, Req r) {
        JsonObject mine = csatFor(st, r);
        int rating = J.i(r.p, "rating", 0);
        JsonObject c = st.item("csat", "id", r.need("id"), r.session);
        if (J.find(J.arr(c, "options"), "rating", String.valueOf(rating)) == null) throw new Fail(422, "Unknown rating " + rating);
        if (mine.has("rating")) throw new Fail(409, "You have already rated this");
        mine.addProperty("rating", rating);
        mine.addProperty("comment", r.s("comment"));
        return Reply.of(J.o("id", J.s(c, "id"), "rating", rating, "comment", r.s("comment")), "Thank you for your rating");
    }

    private static Object csatDismiss(State st, Req r) {
        JsonObject mine = csatFor(st, r);
        mine.addProperty("dismissed_count", J.i(mine, "dismissed_count", 0) + 1);
        mine.addProperty("dismissed_at", st.stamp(r.session));
        return J.o("id", J.s(mine, "id"), "dismissed_count", J.i(mine, "dismissed_count", 0), "dismissed_at", J.s(mine, "dismissed_at"));
    }

    // ---- offers ----

    private static JsonObject offerView(State st, JsonObject o, Session s) {
        JsonObject v = J.without(o, "buildings", "pin");
        String id = J.s(o, "offer_id");
        int used = s.offerRedemptions.getOrDefault(id, 0);
        int userLimit = J.i(o, "user_redemption_limit", 1);
        int totalLimit = J.i(o, "total_redemption_limit", 100);
        int userLeft = Math.max(0, userLimit - used);
        int totalLeft = Math.max(0, totalLimit - st.offerTotals.getOrDefault(id, 0));
        boolean live = !LocalDate.parse(J.s(o, "expiration")).isBefore(st.today(s));
        v.addProperty("user_redemption_remaining", userLeft);
        v.addProperty("total_redemption_remaining", totalLeft);
        v.addProperty("redeemable", live && userLeft > 0 && totalLeft > 0);
        v.addProperty("display_redeem_button", live && userLeft > 0 && totalLeft > 0);
        v.addProperty("has_pin", !J.s(o, "pin", "").isEmpty());
        return v;
    }

    private static Object offers(State st, Session s, String id) {
        JsonArray out = new JsonArray();
        for (JsonObject o : J.objects(st.forBuilding("offers", s.buildingId))) {
            if (id != null && !id.isEmpty() && !id.equals("0") && !id.equals(J.s(o, "offer_id"))) continue;
            out.add(offerView(st, o, s));
        }
        if (id != null && !id.isEmpty() && !id.equals("0") && out.size() == 0) throw new Fail(404, "Offer not found");
        return out;
    }

    private static Object redeem(State st, Req r) {
        Session s = r.session;
        JsonObject o = st.item("offers", "offer_id", r.need("offer_id"), s);
        JsonObject view = offerView(st, o, s);
        if (!J.b(view, "redeemable")) throw new Fail(409, "This offer can no longer be redeemed");
        if (!J.s(o, "pin", "").isEmpty() && !J.s(o, "pin").equals(r.s("offer_pin"))) throw new Fail(403, "The offer PIN is not correct");
        BookingHandlers.capture(st, J.arr(o, "capture_fields"), J.arr(r.p, "capture_fields"));
        String id = J.s(o, "offer_id");
        s.offerRedemptions.merge(id, 1, Integer::sum);
        st.offerTotals.merge(id, 1, Integer::sum);
        return Reply.of(J.a(offerView(st, o, s)), "Offer redeemed");
    }

    // ---- documents ----

    private static JsonObject shelf(JsonArray docs, String name, String title) {
        Map<String, JsonArray> byCategory = new LinkedHashMap<>();
        for (JsonObject d : J.objects(docs)) {
            byCategory.computeIfAbsent(J.s(d, "category", "General"), k -> new JsonArray())
                    .add(J.without(d, "category", "tenants", "buildings", "scope"));
        }
        return J.o("name", name, "title", title, "documents", byCategory, "total", docs.size());
    }

    private static Object library(State st, Session s) {
        JsonArray all = st.forBuilding("documents", s.buildingId);
        JsonArray building = J.filter(all, d -> !J.s(d, "scope", "building").equals("tenant"));
        JsonArray tenant = J.filter(all, d -> J.s(d, "scope", "building").equals("tenant")
                && List.of(J.s(d, "tenants", "").split(",")).contains(String.valueOf(s.tenantId)));
        JsonObject t = s.tenantId == null ? null : st.tenant(st.building(s), s.tenantId);
        return J.o("title", "Documents", "building", shelf(building, J.s(st.building(s), "building_name"), "Building documents"),
                "tenant", shelf(tenant, J.s(t, "name", ""), "Company documents"));
    }

    private static Object emailDocument(State st, Req r) {
        String id = r.need("documentid");
        JsonObject d = J.find(st.forBuilding("documents", r.session.buildingId), "document_id", id);
        if (d == null) throw new Fail(404, "Document not found");
        if (r.session.email().isEmpty()) throw new Fail(422, "No e-mail address to send to");
        st.mail(r.session.email(), J.s(d, "document_name"), J.s(d, "document_download_url"));
        return Reply.of(J.o("documentid", id, "email", r.session.email()), "The document has been e-mailed to " + r.session.email());
    }

    // ---- ID scanner, visitor passes, doors ----

    private static Object scanLocations(State st, Session s) {
        JsonArray out = new JsonArray();
        for (JsonObject l : J.objects(st.forBuilding("scan_locations", s.buildingId))) {
            out.add(J.o("locationId", J.s(l, "locationId"), "locationName", J.s(l, "locationName")));
        }
        return out;
    }

    private static JsonObject location(State st, Req r) {
        JsonObject l = st.item("scan_locations", "locationId", r.need("locationid"), r.session);
        if (!J.s(l, "pincode").equals(r.s("pincode"))) throw new Fail(403, "The location PIN is not correct");
        return l;
    }

    private static Object validateLocation(State st, Req r) {
        JsonObject l = location(st, r);
        return J.o("locationName", J.s(l, "locationName"), "allowAccess", true);
    }

    /** The user a scanned personal QR names (from getQrCode: QR:building:session:serial:expiry), or a failure. */
    private static Session scannedUser(State st, String qr, JsonObject[] why) {
        String[] p = qr == null ? new String[0] : qr.split(":");
        if (p.length < 5 || !p[0].equals("QR")) throw new Fail(404, "This is not a personal QR code");
        Session who = st.sessions.get(p[2]);
        if (who == null) throw new Fail(404, "Unknown person");
        boolean current = String.valueOf(who.qrSerial).equals(p[3]) && Long.parseLong(p[4]) >= System.currentTimeMillis() / 1000;
        why[0] = J.o("current", current, "building", p[1]);
        return who;
    }

    private static JsonArray visits(State st, String user, String location) {
        JsonArray out = new JsonArray();
        for (JsonObject v : st.scanVisits) {
            if (J.s(v, "user").equals(user) && J.s(v, "location").equals(location)) {
                out.add(J.o("date_time_pretty", J.s(v, "at"), "numberPeople", J.i(v, "people", 1)));
            }
        }
        return out;
    }

    private static Object attemptLocation(State st, Req r) {
        JsonObject l = location(st, r);
        JsonObject[] why = new JsonObject[1];
        Session who = scannedUser(st, r.need("appUserQR"), why);
        JsonObject b = st.building(who.buildingId);
        JsonObject t = who.tenantId == null ? null : st.tenant(b, who.tenantId);
        boolean allow = J.b(why[0], "current") && J.s(l, "locationId") != null && who.buildingId != null
                && who.buildingId.equals(r.session.buildingId) && !who.deleted;
        return J.o("personName", who.fullName(), "personCompany", J.s(t, "name", ""), "personBuilding", J.s(b, "building_name", ""),
                "locationName", J.s(l, "locationName"), "avatar", J.s(who.profile, "avatar", ""), "allowAccess", allow,
                "recentVisits", visits(st, who.id, J.s(l, "locationId")));
    }

    private static Object saveLocation(State st, Req r) {
        JsonObject l = location(st, r);
        JsonObject[] why = new JsonObject[1];
        Session who = scannedUser(st, r.need("appUserQR"), why);
        if (!J.b(why[0], "current")) throw new Fail(403, "This QR code has expired");
        int people = Math.max(1, J.i(r.p, "numPeople", 1));
        st.scanVisits.add(J.o("user", who.id, "location", J.s(l, "locationId"), "people", people, "at", st.stamp(r.session), "by", r.session.id));
        return Reply.of(visits(st, who.id, J.s(l, "locationId")), "Visit saved");
    }

    private static Object scanVisitor(State st, Req r) {
        String hash = r.need("qr_hash");
        String type = r.s("scan_type") == null ? "signin" : r.s("scan_type");
        for (JsonObject inv : st.invites) {
            for (JsonObject v : J.objects(J.arr(inv, "visitors"))) {
                if (!hash.equals(J.s(v, "pass"))) continue;
                if (!J.s(inv, "status").equals("Active")) throw new Fail(403, "This visitor pass is " + J.s(inv, "status").toLowerCase(Locale.ROOT));
                LocalDate day = LocalDate.parse(J.s(inv, "arrival_date"));
                LocalDate until = LocalDate.parse(J.s(inv, "entry_valid_until_date"));
                LocalDate today = st.today(r.session);
                if (today.isBefore(day) || today.isAfter(until)) throw new Fail(403, "This visitor pass is not valid today");
                if (type.equals("signin") && J.b(v, "signed_in")) throw new Fail(409, J.s(v, "name") + " is already signed in");
                if (type.equals("signout") && !J.b(v, "signed_in")) throw new Fail(409, J.s(v, "name") + " is not signed in");
                v.addProperty("signed_in", type.equals("signin"));
                Session host = st.sessions.get(J.s(inv, "user"));
                JsonObject t = host == null || host.tenantId == null ? null : st.tenant(st.building(host.buildingId), host.tenantId);
                return Reply.of(J.o("visitor_name", J.s(v, "name"), "visitor_company", J.s(v, "company_name"),
                        "person_visiting", host == null ? "" : host.fullName(), "company_name", J.s(t, "name", "")),
                        type.equals("signin") ? "Signed in" : "Signed out");
            }
        }
        throw new Fail(404, "Unknown visitor pass");
    }

    private static Object openDoor(State st, Req r) {
        String code = r.s("qr") != null ? r.s("qr") : r.s("contents") != null ? r.s("contents") : r.s("code") != null ? r.s("code") : r.need("door");
        JsonObject door = J.find(st.forBuilding("doors", r.session.buildingId), "qr", code);
        if (door == null) throw new Fail(404, "This QR code is not a door of your building");
        JsonObject access = J.obj(st.building(r.session), "building_access");
        if (!J.b(access, "qr")) throw new Fail(403, "You have no access to this door");
        st.doorOpenings.add(J.o("door", J.s(door, "id"), "user", r.session.id, "at", st.stamp(r.session)));
        return Reply.of(J.el(J.s(door, "name") + " opened"), "Door opened");
    }

    // ---- visitor invitations ----

    private static JsonObject visitorConfig(State st, Session s) {
        JsonObject v = J.obj(st.building(s), "visitors");
        if (v == null) throw new Fail(404, "Visitor invitations are not offered here");
        return v;
    }

    private static Object visitorSettings(State st, Session s) {
        JsonObject b = st.building(s);
        JsonObject v = visitorConfig(st, s);
        JsonObject t = s.tenantId == null ? null : st.tenant(b, s.tenantId);
        JsonArray floors = new JsonArray();
        for (JsonObject f : J.objects(J.arr(b, "floors"))) floors.add(J.o("id", J.s(f, "id"), "floor_name", J.s(f, "floor_name")));
        JsonArray hours = J.arr(v, "accessible_hours");
        JsonObject todayHours = J.find(hours, "dayNumber", String.valueOf(st.today(s).getDayOfWeek().getValue() % 7));
        return J.o("isClosed", todayHours == null || J.b(todayHours, "isClosed"), "image", J.s(b, "hero_image_url", ""),
                "visitor_access_information", J.s(v, "information", ""), "tenant_name", J.s(t, "name", ""),
                "building_name", J.s(b, "building_name"), "building_location", J.s(b, "address") + ", " + J.s(b, "city"),
                "accessible_hours", hours, "floors", floors, "accept_bookings_in_days", J.i(v, "accept_bookings_in_days", 14),
                "max_visitors", J.i(v, "max_visitors", 5), "visitor_policy", J.s(v, "policy", ""));
    }

    private static Object createInvite(State st, Req r) {
        Session s = r.session;
        JsonObject b = st.building(s);
        JsonObject cfg = visitorConfig(st, s);
        JsonArray visitors = J.arr(r.p, "visitors");
        if (visitors.size() == 0) throw new Fail(422, "Add at least one visitor");
        if (visitors.size() > J.i(cfg, "max_visitors", 5)) throw new Fail(422, "At most " + J.i(cfg, "max_visitors", 5) + " visitors");
        LocalDate day = LocalDate.parse(r.need("arrival_date").substring(0, 10));
        String untilText = r.s("entry_valid_until_date");
        LocalDate until = untilText == null || untilText.isEmpty() ? day : LocalDate.parse(untilText.substring(0, 10));
        LocalDate today = st.today(s);
        if (day.isBefore(today) || day.isAfter(today.plusDays(J.i(cfg, "accept_bookings_in_days", 14)))) throw new Fail(422, "Choose a date within the booking window");
        if (until.isBefore(day)) throw new Fail(422, "The pass cannot end before the arrival");
        JsonArray floors = new JsonArray();
        for (JsonElement f : J.arr(r.p, "floors")) {
            JsonObject floor = J.find(J.arr(b, "floors"), "id", f.getAsString());
            if (floor == null) throw new Fail(404, "Unknown floor " + f.getAsString());
            floors.add(J.o("id", J.s(floor, "id"), "floorName", J.s(floor, "floor_name")));
        }
        int id = st.nextId();
        JsonArray stored = new JsonArray();
        for (JsonObject v : J.objects(visitors)) {
            String name = J.s(v, "name", "");
            String email = J.s(v, "email", "");
            if (name.isEmpty() || !email.contains("@")) throw new Fail(422, "Each visitor needs a name and an e-mail address");
            String pass = "VP" + Integer.toHexString((id + email).hashCode());
            stored.add(J.o("name", name, "email", email, "phone", J.s(v, "phone", ""), "company_name", J.s(v, "company_name", ""),
                    "pass", pass, "signed_in", false));
            st.mail(email, "Your visitor pass for " + J.s(b, "building_name"), pass);
        }
        String type = r.s("visit_type") == null ? "Single" : r.s("visit_type");
        st.invites.add(J.o("id", id, "visitors", stored, "visit_type", type.toLowerCase(Locale.ROOT).startsWith("m") ? "Multiple" : "Single",
                "arrival_date", day.format(State.DAY), "arrival_time", r.s("arrival_time"), "entry_valid_until_date", until.format(State.DAY),
                "entry_valid_until_time", r.s("entry_valid_until_time"), "floors", floors, "status", "Active", "cancellable", true, "user", s.id));
        return Reply.of(J.o("id", String.valueOf(id)), "Your visitors have been invited");
    }

    private static Object invites(State st, Session s) {
        JsonArray out = new JsonArray();
        LocalDate today = st.today(s);
        for (JsonObject inv : st.invites) {
            if (!J.s(inv, "user").equals(s.id)) continue;
            JsonObject v = J.without(inv, "user");
            JsonArray visitors = new JsonArray();
            for (JsonObject x : J.objects(J.arr(inv, "visitors"))) visitors.add(J.without(x, "pass", "signed_in"));
            v.add("visitors", visitors);
            v.addProperty("cancellable", J.s(inv, "status").equals("Active") && !LocalDate.parse(J.s(inv, "entry_valid_until_date")).isBefore(today));
            out.add(v);
        }
        return J.o("invites", out);
    }

    private static Object cancelInvite(State st, Req r) {
        String id = r.need("id");
        for (JsonObject inv : st.invites) {
            if (J.s(inv, "id").equals(id) && J.s(inv, "user").equals(r.session.id)) {
                if (!J.s(inv, "status").equals("Active")) throw new Fail(409, "This invitation is already " + J.s(inv, "status").toLowerCase(Locale.ROOT));
                inv.addProperty("status", "Cancelled");
                inv.addProperty("cancellable", false);
                return Reply.of(J.o("id", id), "The invitation has been cancelled");
            }
        }
        throw new Fail(404, "Invitation not found");
    }

    // ---- integration ----

    private static Object integration(State st, Req r) {
        String handler = r.need("handler");
        String integration = r.s("integration") == null ? "" : r.s("integration");
        switch (handler) {
            case "setLocation":
            case "setUserLocationRequest":
                return comfy(st, r, handler.equals("setLocation"));
            case "fetchMotherAppv2":
                return taxis(st, r.session);
            case "getLedger":
                return ledger(st, r);
            case "getFormVariables":
                return tsrForm(st, r.session);
            case "fetchTsrs":
                return fetchTsrs(st, r.session);
            case "sendTsr":
                return sendTsr(st, r);
            case "requestUserVerification":
            case "validateCode":
                return braxos(r, handler);
            case "getMobileToken":
                return openpathToken(st, r);
            default:
                throw new Fail(404, "Unknown handler " + handler + " for integration " + integration);
        }
    }

    /**
     * The lift integration (Braxos): the user's verification PIN and its tokens live in the
     * Braxos-style stand-in, so both handlers are forwarded to <braxos.serverUrl>host/integration
     * with the session user's e-mail, and its status, status_code, error_msg and data passed on.
     */
    private static Object braxos(Req r, String handler) {
        String base = System.getProperty("braxos.serverUrl");
        if (base == null || base.isEmpty()) throw new Fail(503, "The lift service is not set up (braxos.serverUrl)");
        JsonObject body = J.o("handler", handler, "targetid", r.s("targetid"), "code", r.s("code"), "email", r.session.email());
        JsonObject reply;
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(base + "host/integration").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(J.GSON.toJson(body).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            try (java.io.InputStream in = c.getInputStream()) {
                reply = J.parse(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new Fail(502, "The lift service cannot be reached: " + e.getMessage());
        }
        if (!"success".equalsIgnoreCase(J.s(reply, "status"))) {
            throw new Fail(J.i(reply, "status_code", 500), J.s(reply, "error_msg", "Lift service error"));
        }
        return reply.get("data");
    }

    /**
     * The Openpath-style mobile token of the session user for a building whose access offers it
     * (building_access.openpath): issued once, then the same token until the seed is reloaded.
     */
    private static Object openpathToken(State st, Req r) {
        String buildingId = r.s("targetid") == null ? r.session.buildingId : r.s("targetid");
        JsonObject b = st.building(buildingId);
        if (b == null || !J.b(J.obj(b, "building_access"), "openpath")) {
            throw new Fail(403, "Openpath access is not enabled for this building");
        }
        String token = r.session.settings.computeIfAbsent("openpath_token:" + buildingId,
                k -> "op-" + java.util.UUID.randomUUID().toString().replace("-", ""));
        return J.o("token", token);
    }

    private static Object comfy(State st, Req r, boolean locationOnly) {
        Session s = r.session;
        JsonObject b = st.building(s);
        String floor = r.need("floorName");
        JsonObject plan = null;
        for (JsonObject f : J.objects(st.forBuilding("floorplans", s.buildingId))) {
            if (floor.equals(J.s(f, "comfy_name", J.s(f, "name"))) || floor.equals(J.s(f, "name"))) plan = f;
        }
        if (plan == null || !J.s(plan, "type", "").equals("COMFY")) throw new Fail(404, "No comfort reporting on " + floor);
        int x = J.i(r.p, "x", -1);
        int y = J.i(r.p, "y", -1);
        if (x < 0 || y < 0 || x > J.i(plan, "width", 1000) || y > J.i(plan, "height", 700)) throw new Fail(422, "The point is outside the floor plan");
        String zone = J.s(plan, "level") + "-" + (x * 4 / Math.max(1, J.i(plan, "width", 1000)) + 1) + (char) ('A' + y * 3 / Math.max(1, J.i(plan, "height", 700)));
        LocalDateTime now = st.now(s);
        if (locationOnly) {
            s.settings.put("comfy_location", zone);
            return Reply.of(J.o("buildingFullname", J.s(b, "building_name"), "buildingShortname", J.s(b, "short_name", J.s(b, "id")),
                    "floorName", floor, "locationId", zone, "locationVisname", "Zone " + zone, "lockoutEnd", ""), "Location saved");
        }
        String command = r.need("command");
        for (JsonObject c : st.comfyReports) {
            if (J.s(c, "user").equals(s.id) && J.s(c, "zone").equals(zone)
                    && LocalDateTime.parse(J.s(c, "at"), State.STAMP).isAfter(now.minusMinutes(15))) {
                throw new Fail(429, "You reported this zone a moment ago; try again after " + LocalDateTime.parse(J.s(c, "at"), State.STAMP).plusMinutes(15).format(BookingHandlers.HM));
            }
        }
        st.comfyReports.add(J.o("user", s.id, "zone", zone, "command", command, "floor", floor, "at", now.format(State.STAMP)));
        // The app sends what the zone needs: "warm" when the user is too cold, "cool" when too hot.
        String feels = command.equals("warm") ? "too cold" : command.equals("cool") ? "too hot" : "comfortable";
        int same = 0;
        for (JsonObject c : st.comfyReports) {
            if (J.s(c, "zone").equals(zone) && J.s(c, "command").equals(command)) same++;
        }
        return Reply.of(J.o("zone", zone, "command", command, "reports", same, "lockoutEnd", now.plusMinutes(15).format(State.STAMP)),
                "Thanks, the building team knows zone " + zone + " feels " + feels + " (" + same + " report(s))");
    }

    private static Object taxis(State st, Session s) {
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject rank : J.objects(st.forBuilding("taxi_ranks", s.buildingId))) {
            int taxis = J.i(rank, "count", 0);
            int people = J.i(rank, "people_count", 0);
            out.add(J.o("entity_id", J.s(rank, "entity_id"), "color", taxis >= people ? "#2E7D32" : taxis > 0 ? "#F9A825" : "#C62828",
                    "latitude", J.d(rank, "latitude", 0), "longitude", J.d(rank, "longitude", 0),
                    "status", taxis >= people ? "available" : taxis > 0 ? "busy" : "none", "timestamp", now, "type", J.s(rank, "type", "vehicle"),
                    "level", level(taxis), "count", taxis, "count_english", words(taxis, "taxi"),
                    "people_level", level(people), "people_count", people, "people_count_english", words(people, "person waiting"),
                    "name", J.s(rank, "name"), "image", J.s(rank, "image"), "address", J.s(rank, "address"), "stream_url", J.s(rank, "stream_url", "")));
        }
        return out;
    }

    private static int level(int n) {
        return n == 0 ? 0 : n <= 2 ? 1 : n <= 5 ? 2 : 3;
    }

    private static String words(int n, String what) {
        if (n == 0) return "No " + what.split(" ")[0] + (what.contains(" ") ? " " + what.substring(what.indexOf(' ') + 1) : "s");
        return n + " " + (n == 1 ? what : what.replace("taxi", "taxis").replace("person", "people"));
    }

    private static Object ledger(State st, Req r) {
        Session s = r.session;
        JsonObject l = J.obj(st.building(s), "ledger");
        if (l == null) throw new Fail(404, "No ledger here");
        int days = J.i(l, "period_days", 30);
        LocalDate today = st.today(s);
        double balance = 0;
        JsonArray details = new JsonArray();
        for (JsonObject e : J.objects(J.arr(l, "entries"))) {
            double debit = J.d(e, "debit", 0);
            double credit = J.d(e, "credit", 0);
            balance += credit - debit;
            LocalDate day = today.minusDays(J.i(e, "days_ago", 0));
            if (day.isBefore(today.minusDays(days))) continue;
            details.add(J.o("date", day.format(State.DAY), "outlet", J.s(e, "outlet"), "refno", J.s(e, "refno"), "details", J.s(e, "details"),
                    "debit_amount", debit > 0 ? String.format(Locale.US, "%.2f", debit) : "", "credit_amount", credit > 0 ? String.format(Locale.US, "%.2f", credit) : "",
                    "narration", J.s(e, "narration", "")));
        }
        for (JsonObject x : st.serviceRequests) {
            if (J.s(x, "user").equals(s.id) && J.s(x, "serviceid").equals(J.s(l, "topup_service")) && J.s(x, "payment_status").equals("paid")) {
                balance += J.d(x, "cost", 0);
                details.add(J.o("date", J.s(x, "requestedon").substring(0, 10), "outlet", "App", "refno", "TU" + J.s(x, "id"), "details", "Top-up",
                        "debit_amount", "", "credit_amount", String.format(Locale.US, "%.2f", J.d(x, "cost", 0)), "narration", "Top-up in the app"));
            }
        }
        String membership = J.s(roleOf(st, s), "membershipid", "M" + Math.abs(s.id.hashCode() % 100000));
        return J.o("display_id", membership, "topup_service", J.i(l, "topup_service", 0), "balance_float", J.round2(balance),
                "ledger_period", days, "details", details);
    }

    private static JsonObject roleOf(State st, Session s) {
        return J.find(st.list("staff"), "email", s.email());
    }

    private static JsonObject tsrCfg(State st, Session s) {
        JsonObject cfg = J.obj(st.building(s), "tsr");
        if (cfg == null) throw new Fail(404, "Tenant service requests are not offered here");
        return cfg;
    }

    private static Object tsrForm(State st, Session s) {
        JsonObject cfg = tsrCfg(st, s);
        JsonObject b = st.building(s);
        JsonArray tenants = new JsonArray();
        for (JsonObject t : J.objects(J.arr(b, "tenants"))) {
            if (s.tenantId != null && !s.tenantId.equals(J.s(t, "id"))) continue;
            tenants.add(J.o("tenant_hash", "th" + Integer.toHexString(J.s(t, "id").hashCode()), "tenant_name", J.s(t, "name"), "response_tenantid", J.s(t, "id")));
        }
        return J.o("tenant_list", tenants, "category_list", J.obj(cfg, "category_list"),
                "ignore_service_charges", J.s(cfg, "ignore_service_charges", "0"), "ignore_service_charges_request", J.s(cfg, "ignore_service_charges_request", "0"),
                "tsr_email_only_url", J.s(cfg, "email_only_url", ""), "tsr_email_only_label", J.s(cfg, "email_only_label", ""));
    }

    private static Object fetchTsrs(State st, Session s) {
        tsrCfg(st, s);
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject t : st.tsrs) {
            if (!J.s(t, "buildingid").equals(s.buildingId) || !J.s(t, "tenantid").equals(String.valueOf(s.tenantId))) continue;
            JsonObject tsr = J.without(t, "buildingid", "tenantid", "tenant_obj", "user");
            groups.computeIfAbsent(J.s(t, "tsr_group"), k -> new JsonArray()).add(J.o("tsr", tsr, "tenant", t.get("tenant_obj")));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) out.add(J.o("group", g.getKey(), "tsrs", g.getValue()));
        return J.o("tsr_groups", out);
    }

    private static Object sendTsr(State st, Req r) {
        Session s = r.session;
        JsonObject cfg = tsrCfg(st, s);
        String type = r.s("job_type") == null ? "Request" : r.s("job_type");
        JsonArray cats = J.arr(J.obj(cfg, "category_list"), type.equalsIgnoreCase("issue") ? "Issue" : "Request");
        JsonObject cat = J.find(cats, "categoryID", r.need("categoryid"));
        if (cat == null) throw new Fail(404, "Unknown category");
        JsonObject sub = J.find(J.arr(cat, "listOfSubCategory"), "subCategoryID", r.s("subcategoryid"));
        if (r.s("subcategoryid") != null && sub == null) throw new Fail(404, "Unknown subcategory");
        String description = r.need("description");
        JsonObject b = st.building(s);
        JsonObject tenant = st.tenant(b, r.s("remote_tenancyid") != null ? r.s("remote_tenancyid") : s.tenantId);
        if (tenant == null) throw new Fail(404, "Unknown company");
        int id = st.nextId();
        boolean charge = J.b(r.p, "istenantrecharge");
        st.tsrs.add(J.o("customer_reference", "CR" + id, "job_detail", description, "tenant_charge", charge ? "Chargeable" : "Not chargeable",
                "tsr_id", String.valueOf(id), "tsr_group", "Open", "tsr_status", "Logged", "tsr_status_last_updated", st.stamp(s),
                "tenant", J.s(tenant, "name"), "suite", J.s(tenant, "floor"), "requested_by", s.fullName(), "phone", J.s(s.profile, "mobile_number", ""),
                "email", s.email(), "fault", J.s(cat, "categoryName") + (sub == null ? "" : " / " + J.s(sub, "subCategoryName")),
                "more_info", description, "category", J.s(cat, "categoryName"), "photo", r.s("photo") == null ? "" : r.s("photo"),
                "type", type, "requires_nps", "0", "tenantcharge", charge ? 1 : 0, "buildingid", s.buildingId, "tenantid", J.s(tenant, "id"),
                "tenant_obj", J.o("tenant_hash", r.s("tenant_hash"), "tenant_name", J.s(tenant, "name"), "response_tenantid", J.s(tenant, "id")),
                "user", s.id));
        return Reply.of(J.o("tsr_id", String.valueOf(id)), "Your request has been logged");
    }
}
