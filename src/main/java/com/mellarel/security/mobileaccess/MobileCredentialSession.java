/*
 * Parses a session's JSON into the links the cloud offers for it. Each link, and the e2e section,
 * is null when its key is absent, but a link that is present and malformed throws JSONException.
 */
package com.mellarel.security.mobileaccess;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entry point of a credential session: the links the cloud offers to it.
 */
class MobileCredentialSession {
    final URI href;
    final Link updates;
    final Link notificationToken;
    final Link delete;
    final E2eFeature e2e;

    MobileCredentialSession(JSONObject json) throws JSONException {
        Link self = Link.opt(json, "self");
        // href comes from the self link, so a response with no self object leaves href null.
        this.href = self == null ? null : self.href;
        this.updates = Link.opt(json, "updates");
        this.notificationToken = Link.opt(json, "notificationToken");
        this.delete = Link.opt(json, "delete");
        JSONObject e2eJson = json.optJSONObject("e2e");
        this.e2e = e2eJson == null ? null : new E2eFeature(e2eJson);
    }
}
