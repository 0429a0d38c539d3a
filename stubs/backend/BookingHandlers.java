/*
 * Stand-in for the app's own backend: bookings. Shared spaces (list, month availability, book,
 * my bookings, cancel, open the door), events (list, book, my bookings, cancel, check-in scan),
 * loading bays, ad-hoc order costs and payment finalising. Prices come from the seed data, slots
 * from opening hours less what is already booked.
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
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Answers the booking actions from the seeded in-memory State and stores what it books, cancels or
 * checks in. Each registered lambda calls srv.state() when it runs, so after a reset the handlers
 * work on the freshly seeded state. Handlers read the request's decoded parameters and session,
 * then add to or change State's lists (space and event bookings, door openings, bay requests) and
 * return a JsonObject or a Reply; a refusal is thrown as a Fail with an HTTP-style code. Prices go
 * through capture, then cost, then payFor, where charge takes no money and only reports the
 * payment switch that a test sets. A space booking left unpaid does not block its time in free()
 * and is not listed among the user's bookings.
 */
final class BookingHandlers {
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm", Locale.US);

    private BookingHandlers() {
    }

    static void register(BackendServer srv) {
        srv.on("getSpaces", r -> spaces(srv.state(), r));
        srv.on("getSpaceAvailability", r -> availability(srv.state(), r));
        srv.on("bookSpace", r -> bookSpace(srv, r));
        srv.on("getSpacesMyBookings", r -> mySpaceBookings(srv.state(), r.session));
        srv.on("cancelSpaceBooking", r -> cancelSpace(srv.state(), r));
        srv.on("gallagherSpacesOpenDoor", r -> openSpaceDoor(srv.state(), r));
        srv.on("adHocOrderCost", r -> adHocCost(srv.state(), r));
        srv.on("getEvents", r -> J.o("event_list", events(srv.state(), r)));
        srv.on("bookEvents", r -> bookEvent(srv, r));
        srv.on("getMyBooking", r -> myEvents(srv.state(), r.session));
        srv.on("cancelEvents", r -> cancelEvent(srv.state(), r));
        srv.on("attempt", r -> eventAttempt(srv.state(), r));
        srv.on("send_user_key", r -> sendUserKey(srv.state(), r));
        srv.on("finalisePayment", r -> finalisePayment(srv, r));
        srv.on("getLoadingBays", r -> bays(srv.state(), r.session));
        srv.on("bookLoadingBay", r -> bookBay(srv.state(), r));
        srv.on("getMyLoadingBayRequests", r -> myBayRequests(srv.state(), r.session));
        srv.on("cancelLoadingBayRequest", r -> cancelBay(srv.state(), r));
    }

    // ---- shared: capture fields, prices, payment ----

    /** Prices the filled-in custom fields against their definitions: {items, total, completed}. */
    static JsonObject capture(State st, JsonArray defs, JsonArray filled) {
        return capture(st, defs, filled, true);
    }

    /** As capture(defs, filled); a quote (strict false) does not insist on required fields. */
    static JsonObject capture(State st, JsonArray defs, JsonArray filled, boolean strict) {
        JsonArray items = new JsonArray();
        JsonArray completed = new JsonArray();
        double total = 0;
        for (JsonObject def : J.objects(defs)) {
            String id = J.s(def, "id");
            JsonObject f = J.find(filled, "id", id);
            JsonObject settings = J.obj(J.obj(def, "attributes"), "settings");
            boolean empty = f == null || (J.s(f, "value", "").isEmpty() && J.arr(f, "options").size() == 0
                    && J.arr(f, "files").size() == 0);
            if (empty) {
                if (strict && J.b(settings, "required")) throw new Fail(422, J.s(def, "label") + " is required");
                continue;
            }
            JsonArray chosen = new JsonArray();
            for (JsonObject opt : J.objects(J.arr(f, "options"))) {
                JsonObject defOpt = J.find(J.arr(J.obj(def, "attributes"), "options"), "name", J.s(opt, "name"));
                if (defOpt == null) throw new Fail(422, "Unknown choice " + J.s(opt, "name") + " for " + J.s(def, "label"));
                JsonObject os = J.obj(defOpt, "settings");
                double cost = J.d(os, "cost", 0);
                int qty = Math.max(1, J.i(opt, "quantity", 1));
                int max = J.i(os, "maxQuantity", 0);
                if (max > 0 && qty > max) throw new Fail(422, "At most " + max + " of " + J.s(opt, "name"));
                chosen.add(J.o("cost", cost, "name", J.s(opt, "name"), "quantity", qty));
                if (cost != 0) {
                    items.add(J.o("cost", cost, "name", J.s(opt, "name"), "qty", qty, "total", J.round2(cost * qty)));
                    total += cost * qty;
                }
            }
            JsonArray files = new JsonArray();
            for (JsonElement fid : J.arr(f, "files")) {
                JsonObject up = J.find(J.list(st.uploads), "id", fid.getAsString());
                if (up == null) throw new Fail(404, "File " + fid.getAsString() + " was not uploaded");
                files.add(J.o("id", J.i(up, "id", 0), "name", J.s(up, "name"), "url", J.s(up, "url")));
            }
            completed.add(J.o("id", id, "value", J.s(f, "value"), "options", chosen, "files", files, "field_definition", def));
        }
        return J.o("items", items, "total", J.round2(total), "completed", completed);
    }

