/*
 * Stand-in for the Kastle-style SDK's servers (test/dev server, not the vendor's): the work behind
 * each API the SDK's services/api classes call. Requests carry the SecurityToken header the SDK
 * stores after ValidateUser or registration without PIN; OfflineLockInfo's virtual card must be the
 * session user's, and AllegionKey is matched by lock serial and cardholder id.
 *
 * Error codes where the SDK maps one (Utils.applyErrorCode): 60108 unknown user, 60131 wrong
 * temporary PIN, 60129 temporary PIN expired or never issued, 60142 module not subscribed;
 * 10001 (KSRemoteUnlockApi) PKOC credentials missing for a PKOC reader.
 */
package kastleserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import kastleserver.KastleServer.Ok;
import kastleserver.KastleServer.Refusal;
import kastleserver.KastleServer.Req;
import kastleserver.KastleState.User;

import static kastleserver.KastleState.arr;
import static kastleserver.KastleState.b;
import static kastleserver.KastleState.hmacHex;
import static kastleserver.KastleState.i;
import static kastleserver.KastleState.o;
import static kastleserver.KastleState.obj;
import static kastleserver.KastleState.pick;
import static kastleserver.KastleState.s;
import static kastleserver.KastleState.wire;

final class KastleHandlers {
    static final String NOT_ENABLED = "You are not enabled for DallanexPresence.";
    /** Preference ids the SDK sends: sound, vibrate, unlock distance, office start/end, work days, low power, foreground, favourite zone. */
    static final List<Integer> PREFERENCE_IDS = Arrays.asList(1, 3, 4, 5, 6, 7, 11, 13, 17);
    static final String[] PREFERENCE_NAMES = {"", "Sound", "", "Vibrate", "GlobalSensitivity", "OfficeStartHour", "OfficeEndHour",
        "OfficeWorkDays", "", "", "", "LowPowerMode", "", "ForeGroundMode", "", "", "", "FavoriteZone"};

    private final KastleServer server;

    private KastleHandlers(KastleServer server) {
        this.server = server;
    }

    private KastleState st() {
        return server.state();
    }

    static void register(KastleServer server) {
        KastleHandlers h = new KastleHandlers(server);
        server.on("ValidateUser", h::validateUser);
        server.on("GenerateTempPin", h::generateTempPin);
        server.on("RegisterSdkMobileUserWithTempPin", h::registerWithPin);
        server.on("RegisterSdkMobileUserWithoutPin", h::registerWithoutPin);
        server.on("ValidateUserToken", h::validateToken);
        server.on("AuthorizedReaders", h::authorizedReaders);
        server.on("NonBleReaders", h::nonBleReaders);
        server.on("UnlatchDoor", r -> h.remoteUnlock(r, "UnlatchDoor"));
        server.on("RemoteUnlock", r -> h.remoteUnlock(r, "RemoteUnlock"));
        server.on("SetDefaultFloor", h::setDefaultFloor);
        server.on("GetBuildingZoneDetails", h::zones);
        server.on("Preferences", h::preferences);
        server.on("BuildingEntryExit", h::entryExit);
        server.on("BuildingEntryExitList", h::entryExitList);
        server.on("SetQuestionnaireResponse", h::attestHealth);
        server.on("Heartbeat", h::heartbeat);
        server.on("AppAwake", h::appAwake);
        server.on("AuditLockData", h::auditLockData);
        server.on("ReportOfflineAccess", h::reportOfflineAccess);
        server.on("UpdateDeviceId", h::updateDeviceId);
        server.on("UpdatePKOC", h::updatePkoc);
        server.on("OfflineLockInfo", h::offlineLockInfo);
        server.on("AllegionKey", h::allegionKey);
        server.on("AllegionLockTour", h::allegionLockTour);
        server.on("AllegionLockTourAcknowledgment", h::tourAcknowledgment);
    }

    // ---- sessions ----

    private User auth(Req req) {
        String token = req.header("SecurityToken");
        if (token == null || token.isEmpty()) throw new Refusal("Security token missing.", null, "INVALID");
        User u = st().userByToken(token);
        if (u == null) throw new Refusal("Invalid security token.", null, "INVALID");
        if (!u.enabled()) throw new Refusal(NOT_ENABLED, null, "VALID");
        return u;
    }

    private User registered(Req req) {
        User u = auth(req);
        if (!u.registered) throw new Refusal("Not a registered user.", null, "VALID");
        return u;
    }

