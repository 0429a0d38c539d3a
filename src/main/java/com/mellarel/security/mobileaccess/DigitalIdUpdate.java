/*
 * Reads one Digital ID change from the cloud's JSON into final fields.
 */
package com.mellarel.security.mobileaccess;

import org.json.JSONObject;

/**
 * A Digital ID change from the cloud (encrypted data for add or update).
 */
class DigitalIdUpdate {
    final String id;
    final CloudItemUpdateType updateType;
    final String data;
    final String format;
    final int sourceSiteFacilityId;

    DigitalIdUpdate(JSONObject update) {
        this.id = update.optString("id");
        this.updateType = CloudItemUpdateType.from(update.optString("updateType"));
        // has() separates an absent member, kept as null, from a present one; a missing id gives
        // "" and a missing facility id gives 0.
        this.data = update.has("data") ? update.optString("data") : null;
        this.format = update.has("format") ? update.optString("format") : null;
        this.sourceSiteFacilityId = update.optInt("sourceSiteFacilityId", 0);
    }
}