    /** The AdHocOrderCostResponse for a base price plus custom-field costs. */
    static JsonObject cost(State st, Session s, double base, double preDiscount, String discountText,
                           JsonObject capture, boolean payNow, boolean payLater) {
        double subtotal = J.round2(base + J.d(capture, "total", 0));
        JsonObject tax = st.tax(s, subtotal);
        double total = J.d(tax, "total", subtotal);
        tax.remove("total");
        return J.o("subtotal", subtotal, "cost_prediscount", J.round2(preDiscount + J.d(capture, "total", 0)),
                "total_cost", total, "tax", tax, "discount", J.round2(Math.max(0, preDiscount - base)),
                "discount_description", discountText == null ? "" : discountText, "ticket_cost", J.round2(base),
                "items", capture.get("items"), "pay_now", payNow ? 1 : 0, "pay_later", payLater ? 1 : 0,
                "message", total > 0 ? "Total " + J.money(st.currency(s), total) : "Free");
    }

    /** Charges a stored card: true when paid. Unpaid unless a test set payments to succeed. */
    static boolean charge(State st, Session s, String cardId, double amount) {
        if (amount <= 0) return true;
        if (cardId == null || cardId.isEmpty() || cardId.equals("0")) return false;
        if (J.find(s.cards, "card_id", cardId) == null) throw new Fail(402, "Card not found");
        return st.server.paymentsSucceed();
    }

    static JsonObject paymentState(String ref, boolean paid, String state) {
        return J.o("provider", "stripe", "state", state, "pending_payment_confirmation", !paid && state.equals("unpaid"),
                "client_secret", "pi_" + ref + "_secret", "public_key", "pk_test_standin",
                "connected_account", "acct_standin", "fallback_url", "");
    }

    private static String paymentText(String status) {
        switch (status) {
            case "paid": return "Paid";
            case "pay_later": return "Pay on arrival";
            case "free": return "Free";
            case "refunded": return "Refunded";
            default: return "Payment pending";
        }
    }

    // ---- spaces ----

    private static Object spaces(State st, Req r) {
        Session s = r.session;
        JsonArray all = st.forBuilding("spaces", s.buildingId);
        JsonArray out = new JsonArray();
        Set<String> features = new LinkedHashSet<>();
        JsonArray featureList = new JsonArray();
        for (JsonObject sp : J.objects(all)) {
            for (JsonObject f : J.objects(J.arr(sp, "features"))) {
                if (features.add(J.s(f, "id"))) featureList.add(f);
            }
            if (r.s("id") != null && !r.s("id").equals(J.s(sp, "id"))) continue;
            if (r.s("category") != null && !r.s("category").isEmpty() && !r.s("category").equals(J.s(sp, "category"))) continue;
            if (J.i(r.p, "capacity", 0) > J.i(sp, "seat_capacity", 0)) continue;
            boolean hasAll = true;
            for (JsonElement want : J.arr(r.p, "features")) {
                if (J.find(J.arr(sp, "features"), "id", want.getAsString()) == null) hasAll = false;
            }
            if (!hasAll) continue;
            if (r.s("startDate") != null && r.s("startTime") != null) {
                LocalDate day = parseDay(r.s("startDate"));
                LocalTime start = parseTime(r.s("startTime"));
                int minutes = J.i(r.p, "duration", J.i(sp, "block_size_minutes", 30));
                if (!free(st, sp, day, start, minutes, null)) continue;
            }
            out.add(spaceView(st, sp, s));
        }
        if (r.s("id") != null && out.size() == 0) throw new Fail(404, "Space not found");
        return J.o("spaces", out, "features", featureList);
    }

    static JsonObject spaceView(State st, JsonObject sp, Session s) {
        JsonObject v = J.without(sp, "buildings", "category", "cancellation_cutoff_minutes", "door");
        String cur = st.currency(s);
        v.addProperty("block_cost", J.money(cur, blockCost(sp, "block_cost_float")));
        v.addProperty("block_cost_prediscount", J.money(cur, blockCost(sp, "block_cost_prediscount_float")));
        v.addProperty("taxInclusive", J.b(st.building(s), "tax_inclusive"));
        JsonObject pol = J.obj(sp, "policy");
        if (pol != null) {
            v.add("policy", J.o("space_privacy", AppHandlers.policy(J.obj(pol, "space_privacy"), s),
                    "space_terms", AppHandlers.policy(J.obj(pol, "space_terms"), s)));
        }
        return v;
    }

    /** A block's price in money: the seed gives block_cost_float (and its pre-discount) in hundredths, as SharedSpace reads it. */
    private static double blockCost(JsonObject sp, String key) {
        return J.d(sp, key, J.d(sp, "block_cost_float", 0)) / 100;
    }

    private static LocalDate parseDay(String text) {
        try {
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
        } catch (DateTimeParseException e) {
            throw new Fail(422, "Bad date " + text + " (yyyy-MM-dd)");
        }
    }

    private static LocalTime parseTime(String text) {
        try {
            String t = text.trim();
            return LocalTime.parse(t.length() == 4 ? "0" + t : t.length() > 5 ? t.substring(0, 5) : t, HM);
        } catch (DateTimeParseException e) {
            throw new Fail(422, "Bad time " + text + " (HH:mm)");
        }
    }

    private static JsonObject hours(JsonObject item, LocalDate day) {
        return J.obj(J.obj(item, "opening_hours"), day.getDayOfWeek().name().toLowerCase(Locale.ROOT));
    }