    private User byEmail(JsonObject body) {
        User u = st().user(s(body, "EmailId"));
        if (u == null) throw new Refusal("No user was found for this e-mail address.", 60108, null);
        if (!u.enabled()) throw new Refusal(NOT_ENABLED, null, null);
        return u;
    }

    private void requireModule(User u, String module) {
        if (!st().hasModule(u, module)) throw new Refusal("Your enterprise is not subscribed to " + module + ".", 60142, "VALID");
    }

    // ---- registration ----

    private Ok validateUser(Req req) {
        JsonObject body = req.obj();
        User u = byEmail(body);
        String mobile = digits(s(body, "MobileNumber"));
        if (!mobile.isEmpty() && !mobile.equals("5555555555") && !mobile.endsWith(digits(s(u.seed, "MobileNumber")))) {
            throw new Refusal("The mobile number does not match our records.", null, null);
        }
        // a new validation starts a new device session: the old token ends, the device registers again
        u.token = KastleState.newToken();
        u.registered = false;
        st().newTempPin(u);
        st().record("ValidateUser", u, body);
        return new Ok(sessionData(u), "A temporary PIN has been sent to " + u.email() + ".");
    }

    private Ok generateTempPin(Req req) {
        User u = auth(req);
        st().newTempPin(u);
        st().record("GenerateTempPin", u, req.body);
        return new Ok(sessionData(u), "A new temporary PIN has been sent to " + u.email() + ".");
    }

    private JsonObject sessionData(User u) {
        return o("SecurityToken", u.token, "UserFlag", i(u.seed, "UserFlag", 1), "UserStatus", s(u.seed, "UserStatus"),
                "UserType", i(u.seed, "UserType", 1), "InstAlertEnabled", String.valueOf(b(u.seed, "InstAlertEnabled")));
    }

    private Ok registerWithPin(Req req) {
        User u = auth(req);
        JsonObject body = req.obj();
        if (u.tempPin == null) throw new Refusal("No temporary PIN is pending; request a new one.", 60129, "VALID");
        if (System.currentTimeMillis() - u.tempPinIssuedAt > KastleState.TEMP_PIN_LIFETIME_MS) {
            u.tempPin = null;
            throw new Refusal("The temporary PIN has expired; request a new one.", 60129, "VALID");
        }
        if (!u.tempPin.equals(s(body, "TemporaryPin"))) throw new Refusal("The temporary PIN is incorrect.", 60131, "VALID");
        u.tempPin = null;
        registerDevice(u, body, false);
        return new Ok(registrationData(u), "User registered successfully.");
    }

    private Ok registerWithoutPin(Req req) {
        JsonObject body = req.obj();
        User u = byEmail(body);
        String expected = KastleState.normalizeGuid(s(u.seed, "_identityGuid"));
        String given = KastleState.normalizeGuid(s(body, "UserIdentityGUID"));
        if (given == null || given.isEmpty() || (expected != null && !expected.equals(given))) {
            throw new Refusal("The user identity does not match our records.", null, null);
        }
        u.token = KastleState.newToken();
        u.tempPin = null;
        registerDevice(u, body, true);
        return new Ok(registrationData(u), "User registered successfully.");
    }

    private void registerDevice(User u, JsonObject body, boolean withoutPin) {
        u.registered = true;
        u.registeredWithoutPin = withoutPin;
        for (String k : new String[]{"AppVersion", "DeviceManufacturer", "DeviceModel", "DeviceOS", "DeviceBuildId", "WebApiVersion",
            "SdkVersion", "ApplicationName"}) {
            if (body.has(k)) u.device.add(k, body.get(k));
        }
        u.deviceRegistrationId = s(body, "DeviceRegistrationID");
        String pkoc = s(body, "PKOC");
        if (pkoc != null && !pkoc.isEmpty()) u.pkoc = pkoc;
        st().record(withoutPin ? "RegisterSdkMobileUserWithoutPin" : "RegisterSdkMobileUserWithTempPin", u, body);
    }

