/*
 * Parses a FIDO UAF registration response into the header's app id and the list of assertion
 * strings, keeping the original JSON for toJson. The constructor fails with JSONException when the
 * header or the assertions array is missing, or an assertion lacks its string.
 */
package com.mellarel.security.mobileaccess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FIDO UAF registration response: header and assertions.
 */
class FidoRegistrationResponse {
    private final JSONObject mJson;
    private final Header mHeader;
    private final List<Assertion> mAssertions = new ArrayList<>();

    FidoRegistrationResponse(JSONObject json) throws JSONException {
        mJson = json;
        mHeader = new Header(json.getJSONObject("header"));
        JSONArray assertions = json.getJSONArray("assertions");
        for (int i = 0; i < assertions.length(); i++) {
            // Assertions keep response order, so index 0 is the first one sent.
            mAssertions.add(new Assertion(assertions.getJSONObject(i)));
        }
    }

    Header getHeader() {
        return mHeader;
    }

    Assertion getAssertion(int index) {
        // An index outside the list throws IndexOutOfBoundsException.
        return mAssertions.get(index);
    }

    JSONObject toJson() {
        return mJson;
    }

    static class Header {
        private final String mAppId;

        Header(JSONObject header) {
            // A header without appID gives null.
            mAppId = header.has("appID") ? header.optString("appID") : null;
        }

        String getAppId() {
            return mAppId;
        }
    }

    static class Assertion {
        private final String mValue;

        Assertion(JSONObject assertion) throws JSONException {
            mValue = assertion.getString("assertion");
        }

        /** The base64url TLV assertion. */
        String getValue() {
            return mValue;
        }
    }
}
