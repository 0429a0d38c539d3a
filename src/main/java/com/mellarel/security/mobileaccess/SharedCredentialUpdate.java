package com.mellarel.security.mobileaccess;

import org.json.JSONObject;

/**
 * A change to the sites a credential is shared with.
 */
class SharedCredentialUpdate {
    final CloudItemUpdateType updateType;
    final String name;
    final int facilityId;

    SharedCredentialUpdate(JSONObject update) {
        this.updateType = CloudItemUpdateType.from(update.optString("updateType"));
        this.name = update.has("name") ? update.optString("name") : null;
        this.facilityId = update.optInt("facilityId", 0);
    }
}