    /** Whether the space is open and not booked from start for minutes on day. */
    private static boolean free(State st, JsonObject sp, LocalDate day, LocalTime start, int minutes, String ignoreBooking) {
        JsonObject h = hours(sp, day);
        if (h == null) return false;
        LocalTime open = parseTime(J.s(h, "open"));
        LocalTime close = parseTime(J.s(h, "close"));
        LocalTime end = start.plusMinutes(minutes);
        if (start.isBefore(open) || end.isAfter(close) || !end.isAfter(start)) return false;
        for (JsonObject b : st.spaceBookings) {
            if (!J.s(b, "space_id").equals(J.s(sp, "id")) || !J.s(b, "date").equals(day.format(State.DAY))) continue;
            if (J.s(b, "status").equals("cancelled") || J.s(b, "id").equals(ignoreBooking) || J.s(b, "payment_status").equals("unpaid")) continue;
            LocalTime bs = parseTime(J.s(b, "time_start"));
            LocalTime be = parseTime(J.s(b, "time_end"));
            if (start.isBefore(be) && bs.isBefore(end)) return false;
        }
        return true;
    }

    private static Object availability(State st, Req r) {
        Session s = r.session;
        JsonObject sp = st.item("spaces", "id", r.need("space_id"), s);
        int month = J.i(r.p, "month", st.today(s).getMonthValue());
        int year = J.i(r.p, "year", st.today(s).getYear());
        LocalDateTime now = st.now(s);
        LocalDate last = now.toLocalDate().plusDays(J.i(sp, "booking_days_advanced", 30));
        int block = J.i(sp, "block_size_minutes", 30);
        int cutoff = J.i(sp, "booking_cutoff_minutes", 0);
        JsonObject days = new JsonObject();
        YearMonth ym = YearMonth.of(year, month);
        for (int d = 1; d <= ym.lengthOfMonth(); d++) {
            LocalDate day = ym.atDay(d);
            if (day.isBefore(now.toLocalDate()) || day.isAfter(last)) continue;
            JsonObject h = hours(sp, day);
            if (h == null) continue;
            JsonArray blocks = new JsonArray();
            for (LocalTime t = parseTime(J.s(h, "open")); !t.plusMinutes(block).isAfter(parseTime(J.s(h, "close"))); t = t.plusMinutes(block)) {
                if (day.atTime(t).isBefore(now.plusMinutes(cutoff))) continue;
                if (free(st, sp, day, t, block, null)) blocks.add(J.o("time_start", t.format(HM), "time_end", t.plusMinutes(block).format(HM)));
                if (t.plusMinutes(block).isBefore(t)) break;
            }
            days.add(String.valueOf(d), J.o("available_blocks", blocks, "capacity_day", blocks.size() > 0 ? J.i(sp, "seat_capacity", 1) : 0));
        }
        return J.o("space_id", J.s(sp, "id"), "year", year, "month", month, "days", days);
    }

    private static JsonObject spaceCost(State st, Session s, JsonObject sp, int minutes, JsonArray filled) {
        int block = J.i(sp, "block_size_minutes", 30);
        if (minutes <= 0 || minutes % block != 0) throw new Fail(422, "The duration must be a multiple of " + block + " minutes");
        int blocks = minutes / block;
        double base = blocks * blockCost(sp, "block_cost_float");
        double pre = blocks * blockCost(sp, "block_cost_prediscount_float");
        JsonObject c = cost(st, s, base, pre, J.s(sp, "discount_description"), capture(st, J.arr(sp, "capture_fields"), filled, false),
                J.b(sp, "pay_now"), J.b(sp, "pay_later"));
        c.add("space_booking_cost", c.get("ticket_cost"));
        return c;
    }

