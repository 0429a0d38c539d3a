package com.mellarel.security.mobileaccess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FIDO UAF registration request of an invitation.
 */
class FidoRegistrationRequest {
    private final JSONObject mJson;

    FidoRegistrationRequest(JSONObject json) {
        mJson = json;
    }

    /** Each element is a UAF registration request, or an array whose first element is one. */
    static List<FidoRegistrationRequest> parseJsonArray(JSONArray array) throws JSONException {
        List<FidoRegistrationRequest> requests = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            Object element = array.get(i);
            JSONObject request = element instanceof JSONArray ? ((JSONArray) element).getJSONObject(0) : array.getJSONObject(i);
            requests.add(new FidoRegistrationRequest(request));
        }
        return requests;
    }

    JSONObject toJson() {
        return mJson;
    }

    /** From policy.accepted[0][0].userVerification. */
    FidoAuthenticatorPolicy getPolicy() {
        Integer userVerification = new JSONWrapper(mJson).get("policy").get("accepted").get(0).get(0).get("userVerification").asInteger();
        return new FidoAuthenticatorPolicy(userVerification);
    }
}