    private JsonObject registrationData(User u) {
        JsonObject cms = null;
        JsonObject al = obj(u.seed, "_allegion");
        if (al.size() > 0) {
            cms = pick(al, "CredentialId", "ItegrationId", "SubscriptionKey");
            cms.addProperty("AllegionAccessToken", KastleState.newToken());
            cms.addProperty("AllegionIdToken", KastleState.newToken());
        }
        return o("CardholderDetails", cardholder(u), "CardDetailsList", cards(u), "CardDetails", wire(u.card()),
                "SecurityToken", u.token, "Allegion2Locks", st().hasModule(u, "Allegion2Locks"), "AllegionCms", cms,
                "VirtualCard", u.virtualCard(), "EnterpriseFlag", i(st().enterpriseOf(u), "EnterpriseFlag", 0));
    }

    private JsonObject cardholder(User u) {
        JsonObject c = pick(u.seed, "AppLatestVersion", "BuildingNumber", "CardholderInstId", "EmailId", "FirstName", "IsIc",
                "LastName", "MobileNumber", "MobileVerificationFlag", "ProfileImageUrl", "UserFlag", "UserType");
        JsonObject ent = st().enterpriseOf(u);
        c.add("EnterpriseFlag", KastleState.el(i(ent, "EnterpriseFlag", 0)));
        c.add("EnterpriseID", KastleState.el(i(ent, "EnterpriseID", 0)));
        c.addProperty("EnterpriseName", s(ent, "EnterpriseName"));
        return c;
    }

    /** The user's cards: the mobile card, a PKOC card once a PKOC key is registered, an Allegion card for Allegion users. */
    private JsonArray cards(User u) {
        JsonArray list = new JsonArray();
        list.add(wire(u.card()));
        if (u.pkoc != null) list.add(pkocCard(u));
        if (obj(u.seed, "_allegion").size() > 0) list.add(derivedCard(u, 38, "AL", "allegion"));
        return list;
    }

    private JsonObject pkocCard(User u) {
        return derivedCard(u, 53, "PK", u.pkoc);
    }

    private JsonObject derivedCard(User u, int format, String prefix, String material) {
        JsonObject c = wire(u.card());
        c.addProperty("CardFormatID", format);
        c.addProperty("CardID", prefix + u.instId());
        c.addProperty("CardNumber", Integer.parseInt(hmacHex(material, String.valueOf(u.instId()), 6), 16));
        return c;
    }

    private Ok validateToken(Req req) {
        User u = auth(req);
        if (!u.registered) throw new Refusal("User registration is not complete.", null, "VALID");
        return new Ok(null, "Security token is valid.");
    }

    // ---- readers ----