    private static Object bookSpace(BackendServer srv, Req r) {
        State st = srv.state();
        Session s = r.session;
        JsonObject sp = st.item("spaces", "id", r.need("space_id"), s);
        LocalDate day = parseDay(r.need("date"));
        LocalTime start = parseTime(r.need("time_start"));
        int minutes = minutes(r.need("duration"));
        int attendees = J.i(r.p, "attendees", 1);
        LocalDateTime now = st.now(s);
        if (day.atTime(start).isBefore(now.plusMinutes(J.i(sp, "booking_cutoff_minutes", 0)))) throw new Fail(422, "This time can no longer be booked");
        if (day.isAfter(now.toLocalDate().plusDays(J.i(sp, "booking_days_advanced", 30)))) throw new Fail(422, "This date is too far ahead");
        if (minutes < J.i(sp, "minimum_booking_minutes", 0) || minutes > J.i(sp, "maximum_booking_minutes", 1440)) {
            throw new Fail(422, "Bookings run from " + J.i(sp, "minimum_booking_minutes", 0) + " to " + J.i(sp, "maximum_booking_minutes", 1440) + " minutes");
        }
        if (attendees > J.i(sp, "seat_capacity", 1)) throw new Fail(422, "The space seats " + J.i(sp, "seat_capacity", 1));
        if (!free(st, sp, day, start, minutes, null)) throw new Fail(409, "This time is not available");
        JsonObject capt = capture(st, J.arr(sp, "capture_fields"), J.arr(r.p, "capture_fields"));
        JsonObject c = spaceCost(st, s, sp, minutes, J.arr(r.p, "capture_fields"));
        double total = J.d(c, "total_cost", 0);
        double sent = J.d(r.p, "cost", total);
        if (Math.abs(sent - total) > 0.01 && Math.abs(sent - J.d(c, "subtotal", total)) > 0.01) {
            throw new Fail(409, "The price is now " + J.money(st.currency(s), total));
        }
        String id = "SB" + st.nextId();
        String payState = payFor(st, s, total, r.s("pay_method"), r.s("card_id"), J.b(sp, "pay_later"), J.b(sp, "pay_now"));
        JsonObject rec = J.o("id", id, "space_id", J.s(sp, "id"), "title", J.s(sp, "title"), "images", J.arr(sp, "image"),
                "seat_capacity", J.i(sp, "seat_capacity", 1), "location", J.s(sp, "location"), "date", day.format(State.DAY),
                "display_string_date", day.format(DateTimeFormatter.ofPattern("EEE d MMM yyyy", Locale.UK)),
                "display_string_create_date", now.toLocalDate().format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.UK)),
                "time_start", start.format(HM), "time_end", start.plusMinutes(minutes).format(HM),
                "display_string_time", start.format(HM) + " - " + start.plusMinutes(minutes).format(HM),
                "display_string_create_time", now.toLocalTime().format(HM),
                "cancellation_cutoff_minutes", J.i(sp, "cancellation_cutoff_minutes", 0),
                "status", J.b(sp, "require_approval") ? "pending" : "approved",
                "capture_fields", capt.get("completed"),
                "external_links", J.obj(sp, "external_links"), "door", J.arr(sp, "door"),
                "integrations", J.arr(sp, "door").size() > 0 ? J.a(J.o("GallagherSpaces", J.o("canOpenGallagherDoor", true))) : new JsonArray(),
                "attendees", attendees, "cost", total, "payment_status", payState, "user", s.id, "buildingid", s.buildingId);
        st.spaceBookings.add(rec);
        boolean paid = payState.equals("paid") || payState.equals("free");
        return Reply.of(J.o("booking_id", id, "booking_status", J.s(rec, "status"), "payment_state", paymentState(id, paid, payState)),
                payState.equals("unpaid") ? "Booking held until payment is made" : "Your space is booked");
    }

    /** Settles a price: "free", "paid", "pay_later" or "unpaid" (card declined / not charged). */
    static String payFor(State st, Session s, double total, String method, String cardId, boolean laterAllowed, boolean nowAllowed) {
        if (total <= 0) return "free";
        boolean later = method != null && (method.contains("arrival") || method.contains("later"));
        if (later) {
            if (!laterAllowed) throw new Fail(422, "Paying later is not offered here");
            return "pay_later";
        }
        if (!nowAllowed && laterAllowed) return "pay_later";
        return charge(st, s, cardId, total) ? "paid" : "unpaid";
    }

    private static int minutes(String duration) {
        String d = duration.trim();
        if (d.contains(":")) {
            String[] p = d.split(":");
            return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
        }
        try {
            return (int) Double.parseDouble(d);
        } catch (NumberFormatException e) {
            throw new Fail(422, "Bad duration " + duration);
        }
    }

    private static Object mySpaceBookings(State st, Session s) {
        JsonArray out = new JsonArray();
        LocalDateTime now = st.now(s);
        for (JsonObject b : st.spaceBookings) {
            // a booking held for a payment that was not made is no booking of the user's
            if (!J.s(b, "user").equals(s.id) || J.s(b, "status").equals("cancelled") || J.s(b, "payment_status").equals("unpaid")) continue;
            LocalDateTime start = LocalDate.parse(J.s(b, "date")).atTime(parseTime(J.s(b, "time_start")));
            if (start.plusMinutes(1).isBefore(now.minusDays(1))) continue;
            JsonObject v = J.without(b, "attendees", "cost", "payment_status", "user", "buildingid", "door");
            v.addProperty("is_past_cancellation_cutoff", now.plusMinutes(J.i(b, "cancellation_cutoff_minutes", 0)).isAfter(start));
            out.add(v);
        }
        return J.o("bookings", out);
    }

    private static JsonObject ownBooking(List<JsonObject> list, String id, Session s) {
        for (JsonObject b : list) {
            if (J.s(b, "id").equals(id) && J.s(b, "user").equals(s.id)) return b;
        }
        throw new Fail(404, "Booking not found");
    }

    private static Object cancelSpace(State st, Req r) {
        Session s = r.session;
        JsonObject b = ownBooking(st.spaceBookings, r.need("booking_id"), s);
        if (J.s(b, "status").equals("cancelled")) throw new Fail(409, "This booking is already cancelled");
        LocalDateTime start = LocalDate.parse(J.s(b, "date")).atTime(parseTime(J.s(b, "time_start")));
        if (st.now(s).plusMinutes(J.i(b, "cancellation_cutoff_minutes", 0)).isAfter(start)) throw new Fail(422, "It is too late to cancel this booking");
        b.addProperty("status", "cancelled");
        if (J.s(b, "payment_status").equals("paid")) b.addProperty("payment_status", "refunded");
        return Reply.of(J.o("space_id", J.s(b, "space_id"), "year", start.getYear(), "month", start.getMonthValue(), "days", new JsonObject()),
                "Your booking has been cancelled");
    }

    private static Object openSpaceDoor(State st, Req r) {
        Session s = r.session;
        JsonObject b = ownBooking(st.spaceBookings, r.need("bookingId"), s);
        if (J.s(b, "status").equals("cancelled")) throw new Fail(409, "This booking is cancelled");
        LocalDateTime now = st.now(s);
        LocalDateTime start = LocalDate.parse(J.s(b, "date")).atTime(parseTime(J.s(b, "time_start")));
        LocalDateTime end = LocalDate.parse(J.s(b, "date")).atTime(parseTime(J.s(b, "time_end")));
        if (now.isBefore(start.minusMinutes(15)) || now.isAfter(end)) throw new Fail(403, "The door opens only during your booking");
        if (J.arr(b, "door").size() == 0) throw new Fail(404, "This space has no door to open");
        st.doorOpenings.add(J.o("booking", J.s(b, "id"), "space", J.s(b, "space_id"), "user", s.id, "at", st.stamp(s)));
        return Reply.of(J.o("opened", true, "door", J.arr(b, "door").get(0)), "Door opened");
    }

    // ---- ad hoc costs ----

    private static Object adHocCost(State st, Req r) {
        Session s = r.session;
        JsonArray filled = J.arr(r.p, "capture_fields");
        if (r.s("serviceid") != null) {
            JsonObject svc = st.item("services", "serviceid", r.s("serviceid"), s);
            return cost(st, s, J.d(svc, "price", 0), J.d(svc, "price", 0), "", capture(st, J.arr(svc, "capture_fields"), filled, false),
                    J.b(svc, "pay_now"), J.b(svc, "pay_later"));
        }
        if (r.s("space_id") != null) {
            JsonObject sp = st.item("spaces", "id", r.s("space_id"), s);
            int minutes = r.s("duration") == null ? J.i(sp, "minimum_booking_minutes", J.i(sp, "block_size_minutes", 30)) : minutes(r.s("duration"));
            return spaceCost(st, s, sp, minutes, filled);
        }
        if (r.s("eventid") != null) {
            JsonObject ev = st.item("events", "eventid", r.s("eventid"), s);
            return cost(st, s, J.d(ev, "cost_float", 0), J.d(ev, "cost_prediscount_float", J.d(ev, "cost_float", 0)),
                    J.s(ev, "discount_description"), capture(st, J.arr(ev, "capture_fields"), filled, false), J.b(ev, "pay_now"), J.b(ev, "pay_later"));
        }
        throw new Fail(422, "Nothing to price: give serviceid, space_id or eventid");
    }

    // ---- events ----

    /** The dated sessions of an event from today on: {sessionid, start, duration, capacity}. */
    static List<JsonObject> sessions(JsonObject ev, LocalDate today) {
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject ss : J.objects(J.arr(ev, "sessions"))) {
            LocalDate day = today.plusDays(J.i(ss, "day_offset", 0));
            LocalDateTime start = day.atTime(parseTime(J.s(ss, "time", "12:00")));
            JsonObject o = ss.deepCopy();
            o.addProperty("start", start.format(State.STAMP));
            out.add(o);
        }
        return out;
    }

    static LocalDate nextSessionDate(JsonObject ev, LocalDate today) {
        for (JsonObject ss : sessions(ev, today)) return LocalDate.parse(J.s(ss, "start").substring(0, 10));
        return null;
    }

    private static int booked(State st, String eventId, String sessionId) {
        int n = 0;
        for (JsonObject b : st.eventBookings) {
            if (J.s(b, "eventid").equals(eventId) && J.s(b, "sessionid").equals(sessionId) && !J.b(b, "cancelled")) n++;
        }
        return n;
    }

    private static JsonObject userBooking(State st, Session s, String eventId, String sessionId) {
        for (JsonObject b : st.eventBookings) {
            if (J.s(b, "user").equals(s.id) && J.s(b, "eventid").equals(eventId) && J.s(b, "sessionid").equals(sessionId)
                    && !J.b(b, "cancelled")) return b;
        }
        return null;
    }

    private static JsonArray events(State st, Req r) {
        Session s = r.session;
        LocalDate today = st.today(s);
        JsonArray out = new JsonArray();
        for (JsonObject ev : J.objects(st.forBuilding("events", s.buildingId))) {
            if (r.s("itemid") != null && !r.s("itemid").equals(J.s(ev, "eventid"))) continue;
            if (r.s("category") != null && !r.s("category").isEmpty() && !r.s("category").equals(J.s(ev, "category"))) continue;
            out.add(eventView(st, ev, s, today));
        }
        if (r.s("itemid") != null && out.size() == 0) throw new Fail(404, "Event not found");
        return out;
    }

    private static JsonObject eventView(State st, JsonObject ev, Session s, LocalDate today) {
        JsonObject v = J.without(ev, "sessions", "buildings", "policy", "checkin_hash");
        String cur = st.currency(s);
        double cost = J.d(ev, "cost_float", 0);
        v.addProperty("cost", cost > 0 ? J.money(cur, cost) : "Free");
        v.addProperty("cost_prediscount", J.money(cur, J.d(ev, "cost_prediscount_float", cost)));
        v.addProperty("currency_symbol", cur);
        v.addProperty("display_reserve", cost > 0 ? "Buy ticket" : "Register");
        JsonArray list = new JsonArray();
        String lastBooking = null;
        for (JsonObject ss : sessions(ev, today)) {
            LocalDateTime start = LocalDateTime.parse(J.s(ss, "start"), State.STAMP);
            LocalDateTime end = start.plusMinutes(J.i(ss, "duration", 60));
            String sid = J.s(ss, "sessionid");
            JsonObject mine = userBooking(st, s, J.s(ev, "eventid"), sid);
            boolean soldOut = booked(st, J.s(ev, "eventid"), sid) >= J.i(ss, "capacity", Integer.MAX_VALUE);
            boolean future = start.isAfter(st.now(s));
            // the user's last booking of the event, as the app reads it ("yyyy-MM-dd'T'HH:mm:ssZ")
            if (mine != null && (lastBooking == null || J.s(mine, "booked_at").compareTo(lastBooking) > 0)) lastBooking = J.s(mine, "booked_at");
            list.add(J.o("user_booking_id", mine == null ? null : J.s(mine, "id"),
                    "user_booked_time", mine == null ? null : start.format(HM),
                    "user_booked_date", mine == null ? null : start.toLocalDate().format(State.DAY),
                    "user_booked_date_time", mine == null ? null : start.format(State.STAMP),
                    "user_booked_iso", mine == null ? null : start.toString(),
                    "sessionid", sid, "duration", String.valueOf(J.i(ss, "duration", 60)),
                    "next_session", start.format(State.STAMP), "next_session_date", start.toLocalDate().format(State.DAY),
                    "session_end_time", end.format(State.STAMP), "session_time", start.format(State.STAMP),
                    "registration_opens_iso8601", start.minusDays(30).toString(),
                    "short_timezone", st.zone(st.building(s)).getId(), "timezone", st.zone(st.building(s)).getId(),
                    "start_end_time", start.format(HM) + " - " + end.format(HM),
                    "user_booked", mine == null ? "0" : "1", "sold_out", soldOut,
                    "user_can_cancel", mine != null && future, "user_has_cancelled", false,
                    "user_payment_status", mine == null ? null : J.s(mine, "payment_status"),
                    "user_payment_text", mine == null ? null : paymentText(J.s(mine, "payment_status")),
                    "user_can_book", mine == null && !soldOut && future, "meeting_link", J.s(ev, "meeting_link", "")));
        }
        v.add("session", list);
        v.addProperty("last_booking_date_time", lastBooking);
        JsonObject pol = J.obj(ev, "policy");
        if (pol != null) v.add("policy", J.o("event_privacy", eventPolicy(J.obj(pol, "event_privacy"), s),
                "event_terms", eventPolicy(J.obj(pol, "event_terms"), s)));
        return v;
    }

    private static JsonObject eventPolicy(JsonObject unit, Session s) {
        if (unit == null) return null;
        return J.o("id", J.s(unit, "id"), "url", J.s(unit, "url"), "title", J.s(unit, "title"),
                "status", s.policies.getOrDefault(J.s(unit, "id"), ""), "mandatory", J.b(unit, "mandatory"),
                "enforce", J.b(unit, "enforce"));
    }

    private static Object bookEvent(BackendServer srv, Req r) {
        State st = srv.state();
        Session s = r.session;
        JsonObject ev = st.item("events", "eventid", r.need("eventid"), s);
        String sid = r.s("sessionid");
        JsonObject ss = null;
        for (JsonObject x : sessions(ev, st.today(s))) {
            if (sid == null ? J.s(x, "start").equals(r.s("session_time")) : J.s(x, "sessionid").equals(sid)) ss = x;
        }
        if (ss == null) throw new Fail(404, "Session not found");
        sid = J.s(ss, "sessionid");
        LocalDateTime start = LocalDateTime.parse(J.s(ss, "start"), State.STAMP);
        if (!start.isAfter(st.now(s))) throw new Fail(422, "This session has started");
        if (userBooking(st, s, J.s(ev, "eventid"), sid) != null) throw new Fail(409, "You are already registered for this session");
        if (booked(st, J.s(ev, "eventid"), sid) >= J.i(ss, "capacity", Integer.MAX_VALUE)) throw new Fail(409, "This session is sold out");
        JsonObject capt = capture(st, J.arr(ev, "capture_fields"), J.arr(r.p, "capture_fields"));
        JsonObject c = cost(st, s, J.d(ev, "cost_float", 0), J.d(ev, "cost_prediscount_float", 0), "", capt, true, true);
        double total = J.d(c, "total_cost", 0);
        String method = r.s("pay_method") != null ? r.s("pay_method") : r.s("payment_timing");
        String pay = payFor(st, s, total, method, r.s("card_id"), J.b(ev, "pay_later"), J.b(ev, "pay_now"));
        String id = "EB" + st.nextId();
        st.eventBookings.add(J.o("id", id, "eventid", J.s(ev, "eventid"), "sessionid", sid, "session_time", J.s(ss, "start"),
                "duration", J.i(ss, "duration", 60), "user", s.id, "cost", total, "payment_status", pay, "cancelled", false,
                "capture_fields", capt.get("completed"), "customer_name", r.s("customer_name") == null ? s.fullName() : r.s("customer_name"),
                "customer_email", r.s("customer_email") == null ? s.email() : r.s("customer_email"),
                "checkin_code", Integer.toHexString((id + s.id).hashCode()), "checked_in", false, "buildingid", s.buildingId,
                "booked_at", java.time.ZonedDateTime.now(st.zone(st.building(s))).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx", Locale.US))));
        boolean paid = pay.equals("paid") || pay.equals("free");
        return Reply.of(J.o("booking", id, "payment_state", paymentState(id, paid, pay)),
                pay.equals("unpaid") ? "Booking held until payment is made" : "You are registered");
    }

    private static Object myEvents(State st, Session s) {
        JsonArray out = new JsonArray();
        LocalDateTime now = st.now(s);
        for (JsonObject b : st.eventBookings) {
            if (!J.s(b, "user").equals(s.id)) continue;
            JsonObject ev = J.find(st.list("events"), "eventid", J.s(b, "eventid"));
            if (ev == null) continue;
            LocalDateTime start = LocalDateTime.parse(J.s(b, "session_time"), State.STAMP);
            LocalDateTime end = start.plusMinutes(J.i(b, "duration", 60));
            String pay = J.s(b, "payment_status");
            out.add(J.o("bookingid", J.s(b, "id"), "Label", J.s(ev, "Label"), "EventType", J.s(ev, "EventType"),
                    "eventid", J.s(ev, "eventid"), "sessionid", J.s(b, "sessionid"), "title", J.s(ev, "title"),
                    "location", J.s(ev, "location"), "display_reserve", "", "display_image_tag", J.b(ev, "display_image_tag"),
                    "image", J.s(ev, "image"), "images", J.a(J.s(ev, "image")), "cost", J.d(b, "cost", 0) > 0 ? J.money(st.currency(s), J.d(b, "cost", 0)) : "Free",
                    "user_can_cancel", !J.b(b, "cancelled") && start.isAfter(now), "cancelled", J.b(b, "cancelled"),
                    "refund_status", pay.equals("refunded") ? "Refunded" : "", "is_free_event", J.d(b, "cost", 0) <= 0,
                    "short_timezone", st.zone(st.building(s)).getId(), "timezone", st.zone(st.building(s)).getId(),
                    "session_time", J.s(b, "session_time"), "start_end_time", start.format(HM) + " - " + end.format(HM),
                    "session_end_time", end.format(State.STAMP), "next_session_date", start.toLocalDate().format(State.DAY),
                    "user_booked_date_time", J.s(b, "session_time"), "booked_iso", start.toString(),
                    "display_session_time", start.format(DateTimeFormatter.ofPattern("EEE d MMM, HH:mm", Locale.UK)),
                    "duration", String.valueOf(J.i(b, "duration", 60)), "payment_status", pay, "payment_text", paymentText(pay)));
        }
        return J.o("my_bookings", out);
    }

    private static Object cancelEvent(State st, Req r) {
        Session s = r.session;
        String eventId = r.need("eventid");
        JsonArray ids = new JsonArray();
        String title = null;
        for (JsonObject b : st.eventBookings) {
            if (!J.s(b, "user").equals(s.id) || !J.s(b, "eventid").equals(eventId) || J.b(b, "cancelled")) continue;
            if (r.s("sessionid") != null && !r.s("sessionid").equals(J.s(b, "sessionid"))) continue;
            if (r.s("sessionid") == null && r.s("session_time") != null && !r.s("session_time").equals(J.s(b, "session_time"))) continue;
            if (!LocalDateTime.parse(J.s(b, "session_time"), State.STAMP).isAfter(st.now(s))) throw new Fail(422, "This session has started");
            b.addProperty("cancelled", true);
            if (J.s(b, "payment_status").equals("paid")) b.addProperty("payment_status", "refunded");
            ids.add(J.s(b, "id"));
            title = J.s(J.find(st.list("events"), "eventid", eventId), "title");
        }
        if (ids.size() == 0) throw new Fail(404, "No booking to cancel");
        return Reply.of(J.o("session_time", r.s("session_time"), "sessionid", r.s("sessionid"), "eventid", eventId,
                "event_title", title, "bookingids", ids), "Your booking has been cancelled");
    }

    /** Event check-in scan, step 1: the scanned event QR (date, hash) names an event of the building. */
    private static Object eventAttempt(State st, Req r) {
        Session s = r.session;
        String hash = r.need("hash");
        String buildingId = r.s("buildingid") != null ? r.s("buildingid") : s.buildingId;
        LocalDate day = parseDay(r.need("date"));
        for (JsonObject ev : J.objects(st.forBuilding("events", buildingId))) {
            if (!hash.equals(J.s(ev, "checkin_hash"))) continue;
            for (JsonObject ss : sessions(ev, st.today(s))) {
                if (!J.s(ss, "start").startsWith(day.format(State.DAY))) continue;
                return J.o("status", "valid", "event_name", J.s(ev, "title"), "event_description", J.s(ev, "description"),
                        "event_location", J.s(ev, "location"), "date", J.s(ss, "start"), "buildingid", buildingId,
                        "eventtimeid", J.s(ss, "sessionid"), "eventid", J.s(ev, "eventid"), "tenantid", s.tenantId);
            }
            throw new Fail(404, "This event has no session on " + day);
        }
        throw new Fail(404, "Unknown event code");
    }

    /** Event check-in scan, step 2: the attendee's user key is checked against the session's bookings (bare reply). */
    private static Object sendUserKey(State st, Req r) {
        String key = r.need("userkey");
        String sessionId = r.need("eventtimeid");
        for (JsonObject b : st.eventBookings) {
            if (!J.s(b, "sessionid").equals(sessionId) || J.b(b, "cancelled")) continue;
            Session who = st.sessions.get(J.s(b, "user"));
            boolean match = key.equals(J.s(b, "checkin_code")) || (who != null && (key.equals(who.userKey) || key.equals(who.id)));
            if (!match) continue;
            boolean again = J.b(b, "checked_in");
            b.addProperty("checked_in", true);
            JsonObject bld = st.building(J.s(b, "buildingid"));
            JsonObject t = who == null || who.tenantId == null ? null : st.tenant(bld, who.tenantId);
            return Reply.bare(J.o("status", "success", "scan_successful", again ? "0" : "1",
                    "msg", again ? "Already checked in" : "Checked in", "apiname", "send_user_key",
                    "data", J.o("full_name", J.s(b, "customer_name"), "email", J.s(b, "customer_email"), "company", J.s(t, "name", ""),
                            "building", J.s(bld, "building_name"), "image_url", who == null ? "" : J.s(who.profile, "avatar", ""),
                            "status", again ? "already_checked_in" : "checked_in", "capture_fields", b.get("capture_fields"))));
        }
        return Reply.bare(J.o("status", "error", "scan_successful", "0", "msg", "No booking for this person", "apiname", "send_user_key", "data", null));
    }

    private static Object finalisePayment(BackendServer srv, Req r) {
        State st = srv.state();
        String id = r.need("id");
        String type = r.s("type") == null ? "" : r.s("type").toLowerCase(Locale.ROOT);
        JsonObject rec = null;
        String field = "payment_status";
        for (List<JsonObject> list : List.of(st.eventBookings, st.spaceBookings, st.serviceRequests, st.orders)) {
            for (JsonObject b : list) {
                String bid = J.s(b, "id", J.s(b, "order_id"));
                if (id.equals(bid) && J.s(b, "user").equals(r.session.id)) rec = b;
            }
        }
        if (rec == null) throw new Fail(404, "Nothing to pay for " + type + " " + id);
        String status = J.s(rec, field, "");
        if (status.equals("paid") || status.equals("free") || status.equals("Paid")) return Reply.of(J.o("id", id, "state", "paid"), "Already paid");
        if (!srv.paymentsSucceed()) throw new Fail(402, "The payment was not completed");
        rec.addProperty(field, rec.has("order_id") ? "Paid" : "paid");
        if (rec.has("order_id")) {
            rec.addProperty("status", "received");
            rec.addProperty("status_text", "Order received");
        }
        return Reply.of(J.o("id", id, "state", "paid"), "Payment completed");
    }

    // ---- loading bays ----

    private static JsonObject bayView(State st, JsonObject bay, Session s) {
        JsonObject v = J.without(bay, "buildings");
        JsonArray bs = new JsonArray();
        for (JsonObject b : J.objects(st.list("buildings"))) {
            if (st.forBuilding("loading_bays", J.s(b, "id")).contains(bay)) bs.add(J.o("id", J.i(b, "id", 0), "name", J.s(b, "building_name")));
        }
        v.add("buildings", bs);
        v.addProperty("buildingName", J.s(st.building(s), "building_name"));
        return v;
    }

    private static Object bays(State st, Session s) {
        JsonArray out = new JsonArray();
        for (JsonObject bay : J.objects(st.forBuilding("loading_bays", s.buildingId))) out.add(bayView(st, bay, s));
        return out;
    }

    private static Object bookBay(State st, Req r) {
        Session s = r.session;
        JsonObject bay = st.item("loading_bays", "id", r.need("loading_bay_id"), s);
        if (!J.b(bay, "isAvailable")) throw new Fail(422, "This loading bay is not taking requests");
        LocalDate day = parseDay(r.need("access_date"));
        LocalTime start = parseTime(r.need("start_time"));
        LocalDateTime now = st.now(s);
        if (day.isAfter(now.toLocalDate().plusDays(J.i(bay, "advancedBookingDays", 14)))) throw new Fail(422, "This date is too far ahead");
        if (day.atTime(start).isBefore(now.plusMinutes(J.i(bay, "bookingNotice", 0)))) throw new Fail(422, "Requests need more notice");
        JsonObject open = null;
        for (JsonObject o : J.objects(J.arr(bay, "openingTimes"))) {
            if (J.i(o, "dayNumber", -1) == day.getDayOfWeek().getValue() % 7 + 1) open = o;
        }
        if (open == null || J.b(open, "isClosed") || start.isBefore(parseTime(J.s(open, "startHour")))
                || start.plusMinutes(J.i(bay, "bookingInterval", 30)).isAfter(parseTime(J.s(open, "endHour")))) {
            throw new Fail(422, "The loading bay is closed then");
        }
        int same = 0;
        for (JsonObject q : st.bayRequests) {
            if (J.s(J.obj(q, "loadingBay"), "id").equals(J.s(bay, "id")) && J.s(q, "accessDate").equals(day.format(State.DAY))
                    && J.s(q, "startTime").equals(start.format(HM)) && !J.s(q, "status").equals("cancelled")) same++;
        }
        if (same >= J.i(bay, "maxVisits", 1)) throw new Fail(409, "This time is fully booked");
        int id = st.nextId();
        JsonObject b = st.building(s);
        st.bayRequests.add(J.o("id", id, "loadingBay", bayView(st, bay, s), "building", J.o("id", J.i(b, "id", 0), "name", J.s(b, "building_name")),
                "status", J.b(bay, "requires_approval") ? "review" : "accepted", "floor", r.need("floor"), "suite", r.s("suite"),
                "accessDate", day.format(State.DAY), "deliveryCompanyName", r.need("delivery_company_name"),
                "vehicleType", r.s("vehicle_type"), "registrationNumber", r.need("registration_number"), "startTime", start.format(HM),
                "comments", r.s("comments") == null ? "" : r.s("comments"), "adminComments", "", "bookedAt", st.stamp(s), "user", s.id));
        return Reply.of(J.o("id", String.valueOf(id)), "Your request has been sent");
    }

    private static Object myBayRequests(State st, Session s) {
        JsonArray out = new JsonArray();
        LocalDateTime now = st.now(s);
        for (JsonObject q : st.bayRequests) {
            if (!J.s(q, "user").equals(s.id)) continue;
            JsonObject v = J.without(q, "user");
            LocalDateTime start = LocalDate.parse(J.s(q, "accessDate")).atTime(parseTime(J.s(q, "startTime")));
            long minutes = java.time.Duration.between(now, start).toMinutes();
            boolean open = !J.s(q, "status").equals("cancelled") && !J.s(q, "status").equals("completed") && minutes > 0;
            v.addProperty("timeRemainingToCancel", (int) Math.max(0, minutes));
            v.addProperty("isCancellable", open);
            out.add(v);
        }
        return J.o("requests", out);
    }

    private static Object cancelBay(State st, Req r) {
        String id = r.need("request_id");
        for (JsonObject q : st.bayRequests) {
            if (J.s(q, "id").equals(id) && J.s(q, "user").equals(r.session.id)) {
                if (J.s(q, "status").equals("cancelled")) throw new Fail(409, "This request is already cancelled");
                LocalDateTime start = LocalDate.parse(J.s(q, "accessDate")).atTime(parseTime(J.s(q, "startTime")));
                if (!start.isAfter(st.now(r.session))) throw new Fail(422, "This request can no longer be cancelled");
                q.addProperty("status", "cancelled");
                return Reply.of(J.o("id", id), "Your request has been cancelled");
            }
        }
        throw new Fail(404, "Request not found");
    }
}
