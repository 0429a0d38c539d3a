package com.mellarel.security.mobileaccess;

import java.net.URI;

import org.json.JSONObject;

/**
 * The cloud's answer to a credential registration.
 */
class RegistrationResponse {
    private final JSONWrapper mJson;

    RegistrationResponse(JSONWrapper json) {
        mJson = json;
    }

    /** session.href of the response, or null. */
    URI getSessionUri() {
        return mJson.get("session").get("href").asURI();
    }

    /** Extra data the cloud returned for the credential (the "extraData" object), or null. */
    JSONObject getExtraData() {
        return mJson.get("extraData").asJsonObject();
    }
}
