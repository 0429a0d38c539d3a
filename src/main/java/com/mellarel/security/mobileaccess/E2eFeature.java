package com.mellarel.security.mobileaccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The end-to-end encryption part of a credential session: where to send the device key and the hash of the key the cloud holds.
 */
class E2eFeature {
    final Link updateKey;
    final byte[] keyHash;

    E2eFeature(JSONObject object) throws JSONException {
        this.updateKey = new Link(object.getJSONObject("updateKey"));
        String hash = object.optString("keyHash", null);
        this.keyHash = hash == null ? null : Util.decodeBase64(hash);
    }
}
