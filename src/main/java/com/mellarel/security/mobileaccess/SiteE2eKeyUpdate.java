package com.mellarel.security.mobileaccess;

import org.json.JSONObject;

/**
 * A site E2E public key change from the cloud (base64 key).
 */
class SiteE2eKeyUpdate {
    final CloudItemUpdateType updateType;
    final String siteE2eKey;

    SiteE2eKeyUpdate(JSONObject update) {
        this.updateType = CloudItemUpdateType.from(update.optString("updateType"));
        this.siteE2eKey = update.has("siteE2eKey") ? update.optString("siteE2eKey") : null;
    }
}
