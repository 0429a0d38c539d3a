package com.mellarel.security.mobileaccess;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * An HTTP response whose body was parsed as a JSON object.
 */
class JsonHttpResponse extends HttpResponse {
    private final JSONObject mJson;

    JsonHttpResponse(URI requestUrl, int status, JSONObject json, Map<String, List<String>> headers) {
        super(requestUrl, status, headers);
        mJson = json;
    }

    /** The parsed body, or null when the response had no body. */
    public JSONObject getJson() {
        return mJson;
    }
}
