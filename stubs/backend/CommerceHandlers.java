/*
 * Stand-in for the app's own backend: commerce. Vendors and their menus, order pricing (sizes,
 * options, delivery, promo codes, tips, tax), orders and their history, stored payment cards (the
 * card the user typed), concierge services and requests (with the staff QR scan), and subscriptions.
 * Cards are not confirmed and charges are unpaid unless a test called
 * BackendServer.setPaymentsSucceed(true).
 */
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class CommerceHandlers {
    private CommerceHandlers() {
    }

    static void register(BackendServer srv) {
        srv.on("getBuildingsVendorList", r -> vendors(srv.state(), r));
        srv.on("getVendor", r -> vendor(srv.state(), r));
        srv.on("getVendorDeliveryLocations", r -> deliveryLocations(srv.state(), r));
        srv.on("getOrderPricing", r -> pricing(srv.state(), r.session, order(r)));
        srv.on("placeOrder", r -> placeOrder(srv.state(), r));
        srv.on("orderHistory", r -> history(srv.state(), r));
        srv.on("cancelOrder", r -> cancelOrder(srv.state(), r));
        srv.on("get_stripe_cards", r -> r.session.cards.deepCopy());
        srv.on("createPaymentMethod", r -> createMethod(srv.state(), r.session));
        srv.on("confirmPaymentMethod", r -> confirmMethod(srv, r));
        srv.on("delete_stripe_card", r -> deleteCard(r));
        srv.on("getServices", r -> services(srv.state(), r));
        srv.on("setServiceRequest", r -> Reply.of(newRequest(srv.state(), r, true), "Your request has been sent"));
        srv.on("putServices", r -> putServices(srv.state(), r));
        srv.on("getMyConciergeRequests", r -> myRequests(srv.state(), r.session));
        srv.on("getServiceRequest", r -> scanRequest(srv.state(), r));
        srv.on("subscriptionNotifyMe", r -> notifyMe(srv.state(), r));
        srv.on("subscriptionList", r -> subscriptionList(srv.state(), r));
        srv.on("subscriptionRetrieve", r -> retrieve(srv.state(), r.session, r.need("subscription_id")));
        srv.on("subscriptionUpdate", r -> subscriptionUpdate(srv.state(), r));
        srv.on("subscriptionHistory", r -> subscriptionHistory(srv.state(), r.session));
    }

    // ---- vendors ----

    static JsonObject vendorDetails(State st, JsonObject v, Session s) {
        JsonObject d = J.without(v, "menu", "buildings", "delivery_locations", "external_links", "integrations");
        d.addProperty("buildingid", s.buildingId);
        d.add("policy", AppHandlers.policy(J.obj(v, "policy"), s));
        return d;
    }

    static JsonObject vendorListItem(State st, JsonObject v, Session s) {
        JsonObject integrations = J.obj(v, "integrations");
        JsonObject ritual = J.obj(integrations, "Ritual");
        if (ritual != null && System.getProperty("ritual.authServer") != null) { // the vendor's sign-in stand-in
            integrations = integrations.deepCopy();
            J.obj(integrations, "Ritual").addProperty("authentication_server", System.getProperty("ritual.authServer"));
        }
        return J.o("integrations", integrations == null ? new JsonObject() : integrations, "details", vendorDetails(st, v, s));
    }

    private static Object vendors(State st, Req r) {
        String building = r.s("buildingid") != null ? r.s("buildingid") : r.session.buildingId;
        String category = r.s("category");
        JsonArray out = new JsonArray();
        for (JsonObject v : J.objects(st.forBuilding("vendors", building))) {
            if (category != null && !category.isEmpty() && !category.equalsIgnoreCase(J.s(v, "vendor_service_category"))) continue;
            out.add(vendorListItem(st, v, r.session));
        }
        return J.o("vendors", out);
    }

    private static JsonObject findVendor(State st, Session s, String id) {
        return st.item("vendors", "id", id, s);
    }

    private static Object vendor(State st, Req r) {
        JsonObject v = findVendor(st, r.session, r.need("vendorid"));
        JsonObject links = J.obj(v, "external_links");
        return J.o("details", vendorDetails(st, v, r.session), "external_links", links == null ? J.o("links", new JsonArray()) : links,
                "menu", J.arr(v, "menu"));
    }

    private static Object deliveryLocations(State st, Req r) {
        return J.arr(findVendor(st, r.session, r.need("vendorid")), "delivery_locations");
    }

    // ---- pricing and orders ----

    private static JsonObject order(Req r) {
        JsonObject o = J.obj(r.p, "order");
        if (o == null) throw new Fail(422, "No order given");
        return o;
    }

    private static JsonObject product(JsonObject vendor, String pid) {
        for (JsonObject cat : J.objects(J.arr(vendor, "menu"))) {
            JsonObject p = J.find(J.arr(cat, "Products"), "product_id", pid);
            if (p != null) return p;
        }
        return null;
    }

    /** The OrderPriceDetails of an order, with the priced lines kept under "lines" for placeOrder. */
    static JsonObject pricing(State st, Session s, JsonObject order) {
        JsonObject vendor = findVendor(st, s, J.s(order, "vendor"));
        JsonArray soldOut = new JsonArray();
        JsonArray lines = new JsonArray();
        double subtotal = 0;
        for (JsonObject line : J.objects(J.arr(order, "order_details"))) {
            JsonObject p = product(vendor, J.s(line, "pid"));
            if (p == null) throw new Fail(404, "Product " + J.s(line, "pid") + " is not on the menu");
            if (J.b(p, "sold_out")) soldOut.add(J.o("id", J.s(p, "product_id"), "title", J.s(p, "product_name"), "type", "product"));
            JsonArray prices = J.arr(p, "cost");
            JsonObject price = J.find(prices, "size", J.s(line, "size"));
            if (price == null && prices.size() > 0) price = prices.get(0).getAsJsonObject();
            double unit = J.d(price, "price", 0);
            JsonArray addons = new JsonArray();
            for (JsonObject a : J.objects(J.arr(line, "addon"))) {
                JsonObject opt = J.find(J.arr(p, "options"), "option_id", J.s(a, "option_id"));
                JsonObject item = opt == null ? null : J.find(J.arr(opt, "Items"), "product_option_id", J.s(a, "product_option_id"));
                if (item == null) throw new Fail(404, "Option " + J.s(a, "product_option_id") + " is not offered");
                if (J.b(item, "sold_out")) soldOut.add(J.o("id", J.s(item, "product_option_id"), "title", J.s(item, "option_name"), "type", "option"));
                unit += J.d(item, "price_adjustment", 0);
                addons.add(J.o("option_id", J.s(a, "option_id"), "product_option_id", J.s(a, "product_option_id"),
                        "product_option_name", J.s(opt, "Description"), "price_adjustment", J.s(item, "price_adjustment", "0"),
                        "option_name", J.s(item, "option_name")));
            }
            int count = Math.max(1, J.i(line, "product_count", 1));
            double total = J.round2(unit * count);
            subtotal += total;
            lines.add(J.o("item_name", J.s(p, "product_name"), "cost", String.format(Locale.US, "%.2f", unit), "pid", J.s(p, "product_id"),
                    "product_count", String.valueOf(count), "size", J.s(price, "size"), "size_label", J.s(price, "label"),
                    "cost_total", total, "addon", addons));
        }
        subtotal = J.round2(subtotal);
        double delivery = 0;
        if (J.s(order, "delivery_location") != null) {
            JsonObject loc = J.find(J.arr(vendor, "delivery_locations"), "id", J.s(order, "delivery_location"));
            if (loc == null) throw new Fail(404, "Unknown delivery location");
            delivery = J.d(loc, "additional_cost", 0);
        }
        String code = J.s(order, "promo_code");
        double promo = 0;
        JsonObject promoOut = J.o("valid", false, "name", "", "value", "", "message", "");
        if (code != null && !code.isEmpty()) {
            JsonObject pc = J.find(st.list("promo_codes"), "code", code.toUpperCase(Locale.ROOT));
            if (pc == null || J.i(vendor, "disable_promo_code", 0) == 1) {
                promoOut = J.o("valid", false, "name", code, "value", "", "message", "This promo code is not valid");
            } else {
                promo = J.s(pc, "type", "percent").equals("percent") ? subtotal * J.d(pc, "value", 0) / 100 : Math.min(subtotal, J.d(pc, "value", 0));
                promo = J.round2(promo);
                promoOut = J.o("valid", true, "name", code, "value", J.money(st.currency(s), promo), "message", J.s(pc, "description", "Promo applied"));
            }
        }
        double tip = 0;
        JsonObject tipOption = null;
        if (J.b(vendor, "enable_gratuity")) {
            tipOption = J.find(J.arr(vendor, "gratuity"), "id", J.s(order, "gratuity_id"));
            if (tipOption != null) {
                tip = J.s(tipOption, "type", "percent").equals("percent") ? subtotal * J.d(tipOption, "amount", 0) / 100 : J.d(tipOption, "amount", 0);
                tip = J.round2(tip);
            }
        }
        JsonObject tax = st.tax(s, J.round2(subtotal - promo + delivery));
        double total = J.round2(J.d(tax, "total", 0) + tip);
        String cur = st.currency(s);
        boolean open = J.s(vendor, "is_available", "1").equals("1");
        JsonObject out = J.o("sold_out", soldOut, "partially_sold_out", new JsonArray(),
                "canPlace", soldOut.size() == 0 && open && lines.size() > 0, "promo", promoOut,
                "cost", J.o("subtotal", J.money(cur, subtotal), "delivery", delivery > 0 ? J.money(cur, delivery) : "", "promoDiscount", promo > 0 ? J.money(cur, promo) : "",
                        "tax", J.money(cur, J.d(tax, "taxComponent", 0)), "gratuity_amount", tip > 0 ? J.money(cur, tip) : "", "total", J.money(cur, total)),
                "costUnformatted", J.o("subtotal", subtotal, "delivery", delivery, "promoDiscount", promo,
                        "tax", J.d(tax, "taxComponent", 0), "gratuity_amount", tip, "total", total),
                "tax", J.o("taxInclusive", J.b(tax, "taxInclusive"), "taxName", J.s(tax, "taxName"), "taxRatePerc", J.d(tax, "taxRate", 0)),
                "message", !open ? J.s(vendor, "not_available_msg", "Closed") : soldOut.size() > 0 ? "Some items are sold out" : null);
        out.add("lines", lines);
        if (tipOption != null) out.add("tip_option", tipOption);
        return out;
    }

    private static Object placeOrder(State st, Req r) {
        Session s = r.session;
        JsonObject order = order(r);
        JsonObject price = pricing(st, s, order);
        if (!J.b(price, "canPlace")) throw new Fail(409, J.s(price, "message", "The order cannot be placed"));
        JsonObject vendor = findVendor(st, s, J.s(order, "vendor"));
        double total = J.d(J.obj(price, "costUnformatted"), "total", 0);
        double sent = J.d(order, "cost", total);
        if (Math.abs(sent - total) > 0.01 && Math.abs(sent - J.d(J.obj(price, "costUnformatted"), "subtotal", total)) > 0.01) {
            throw new Fail(409, "The price is now " + J.money(st.currency(s), total));
        }
        String type = J.s(order, "payment_type", "pay_now");
        boolean onArrival = type.contains("arrival");
        JsonObject card = J.find(s.cards, "card_id", J.s(order, "card"));
        String payment;
        if (total <= 0) payment = "Not required";
        else if (onArrival) payment = "Not required";
        else if (BookingHandlers.charge(st, s, J.s(order, "card"), total)) payment = "Paid";
        else throw new Fail(402, "The payment was not completed");
        int id = st.nextId();
        LocalDateTime now = st.now(s);
        JsonObject loc = J.find(J.arr(vendor, "delivery_locations"), "id", J.s(order, "delivery_location"));
        JsonArray custom = new JsonArray();
        for (JsonObject f : J.objects(J.arr(order, "custom_fields"))) {
            JsonObject def = null;
            if (loc != null) def = J.find(J.arr(loc, "custom_fields"), "id", J.s(f, "id"));
            custom.add(J.o("title", J.s(def, "title", J.s(f, "id")), "value", J.s(f, "value")));
        }
        JsonObject u = J.obj(price, "costUnformatted");
        JsonObject rec = J.o("order_id", String.valueOf(id), "vendor_banner", J.s(vendor, "vendor_banner"), "vendor_name", J.s(vendor, "vendor_name"),
                "vendor_id", J.s(vendor, "id"), "vendor_location", J.s(vendor, "location"), "invoice_number", "INV-" + id,
                "sms_pin", String.format(Locale.US, "%04d", id % 10000), "order_date", now.format(State.STAMP),
                "delivery_date", J.s(order, "delivery_date", now.toLocalDate().format(State.DAY)),
                "delivery_time", J.s(order, "delivery_time", ""), "delivery_location", J.s(loc, "name", ""),
                "delivery_location_serving_type", loc == null ? "pickup" : "delivery",
                "status", "received", "status_text", "Order received", "status_text_long", "The vendor has your order",
                "cost_delta", "0", "is_favourite", "0", "custom_fields", custom, "order_details", price.get("lines"),
                "vendor_business_number", J.s(vendor, "business_number", ""), "vendor_business_number_name", J.s(vendor, "business_number_name", ""),
                "cost_total", J.d(u, "total", 0), "cost_discounted", J.d(u, "promoDiscount", 0),
                "cost_total_discounted", J.d(u, "total", 0), "cost_delivery", J.d(u, "delivery", 0), "cost_subtotal", J.d(u, "subtotal", 0),
                "cost_tax", J.d(u, "tax", 0), "payment_type", onArrival ? "pay_on_arrival" : "pay_now", "payment_status", payment,
                "isCancellable", true, "tax_name", J.s(J.obj(price, "tax"), "taxName"), "tax_inclusive", J.b(J.obj(price, "tax"), "taxInclusive"),
                "valid_for_reorder", "1", "promotion_code", J.s(order, "promo_code", ""), "cost_gratuity", J.d(u, "gratuity_amount", 0),
                "card_brand", J.s(card, "brand", ""), "card_last4", J.s(card, "last4", ""), "gratuity", price.get("tip_option"),
                "reorder_validation", J.o("missing_products", new JsonArray(), "missing_options", new JsonArray(),
                        "changed_price_products", new JsonArray(), "changed_price_options", new JsonArray(),
                        "sold_out_products", new JsonArray(), "sold_out_options", new JsonArray()),
                "user", s.id, "category", J.s(vendor, "vendor_service_category"));
        st.orders.add(rec);
        return Reply.of(J.o("orderId", String.valueOf(id)), "Order placed");
    }

    private static Object history(State st, Req r) {
        Session s = r.session;
        int limit = J.i(r.p, "limit", 10);
        String category = r.s("category");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : st.orders) {
            if (!J.s(o, "user").equals(s.id)) continue;
            if (category != null && !category.isEmpty() && !category.equalsIgnoreCase(J.s(o, "category"))) continue;
            mine.add(0, o);
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : mine.subList(0, Math.min(limit, mine.size()))) {
            JsonObject v = J.without(o, "user", "category");
            String status = J.s(o, "status");
            v.addProperty("isCancellable", status.equals("received") || status.equals("pending acceptance"));
            out.add(v);
        }
        return out;
    }

    private static Object cancelOrder(State st, Req r) {
        String id = r.need("orderid");
        for (JsonObject o : st.orders) {
            if (!J.s(o, "order_id").equals(id) || !J.s(o, "user").equals(r.session.id)) continue;
            String status = J.s(o, "status");
            if (!status.equals("received") && !status.equals("pending acceptance")) throw new Fail(409, "This order can no longer be cancelled");
            o.addProperty("status", "cancelled");
            o.addProperty("status_text", "Cancelled");
            o.addProperty("status_text_long", "You cancelled this order");
            if (J.s(o, "payment_status").equals("Paid")) o.addProperty("payment_status", "Refunded");
            return Reply.of(J.o("orderid", id, "status", "cancelled"), "Your order has been cancelled");
        }
        throw new Fail(404, "Order not found");
    }

    // ---- cards ----

    private static Object createMethod(State st, Session s) {
        // The provider details this returns are fixed strings (publishable key, connected account,
        // and a client secret built from the local id) plus a customer id made from the session
        // id's hash. In this stub nothing is created with Stripe, and the secret cannot drive a
        // real Stripe setup, unlike a live Stripe integration, where these values are issued by
        // Stripe for the account and customer.
        int id = st.nextId();
        s.pendingCards.put(id, J.o("id", id));
        return J.o("provider", "stripe", "id", id, "provider_details", J.o("client_secret", "seti_" + id + "_secret",
                "public_key", "pk_test_standin", "connected_account", "acct_standin", "customer", "cus_" + s.id.hashCode()));
    }

    /** Confirms a set-up payment method with the card the user typed (number, expiry "MM/YY"); unconfirmed unless a test set payments to succeed. */
    private static Object confirmMethod(BackendServer srv, Req r) {
        Session s = r.session;
        int id = J.i(r.p, "id", -1);
        if (!s.pendingCards.containsKey(id)) throw new Fail(404, "Unknown payment method setup");
        String number = r.need("number").replaceAll("[^0-9]", "");
        if (number.length() < 12 || !luhn(number)) throw new Fail(422, "The card number is not valid");
        String[] exp = r.need("expiry").trim().split("\\s*/\\s*");
        int month = exp.length == 2 && exp[0].matches("\\d{1,2}") ? Integer.parseInt(exp[0]) : 0;
        int year = exp.length == 2 && exp[1].matches("\\d{2}|\\d{4}") ? Integer.parseInt(exp[1]) % 100 + 2000 : 0;
        if (month < 1 || month > 12 || year == 0) throw new Fail(422, "The expiry date is not valid");
        if (YearMonth.of(year, month).isBefore(YearMonth.now())) throw new Fail(422, "The card has expired");
        if (!srv.paymentsSucceed()) throw new Fail(402, "The card was not confirmed");
        s.pendingCards.remove(id);
        String brand = number.startsWith("4") ? "visa" : number.matches("(5[1-5]|2[2-7]).*") ? "mastercard"
                : number.matches("3[47].*") ? "amex" : "card";
        s.cards.add(J.o("card_id", String.valueOf(id), "exp_year", year, "exp_month", month, "last4", number.substring(number.length() - 4), "brand", brand));
        return Reply.of(J.o("card", J.o("id", String.valueOf(id), "requires_setup", false, "deleted", false)), "Card saved");
    }

    /** The card number's check digit (Luhn). */
    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static Object deleteCard(Req r) {
        String id = r.need("card_id");
        JsonObject card = J.find(r.session.cards, "card_id", id);
        if (card == null) throw new Fail(404, "Card not found");
        r.session.cards.remove(card);
        return Reply.of(r.session.cards.deepCopy(), "Card removed");
    }

    // ---- concierge ----

    private static JsonObject serviceView(State st, JsonObject svc, Session s) {
        JsonObject v = J.without(svc, "buildings", "price", "loan_password");
        v.addProperty("currency_symbol", st.currency(s));
        return v;
    }

    private static Object services(State st, Req r) {
        Session s = r.session;
        JsonArray out = new JsonArray();
        for (JsonObject svc : J.objects(st.forBuilding("services", s.buildingId))) {
            if (r.s("itemid") != null && !r.s("itemid").equals(J.s(svc, "serviceid"))) continue;
            if (r.s("category") != null && !r.s("category").isEmpty() && !r.s("category").equals(J.s(svc, "category"))) continue;
            out.add(serviceView(st, svc, s));
        }
        if (r.s("itemid") != null && out.size() == 0) throw new Fail(404, "Service not found");
        JsonObject t = s.tenantId == null ? null : st.tenant(st.building(s), s.tenantId);
        return J.o("services", out, "header_text", "How can we help?", "title", "Concierge",
                "userdetails", J.o("name", s.fullName(), "email", s.email(), "mobile", J.s(s.profile, "mobile_number", ""), "company", J.s(t, "name", "")));
    }

    /** Stores a concierge request; charge false when a subscription plan pays for it instead. */
    private static JsonObject newRequest(State st, Req r, boolean charge) {
        Session s = r.session;
        JsonObject svc = st.item("services", "serviceid", r.need("serviceid"), s);
        if (J.i(svc, "is_readonly", 0) == 1) throw new Fail(422, "This service cannot be requested in the app");
        JsonObject capt = BookingHandlers.capture(st, J.arr(svc, "capture_fields"), J.arr(r.p, "capture_fields"));
        double total = J.d(BookingHandlers.cost(st, s, J.d(svc, "price", 0), J.d(svc, "price", 0), "", capt, true, true), "total_cost", 0);
        String pay = !charge ? "subscription" : BookingHandlers.payFor(st, s, total, r.s("payment_timing"), r.s("card_id"),
                J.b(svc, "pay_later"), J.b(svc, "pay_now"));
        int id = st.nextId();
        String hash = Integer.toHexString((id + s.id).hashCode());
        String name = r.s("customer_name") != null ? r.s("customer_name") : s.fullName();
        JsonObject rec = J.o("id", id, "hash", hash, "serviceid", J.s(svc, "serviceid"), "service_type", J.s(svc, "service_type"),
                "service", J.o("name", J.s(svc, "title"), "description", J.s(svc, "description"), "mode", J.s(svc, "mode"), "image_url", J.s(svc, "image")),
                "requestedon", st.stamp(s), "processed_by", "", "current_state", "New", "picked_at", "", "completed_at", "",
                "service_data", J.o("email_address", r.s("email_address") != null ? r.s("email_address") : s.email(), "customer_name", name,
                        "customer_company", r.s("customer_company"), "customer_mobile", r.s("customer_mobile")),
                "qrcode", st.server.url() + "files/qr-" + id + ".png", "capture_fields", capt.get("completed"),
                "pending_approval", J.b(svc, "require_approval"), "cost", total, "payment_status", pay, "user", s.id,
                "buildingid", s.buildingId, "history", new JsonArray());
        st.serviceRequests.add(rec);
        return J.o("id", String.valueOf(id), "hash", hash, "service_type", J.s(rec, "service_type"), "service", rec.get("service"),
                "requestedon", J.s(rec, "requestedon"), "processed_by", "", "current_state", "New", "service_data", rec.get("service_data"),
                "qrcode", J.s(rec, "qrcode"));
    }

    private static Object putServices(State st, Req r) {
        if (r.s("servicerequestid") != null) return advanceRequest(st, r);
        Session s = r.session;
        JsonObject plan = null;
        JsonObject svc = st.item("services", "serviceid", r.need("serviceid"), s);
        if (r.s("plan_id") != null) {
            plan = J.find(J.arr(svc, "subscriptions"), "plan_id", r.s("plan_id"));
            if (plan == null || !J.b(plan, "is_available")) throw new Fail(404, "This plan is not available");
        }
        JsonObject created = newRequest(st, r, plan == null);
        JsonObject saved = J.find(J.list(st.serviceRequests), "id", J.s(created, "id"));
        if (plan != null) {
            JsonObject sub = startSubscription(st, s, svc, plan, r.s("card_id"));
            saved.add("subscription", subscriptionDetails(sub));
            saved.addProperty("payment_status", J.s(sub, "status").equals("active") ? "paid" : "unpaid");
        }
        return J.o("servicerequestid", J.s(created, "id"), "pending_approval", J.b(saved, "pending_approval") ? "1" : "0",
                "msg", J.s(saved, "payment_status").equals("unpaid") ? "Your request is waiting for payment" : "Your request has been sent",
                "current_state", "New");
    }

    private static JsonObject ownRequestByHash(State st, Req r) {
        String id = r.need("servicerequestid");
        for (JsonObject x : st.serviceRequests) {
            if (J.s(x, "id").equals(id) && J.s(x, "hash").equals(r.s("hash"))) {
                JsonObject b = st.building(J.s(x, "buildingid"));
                if (!J.s(b, "concierge_password", "").equals(r.s("password"))) throw new Fail(403, "The password is not correct");
                return x;
            }
        }
        throw new Fail(404, "Unknown request code");
    }

    /** Staff QR scan: a loan is checked out (In Progress) then returned (Complete); other services go New -> In Progress -> Complete. */
    private static Object advanceRequest(State st, Req r) {
        JsonObject x = ownRequestByHash(st, r);
        String state = J.s(x, "current_state");
        if (state.equals("Complete")) throw new Fail(409, "This request is already complete");
        String next = state.equals("New") ? "In Progress" : "Complete";
        Session staff = r.session;
        x.addProperty("current_state", next);
        x.addProperty("processed_by", staff.fullName());
        if (next.equals("In Progress")) x.addProperty("picked_at", st.stamp(staff));
        else x.addProperty("completed_at", st.stamp(staff));
        JsonArray history = J.arr(x, "history");
        history.add(J.o("id", st.nextId(), "created", st.stamp(staff), "service_name", J.s(J.obj(x, "service"), "name"),
                "processed_by", staff.fullName(), "current_state", next, "picked_at", J.s(x, "picked_at"), "mode", J.s(J.obj(x, "service"), "mode")));
        x.add("history", history);
        return J.o("servicerequestid", J.s(x, "id"), "pending_approval", "0", "msg", next.equals("Complete") ? "Completed" : "Checked out",
                "current_state", next);
    }

    private static Object scanRequest(State st, Req r) {
        JsonObject x = ownRequestByHash(st, r);
        Session owner = st.sessions.get(J.s(x, "user"));
        JsonArray outstanding = new JsonArray();
        for (JsonObject other : st.serviceRequests) {
            if (J.s(other, "user").equals(J.s(x, "user")) && !J.s(other, "id").equals(J.s(x, "id"))
                    && J.s(other, "current_state").equals("In Progress")) {
                outstanding.add(J.o("id", J.i(other, "id", 0), "created", J.s(other, "requestedon"), "service_name", J.s(J.obj(other, "service"), "name"),
                        "processed_by", J.s(other, "processed_by"), "current_state", "In Progress", "picked_at", J.s(other, "picked_at"),
                        "mode", J.s(J.obj(other, "service"), "mode")));
            }
        }
        return J.o("id", J.s(x, "id"), "service_type", J.s(x, "service_type"), "service", x.get("service"), "requestedon", J.s(x, "requestedon"),
                "processed_by", J.s(x, "processed_by"), "current_state", J.s(x, "current_state"), "picked_at", J.s(x, "picked_at"),
                "completed_at", J.s(x, "completed_at"), "avatar", owner == null ? "" : J.s(owner.profile, "avatar", ""),
                "service_data", x.get("service_data"), "qrcode", J.s(x, "qrcode"), "history", outstanding, "capture_fields", x.get("capture_fields"));
    }

    private static Object myRequests(State st, Session s) {
        JsonArray out = new JsonArray();
        for (JsonObject x : st.serviceRequests) {
            if (!J.s(x, "user").equals(s.id)) continue;
            out.add(J.o("capture_fields", x.get("capture_fields"), "current_state", J.s(x, "current_state"),
                    "current_state_label", J.s(x, "current_state"), "id", J.i(x, "id", 0), "pending_approval", J.b(x, "pending_approval"),
                    "qrcode", J.s(x, "qrcode"), "requestedon", J.s(x, "requestedon"), "service", x.get("service"),
                    "service_type", J.s(x, "service_type"), "subscription", x.get("subscription")));
        }
        return J.o("page_count", 1, "row_count", out.size(), "status", "success", "page_data", out);
    }

    // ---- subscriptions ----

    private static JsonObject startSubscription(State st, Session s, JsonObject svc, JsonObject plan, String cardId) {
        double cost = J.d(plan, "amount", 0);
        boolean paid = BookingHandlers.charge(st, s, cardId, cost);
        int id = st.nextId();
        LocalDate today = st.today(s);
        JsonObject card = J.find(s.cards, "card_id", cardId);
        JsonObject sub = J.o("subscription_id", id, "subscription_name", J.s(svc, "title") + " - " + J.s(plan, "plan_description"),
                "status", paid ? "active" : "pending", "cost", J.s(plan, "cost"), "amount", cost, "frequency", J.s(plan, "frequency"),
                "start_date", today.format(State.DAY), "renewal_date", renewal(today, J.s(plan, "frequency")).format(State.DAY),
                "card_id", cardId == null ? "0" : cardId, "card_type", J.s(card, "brand", ""), "last4", J.s(card, "last4", ""),
                "plan_id", J.s(plan, "plan_id"), "user", s.id, "created", st.stamp(s));
        st.subscriptions.add(sub);
        if (paid) payment(st, s, sub);
        return sub;
    }

    private static LocalDate renewal(LocalDate from, String frequency) {
        String f = frequency == null ? "" : frequency.toLowerCase(Locale.ROOT);
        return f.startsWith("week") ? from.plusWeeks(1) : f.startsWith("year") || f.startsWith("annual") ? from.plusYears(1) : from.plusMonths(1);
    }

    private static void payment(State st, Session s, JsonObject sub) {
        st.subscriptionPayments.add(J.o("subscription_id", J.i(sub, "subscription_id", 0), "subscription_name", J.s(sub, "subscription_name"),
                "card_id", J.s(sub, "card_id"), "card_type", J.s(sub, "card_type"), "last4", J.s(sub, "last4"), "cost", amount(sub),
                "date", st.today(s).format(State.DAY), "user", s.id));
    }

    /** The subscription's price as the app shows it after the building's currency symbol ("12.00"). */
    private static String amount(JsonObject sub) {
        return String.format(Locale.ROOT, "%.2f", J.d(sub, "amount", 0));
    }

    private static JsonObject subscriptionDetails(JsonObject sub) {
        return J.o("id", J.s(sub, "subscription_id"), "subscription_start_date", J.s(sub, "start_date"), "subscription_interval", J.s(sub, "frequency"),
                "subscription_cost", J.s(sub, "cost"), "product_name", J.s(sub, "subscription_name"), "plan_label", J.s(sub, "frequency"),
                "created", J.s(sub, "created"));
    }

    private static JsonObject ownSubscription(State st, Session s, String id) {
        for (JsonObject sub : st.subscriptions) {
            if (J.s(sub, "subscription_id").equals(id) && J.s(sub, "user").equals(s.id)) return sub;
        }
        throw new Fail(404, "Subscription not found");
    }

    private static JsonObject listView(JsonObject sub) {
        return J.o("subscription_id", J.i(sub, "subscription_id", 0), "subscription_name", J.s(sub, "subscription_name"),
                "status", J.s(sub, "status"), "cost", amount(sub), "renewal_date", J.s(sub, "renewal_date"), "card_id", J.s(sub, "card_id"));
    }

    private static Object subscriptionList(State st, Req r) {
        String status = r.s("subscription_status") == null ? "all" : r.s("subscription_status");
        JsonArray out = new JsonArray();
        for (JsonObject sub : st.subscriptions) {
            if (!J.s(sub, "user").equals(r.session.id)) continue;
            String st2 = J.s(sub, "status");
            boolean keep = status.equals("all") || status.equals(st2) || (status.equals("approved") && st2.equals("active"));
            if (keep) out.add(listView(sub));
        }
        return out;
    }

    private static Object retrieve(State st, Session s, String id) {
        JsonObject sub = ownSubscription(st, s, id);
        return J.o("subscription_id", J.i(sub, "subscription_id", 0), "subscription_name", J.s(sub, "subscription_name"),
                "status", J.s(sub, "status"), "cost", amount(sub), "card_id", J.i(sub, "card_id", 0), "card_type", J.s(sub, "card_type"),
                "last4", J.s(sub, "last4"), "start_date", J.s(sub, "start_date"), "renewal_date", J.s(sub, "renewal_date"));
    }

    private static Object subscriptionUpdate(State st, Req r) {
        Session s = r.session;
        JsonObject sub = ownSubscription(st, s, r.need("subscription_id"));
        String status = r.s("status") == null ? "" : r.s("status").toLowerCase(Locale.ROOT);
        String cardId = r.s("card_id");
        if (status.isEmpty()) {
            JsonObject card = J.find(s.cards, "card_id", cardId);
            if (card == null) throw new Fail(404, "Card not found");
            sub.addProperty("card_id", cardId);
            sub.addProperty("card_type", J.s(card, "brand"));
            sub.addProperty("last4", J.s(card, "last4"));
        } else if (status.startsWith("cancel")) {
            sub.addProperty("status", "cancelled");
        } else if (status.equals("active") || status.equals("activate")) {
            JsonObject card = J.find(s.cards, "card_id", cardId);
            if (card == null) throw new Fail(404, "Card not found");
            sub.addProperty("card_id", cardId);
            sub.addProperty("card_type", J.s(card, "brand"));
            sub.addProperty("last4", J.s(card, "last4"));
            if (!J.s(sub, "status").equals("active")) {
                if (!BookingHandlers.charge(st, s, cardId, J.d(sub, "amount", 0))) {
                    throw new Fail(402, "The card payment was not completed");
                }
                sub.addProperty("status", "active");
                sub.addProperty("renewal_date", renewal(st.today(s), J.s(sub, "frequency")).format(State.DAY));
                payment(st, s, sub);
            }
        } else {
            throw new Fail(422, "Unknown status " + status);
        }
        return Reply.of(listView(sub), "Subscription " + J.s(sub, "status"));
    }

    private static Object subscriptionHistory(State st, Session s) {
        JsonArray out = new JsonArray();
        for (JsonObject p : st.subscriptionPayments) {
            if (J.s(p, "user").equals(s.id)) out.add(J.without(p, "user"));
        }
        return out;
    }

    private static Object notifyMe(State st, Req r) {
        String plan = r.need("plan_id");
        boolean known = false;
        for (JsonObject svc : J.objects(st.forBuilding("services", r.session.buildingId))) {
            if (J.find(J.arr(svc, "subscriptions"), "plan_id", plan) != null) known = true;
        }
        if (!known) throw new Fail(404, "Plan not found");
        st.mail(r.session.email(), "Plan " + plan, "We will tell you when plan " + plan + " is available");
        return J.o("response", "We will let you know when this plan is available");
    }
}