    private Ok authorizedReaders(Req req) {
        User u = registered(req);
        JsonObject body = req.obj();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) if (!e.getKey().equals("PKOC")) u.device.add(e.getKey(), e.getValue());
        String pkoc = s(body, "PKOC");
        if (pkoc != null && !pkoc.isEmpty()) u.pkoc = pkoc;
        KastleState state = st();
        JsonObject ent = state.enterpriseOf(u);
        JsonArray attributes = new JsonArray();
        // Every device gets its cipher attribute: the SDK stores it with each reader sync.
        attributes.add(o("AttributeID", -999, "AttributeValue", hmacHex(s(state.seed, "ServiceUUID"), "cipher:" + u.instId(), 32)));
        JsonArray elevators = new JsonArray();
        JsonArray instSubscriptions = new JsonArray();
        for (JsonObject bld : buildingsOf(u)) {
            for (JsonElement m : arr(bld, "_modules")) {
                JsonObject sub = pick(m.getAsJsonObject(), "ModuleId", "ModuleName");
                sub.addProperty("BuildingId", i(bld, "BuildingId", 0));
                sub.addProperty("InstId", i(bld, "_enterprise", 0));
                instSubscriptions.add(sub);
                if ("TouchlessElevator".equals(s(m.getAsJsonObject(), "ModuleName"))) {
                    for (JsonElement f : arr(bld, "_floors")) {
                        elevators.add(o("BuildingId", i(bld, "BuildingId", 0), "BuildingNumber", s(bld, "BuildingNumber"), "FloorDetails",
                                pick(f.getAsJsonObject(), "ButtonLabel", "ElevatorType", "FloorCode", "FloorId", "FloorNumber")));
                    }
                }
            }
        }
        JsonArray defaultFloors = new JsonArray();
        for (Map.Entry<Integer, Integer> e : u.defaultFloors.entrySet()) {
            defaultFloors.add(o("BuildingId", e.getKey(), "FloorId", e.getValue(), "DefaultDownFloorId", lobbyFloor(e.getKey())));
        }
        JsonArray subscriptions = new JsonArray();
        for (JsonElement m : arr(ent, "_modules")) {
            JsonObject sub = pick(m.getAsJsonObject(), "ModuleId", "ModuleName");
            sub.addProperty("EnterpriseId", i(ent, "EnterpriseID", 0));
            subscriptions.add(sub);
        }
        JsonArray handsFree = new JsonArray();
        if (b(u.seed, "_handsFree")) handsFree.add(i(ent, "EnterpriseID", 0));
        JsonObject data = o("ServiceUUID", s(state.seed, "ServiceUUID"), "InstId", u.instId(), "CardDetails", wire(u.card()),
                "CardholderDetails", cardholder(u), "CardDetailsList", cards(u), "AuthorizedReadersList", readersOf(u, false),
                "DeviceAttribute", attributes, "Pin", s(u.seed, "_keypadPin"), "ElevatorDetails", elevators,
                "InstAlertEnabled", b(u.seed, "InstAlertEnabled"), "BuildingLocations", locations(u), "DefaultFloors", defaultFloors,
                "EnterpriseSubscriptions", subscriptions, "ReaderInstSubscription", instSubscriptions,
                "EnterpriseConfiguration", arr(ent, "_configuration").deepCopy(), "HandsfreeEnableInstList", handsFree,
                "EncryptionGuidList", arr(ent, "_encryptionGuids").deepCopy());
        return new Ok(data, "Readers fetched successfully.");
    }

    private Ok nonBleReaders(Req req) {
        User u = registered(req);
        return new Ok(o("ReaderDetailsList", readersOf(u, true), "BuildingLocationList", locations(u)), "Readers fetched successfully.");
    }

    private List<JsonObject> buildingsOf(User u) {
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject bld : st().buildings.values()) if (u.hasBuilding(i(bld, "BuildingId", 0))) out.add(bld);
        return out;
    }

    private JsonArray locations(User u) {
        JsonArray a = new JsonArray();
        for (JsonObject bld : buildingsOf(u)) a.add(wire(bld));
        return a;
    }

    private Integer lobbyFloor(int buildingId) {
        JsonObject bld = st().buildings.get(buildingId);
        for (JsonElement f : arr(bld, "_floors")) if (i(f.getAsJsonObject(), "FloorNumber", -1) == 0) return i(f.getAsJsonObject(), "FloorId", 0);
        return null;
    }

    /** The readers of the user's buildings (BLE or non-BLE ones), flagged assigned or not; assigned BLE readers carry today's and tomorrow's keys. */
    private JsonArray readersOf(User u, boolean nonBle) {
        JsonArray out = new JsonArray();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (JsonObject r : st().readers.values()) {
            int id = i(r, "ReaderId", 0);
            if (!u.hasBuilding(i(r, "BuildingId", 0)) || ((i(r, "ReaderType", 0) & 0x1F) == 15) != nonBle) continue;
            JsonObject w = wire(r);
            boolean assigned = u.hasReader(id);
            w.addProperty("IsAssigned", assigned);
            if (assigned && !nonBle) {
                JsonArray keys = new JsonArray();
                for (int d = 0; d < 2; d++) {
                    String date = day.format(new Date(System.currentTimeMillis() + d * 86_400_000L));
                    keys.add(o("BleKey", hmacHex(s(r, "_secret"), u.instId() + ":" + date, 32), "ValidDate", date));
                }
                w.add("ValidKeys", keys);
            }
            out.add(w);
        }
        return out;
    }

    private JsonObject reader(JsonObject body) {
        JsonObject r = st().readers.get(i(body, "ReaderId", 0));
        if (r == null && s(body, "ReaderDesignator") != null) {
            for (JsonObject x : st().readers.values()) if (s(body, "ReaderDesignator").equalsIgnoreCase(s(x, "ReaderDesignator"))) r = x;
        }
        if (r == null) throw new Refusal("Reader not found.", null, "VALID");
        return r;
    }

    private Ok remoteUnlock(Req req, String kind) {
        User u = registered(req);
        JsonObject body = req.obj();
        JsonObject r = reader(body);
        requireModule(u, "RemoteUnlock");
        if (!u.hasReader(i(r, "ReaderId", 0))) throw new Refusal("You are not authorized to unlock this door.", null, "VALID");
        if (i(r, "RemoteUnlock", 0) == 0) throw new Refusal("This door does not support remote unlock.", null, "VALID");
        String cardId = s(body, "CardId");
        if (cardId != null && !cardId.isEmpty() && !cardId.equals(s(u.card(), "CardID"))) {
            throw new Refusal("The card does not belong to this user.", null, "VALID");
        }
        if (s(r, "PublicKey") != null && u.pkoc == null) throw new Refusal("PKOC credentials are not registered for this device.", 10001, "VALID");
        JsonObject e = st().record(kind, u, body);
        e.addProperty("BuildingId", i(r, "BuildingId", 0));
        e.addProperty("unlockedReader", s(r, "ReaderDesignator"));
        return new Ok(s(r, "Description") + " unlocked.", "Door unlocked successfully.");
    }

    // ---- elevator, zones, preferences ----

    private Ok setDefaultFloor(Req req) {
        User u = registered(req);
        JsonObject body = req.obj();
        int buildingId = i(body, "BuildingId", 0);
        int floorId = i(body, "FloorId", 0);
        JsonObject bld = st().buildings.get(buildingId);
        boolean touchless = false;
        if (bld != null) for (JsonElement m : arr(bld, "_modules")) touchless |= "TouchlessElevator".equals(s(m.getAsJsonObject(), "ModuleName"));
        if (bld == null || !u.hasBuilding(buildingId) || !touchless) {
            throw new Refusal("Touchless elevator is not available in this building.", 60142, "VALID");
        }
        boolean found = false;
        for (JsonElement f : arr(bld, "_floors")) found |= i(f.getAsJsonObject(), "FloorId", 0) == floorId;
        if (!found) throw new Refusal("The floor does not belong to this building.", null, "VALID");
        u.defaultFloors.put(buildingId, floorId);
        st().record("SetDefaultFloor", u, body);
        return new Ok(null, "Default floor updated successfully.");
    }

    private Ok zones(Req req) {
        User u = registered(req);
        requireModule(u, "Glimpse");
        JsonArray zones = new JsonArray();
        JsonArray details = new JsonArray();
        JsonArray floors = new JsonArray();
        for (JsonObject bld : buildingsOf(u)) {
            int bid = i(bld, "BuildingId", 0);
            details.add(pick(bld, "BuildingAddress", "BuildingId", "BuildingNumber"));
            for (JsonElement f : arr(bld, "_floors")) {
                JsonObject fl = f.getAsJsonObject();
                floors.add(o("BuildingId", bid, "FloorDesc", s(fl, "FloorDesc"), "FloorID", i(fl, "FloorId", 0), "floorNumber", i(fl, "FloorNumber", 0)));
            }
            for (JsonElement z : arr(bld, "_zones")) {
                JsonObject zone = z.getAsJsonObject();
                JsonArray zf = new JsonArray();
                for (JsonElement id : arr(zone, "_floors")) {
                    for (JsonElement f : arr(bld, "_floors")) {
                        if (i(f.getAsJsonObject(), "FloorId", 0) == id.getAsInt()) {
                            zf.add(o("FloorID", id.getAsInt(), "ZoneFloorDescription", s(f.getAsJsonObject(), "FloorDesc")));
                        }
                    }
                }
                int zoneId = i(zone, "NCZoneID", 0);
                JsonObject w = wire(zone);
                w.addProperty("BuildingID", bid);
                w.add("Floors", zf);
                w.addProperty("IsFavorite", u.favoriteZones.contains(zoneId));
                // the zone's own share plus everyone currently inside its building
                w.addProperty("OccupancyCount", i(zone, "_share", 0) + st().occupancy(bid) - i(bld, "_occupancy", 0));
                zones.add(w);
            }
        }
        return new Ok(o("BuildingZonesList", zones, "BuildingDetailsList", details, "FloorDetailsList", floors), "Zones fetched successfully.");
    }

    private boolean zoneVisible(User u, int zoneId) {
        for (JsonObject bld : buildingsOf(u)) for (JsonElement z : arr(bld, "_zones")) if (i(z.getAsJsonObject(), "NCZoneID", 0) == zoneId) return true;
        return false;
    }

    private Ok preferences(Req req) {
        User u = registered(req);
        if ("GET".equalsIgnoreCase(req.method)) {
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, Integer> e : u.preferences.entrySet()) {
                list.add(o("ID", e.getKey(), "Name", PREFERENCE_NAMES[e.getKey()], "OperationType", 0, "Value", e.getValue()));
            }
            for (int z : u.favoriteZones) list.add(o("ID", 17, "Name", "FavoriteZone", "OperationType", 2, "Value", z));
            return new Ok(o("UserPreferences", list), "Preferences fetched successfully.");
        }
        JsonArray items = arr(req.obj(), "UserPreferences");
        if (items.size() == 0) throw new Refusal("No preferences were sent.", null, "VALID");
        for (JsonElement e : items) {
            JsonObject p = e.getAsJsonObject();
            int id = i(p, "ID", 0);
            int v = i(p, "Value", 0);
            boolean ok;
            switch (id) {
                case 4: ok = v >= -4 && v <= 4; break;
                case 5: case 6: ok = v >= 0 && v < 24 * 60; break;
                case 7: ok = v > 0 && v <= 127; break;
                case 17: ok = zoneVisible(u, v) && (i(p, "OperationType", 0) == 1 || i(p, "OperationType", 0) == 2); break;
                default: ok = PREFERENCE_IDS.contains(id) && (v == 0 || v == 1);
            }
            if (!ok) throw new Refusal("Invalid value " + v + " for preference " + id + ".", null, "VALID");
        }
        for (JsonElement e : items) {
            JsonObject p = e.getAsJsonObject();
            int id = i(p, "ID", 0);
            int v = i(p, "Value", 0);
            if (id != 17) u.preferences.put(id, v);
            else if (i(p, "OperationType", 0) == 2) u.favoriteZones.add(v);
            else u.favoriteZones.remove(v);
        }
        st().record("Preferences", u, req.body);
        return new Ok("Preferences saved successfully.", "Preferences saved successfully.");
    }

    // ---- reports ----

    private Ok entryExit(Req req) {
        User u = registered(req);
        String err = entry(u, req.obj());
        if (err != null) throw new Refusal(err, null, "VALID");
        return new Ok("Entry/exit recorded.", "Entry/exit recorded.");
    }

    private Ok entryExitList(Req req) {
        User u = registered(req);
        if (!req.body.isJsonArray()) throw new Refusal("A list of entries is expected.", null, "VALID");
        int done = 0;
        for (JsonElement e : req.body.getAsJsonArray()) if (e.isJsonObject() && entry(u, e.getAsJsonObject()) == null) done++;
        String msg = done + " of " + req.body.getAsJsonArray().size() + " entries recorded.";
        return new Ok(msg, msg);
    }

    /**
     * Records one building entry or exit. A geofence event names the building in Major with Minor
     * 65534 (entry) or 65535 (exit); a reader event names the reader's beacon (Major, Minor), and a
     * garage-exit reader counts as an exit. Returns an error text, or null when recorded.
     */
    private String entry(User u, JsonObject item) {
        int major = i(item, "Major", -1);
        int minor = i(item, "Minor", -1);
        int buildingId;
        boolean entering;
        String via;
        if (minor == 65534 || minor == 65535) {
            buildingId = major;
            entering = minor == 65534;
            via = "geofence";
        } else {
            JsonObject r = null;
            for (JsonObject x : st().readers.values()) if (i(x, "vObjectID", -1) == ((major << 16) | minor)) r = x;
            if (r == null) return "Unknown reader " + major + "/" + minor + ".";
            buildingId = i(r, "BuildingId", 0);
            int kind = i(r, "ReaderType", 0) & 0x1F;
            entering = kind != 6 && kind != 11;
            via = s(r, "ReaderDesignator");
        }
        if (!st().buildings.containsKey(buildingId) || !u.hasBuilding(buildingId)) return "Unknown building " + buildingId + ".";
        if (entering) u.insideBuildings.add(buildingId);
        else u.insideBuildings.remove(buildingId);
        JsonObject e = st().record("BuildingEntryExit", u, item);
        e.addProperty("BuildingId", buildingId);
        e.addProperty("direction", entering ? "entry" : "exit");
        e.addProperty("via", via);
        return null;
    }

    private Ok attestHealth(Req req) {
        User u = registered(req);
        requireModule(u, "HealthAttestation");
        JsonElement flag = KastleState.get(req.obj(), "QuestionnaireResponseFlag");
        if (flag == null || flag.isJsonNull()) throw new Refusal("QuestionnaireResponseFlag is missing.", null, "VALID");
        u.healthAttested = flag.getAsBoolean();
        st().record("SetQuestionnaireResponse", u, req.body);
        return new Ok(null, u.healthAttested ? "Health attestation recorded." : "Health attestation declined and recorded.");
    }

    private Ok heartbeat(Req req) {
        User u = registered(req);
        st().record("Heartbeat", u, o("dateTime", req.query.get("dateTime")));
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new Ok(f.format(new Date()), "Heartbeat received.");
    }

    private Ok appAwake(Req req) {
        User u = registered(req);
        st().record("AppAwake", u, req.body);
        return new Ok("App awake recorded.", "App awake recorded.");
    }

    private JsonObject lock(String serial) {
        JsonObject r = st().readerBySerial(serial);
        if (r == null) throw new Refusal("Lock " + serial + " not found.", null, "VALID");
        return r;
    }

    private Ok auditLockData(Req req) {
        User u = registered(req);
        JsonObject body = req.obj();
        lock(s(body, "LockSerial"));
        st().record("AuditLockData", u, body);
        String msg = arr(body, "LockEventDataList").size() + " lock events recorded.";
        return new Ok(msg, msg);
    }

    private Ok reportOfflineAccess(Req req) {
        User u = registered(req);
        JsonObject body = req.obj();
        JsonObject r = st().readerBySerial(s(body, "LockSerial"));
        if (r == null) r = reader(body);
        JsonObject e = st().record("ReportOfflineAccess", u, body);
        e.addProperty("ReaderId", i(r, "ReaderId", 0));
        e.addProperty("unlocked", i(body, "EntryLockoutCode", -1) == 0);
        return new Ok("Offline access recorded.", "Offline access recorded.");
    }

    private Ok updateDeviceId(Req req) {
        User u = auth(req);
        String id = s(req.obj(), "DeviceRegistrationID");
        if (id == null || id.isEmpty()) throw new Refusal("DeviceRegistrationID is missing.", null, "VALID");
        u.deviceRegistrationId = id;
        st().record("UpdateDeviceId", u, req.body);
        return new Ok("Device id updated.", "Device id updated.");
    }

    private Ok updatePkoc(Req req) {
        User u = registered(req);
        String pkoc = s(req.obj(), "PKOC");
        if (pkoc == null || !pkoc.matches("(?i)[0-9a-f]{16,}")) throw new Refusal("Invalid PKOC credentials.", null, "VALID");
        u.pkoc = pkoc;
        st().record("UpdatePKOC", u, req.body);
        return new Ok(o("CardDetail", pkocCard(u)), "PKOC credentials updated.");
    }

    // ---- offline (Allegion-style) locks ----

    private Ok offlineLockInfo(Req req) {
        JsonObject body = req.obj();
        JsonObject r = lock(s(body, "LockSerial"));
        User u = registered(req);
        if (u != st().userByVirtualCard(s(body, "VirtualCard"))) throw new Refusal("Unknown virtual card.", null, null);
        if (i(body, "LockOwnerInstId", i(r, "OwnerInstID", 0)) != i(r, "OwnerInstID", 0)) throw new Refusal("The lock belongs to another owner.", null, null);
        if (!u.hasReader(i(r, "ReaderId", 0))) throw new Refusal("You are not authorized for this lock.", null, null);
        String site = s(r, "_siteKey");
        String serial = s(r, "SerialNumber");
        int seq = st().lockCounters.getOrDefault(serial, 0);
        String card = KastleState.normalizeGuid(u.virtualCard());
        st().record("OfflineLockInfo", u, body);
        return new Ok(o("AllegionSecurityToken", hmacHex(site, "token:" + card + ":" + today(), 64), "Duid", hmacHex(site, "duid:" + card, 16),
                "ResetServerCommand", hmacHex(site, "reset:" + seq, 48), "TempKey", hmacHex(site, "temp:" + card + ":" + seq, 32),
                "UnlockServerCommand", hmacHex(site, "unlock:" + card + ":" + seq, 48), "UnlockServerCommandSeq0", hmacHex(site, "unlock:" + card + ":0", 48)),
                "Offline lock info fetched.");
    }

    private Ok allegionKey(Req req) {
        JsonObject body = req.obj();
        JsonObject r = lock(s(body, "SerialNumber"));
        User u = st().userByInstId(i(body, "InstId", 0));
        if (u == null || !u.enabled() || !u.registered || !u.hasReader(i(r, "ReaderId", 0))) {
            throw new Refusal("You are not authorized for this lock.", null, null);
        }
        String serial = s(r, "SerialNumber");
        int counter = st().lockCounters.getOrDefault(serial, 0) + Math.max(1, i(body, "CounterIncrement", 1));
        st().lockCounters.put(serial, counter);
        st().record("AllegionKey", u, body);
        String site = s(r, "_siteKey");
        return new Ok(o("Counter", counter, "IsResidential", st().residential(u), "SiteKey", site,
                "TempKey", hmacHex(site, "temp:" + u.instId() + ":" + counter, 32)), "Allegion key issued.");
    }

    /**
     * Touring credentials for the user's touring locks (one lock when the request names it): the
     * lock's temporary key and security token, and a tour entry valid from today to the end of the
     * next day. The user comes from the SecurityToken header, else from DeviceUniqueId (the virtual card).
     */
    private Ok allegionLockTour(Req req) {
        JsonObject body = req.obj();
        User u = req.header("SecurityToken") != null ? registered(req) : st().userByVirtualCard(s(body, "DeviceUniqueId"));
        if (u == null || !u.enabled()) throw new Refusal("Unknown device.", null, null);
        int readerId = i(body, "ReaderId", 0);
        String serial = s(body, "LockSerialNumber");
        int flag = i(u.seed, "UserFlag", 1);
        JsonArray creds = new JsonArray();
        JsonObject first = null;
        for (JsonObject r : st().readers.values()) {
            if (!b(r, "_tour") || !u.hasReader(i(r, "ReaderId", 0)) || flag < 2 || flag > 4) continue;
            if ((readerId != 0 && readerId != i(r, "ReaderId", 0)) || (serial != null && !serial.equalsIgnoreCase(s(r, "SerialNumber")))) continue;
            if (first == null) first = r;
            creds.add(tourCredential(u, r));
        }
        JsonObject data = o("GracePeriod", 15, "AllegionCrdentials", creds);
        if (first != null) {
            data.addProperty("SiteKey", s(first, "_siteKey"));
            data.addProperty("TempKey", hmacHex(s(first, "_siteKey"), "tour:" + u.instId() + ":" + today(), 64));
        }
        st().record("AllegionLockTour", u, body);
        return new Ok(data, creds.size() + " touring credentials.");
    }

    private JsonObject tourCredential(User u, JsonObject r) {
        String site = s(r, "_siteKey");
        SimpleDateFormat compact = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        SimpleDateFormat text = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        SimpleDateFormat visit = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US); // as the SDK reads the visit times
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        Date start = c.getTime();
        c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        c.set(java.util.Calendar.HOUR_OF_DAY, 23);
        c.set(java.util.Calendar.MINUTE, 59);
        Date end = c.getTime();
        // The SDK answers a lock in a fixed 128 bytes: tour name 16, challenge answer 16, this token 96 (three HMAC blocks).
        String token = hmacHex(site, "tour-token:" + u.instId() + ":" + today(), 64) + hmacHex(site, "tour-token:2:" + u.instId(), 64)
                + hmacHex(site, "tour-token:3:" + u.instId(), 64);
        JsonObject tour = o("PrimeCr", KastleState.normalizeGuid(u.virtualCard()), "ScndCr", "", "PrCrTyp", "1", "ScndCrTyp", "0",
                "Fnctn", "1", "AdaEn", 0, "CrSch", Arrays.asList(1, 2, 3, 4, 5, 6, 7), "ActDtTm", Long.parseLong(compact.format(start)),
                "ExpDtTm", Long.parseLong(compact.format(end)), "UsrID", u.instId(), "ActiveDtTM", visit.format(start), "ExpiryDtTM", visit.format(end));
        return o("ReaderId", i(r, "ReaderId", 0), "LockSerialNumber", s(r, "SerialNumber"),
                "TempKey", hmacHex(site, "tour:" + u.instId() + ":" + today(), 64), "TempKeyExpire", text.format(end),
                "AllegionSecurityToken", token, "AllegionSecurityTokenList", Arrays.asList(o("AllegionSecurityToken", token, "AccessTime", text.format(start))),
                "AllegionLockTourList", Arrays.asList(tour));
    }

    private Ok tourAcknowledgment(Req req) {
        User u = registered(req);
        JsonObject body = req.obj();
        JsonObject r = lock(s(body, "LockSerialNumber"));
        if (!u.hasReader(i(r, "ReaderId", 0))) throw new Refusal("You are not authorized for this lock.", null, "VALID");
        st().record("AllegionLockTourAcknowledgment", u, body);
        return new Ok("Tour acknowledged.", "Tour acknowledged.");
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }
}
