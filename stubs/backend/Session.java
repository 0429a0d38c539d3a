/*
 * Stand-in for the app's own backend: one app user as the server knows it (keyed by the
 * Authorization token the app sends), with the building and tenant it registered to and what it
 * chose or stored.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Session {
    final String id;
    String userKey;
    String buildingId;
    String tenantId;
    /** first_name, last_name, name, email, mobile_number, avatar ... */
    final JsonObject profile;
    boolean emailValidated;
    final Map<String, String> settings = new LinkedHashMap<>();
    final List<String> interestGroups = new ArrayList<>();
    final Map<String, String> policies = new LinkedHashMap<>();
    String firebaseToken;
    final JsonArray cards = new JsonArray();
    final Map<Integer, JsonObject> pendingCards = new HashMap<>();
    final Map<String, Integer> offerRedemptions = new HashMap<>();
    int qrSerial;
    String issuedPin;
    boolean deleted;

    Session(String id, JsonObject profile) {
        this.id = id;
        this.profile = profile;
    }

    public String buildingId() {
        return buildingId;
    }

    public String tenantId() {
        return tenantId;
    }

    public JsonObject profile() {
        return profile;
    }

    /** The PIN last sent to this user by getPin (the stand-in's "message"), for a test to type in. */
    public String issuedPin() {
        return issuedPin;
    }

    /** The user's settings (updateUserSetting: default_floor ...), for a test to read back. */
    public Map<String, String> settings() {
        return settings;
    }

    /** The interest groups the user subscribed to (subscribeToInterestGroup). */
    public List<String> interestGroups() {
        return interestGroups;
    }

    /** Offer id -> how often this user redeemed it (putOffer). */
    public Map<String, Integer> offerRedemptions() {
        return offerRedemptions;
    }

    /** The push token the app last sent with setNotificationsKey. */
    public String firebaseToken() {
        return firebaseToken;
    }

    String email() {
        return J.s(profile, "email", "");
    }

    String fullName() {
        return (J.s(profile, "first_name", "") + " " + J.s(profile, "last_name", "")).trim();
    }
}
