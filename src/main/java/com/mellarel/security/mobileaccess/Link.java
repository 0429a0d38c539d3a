package com.mellarel.security.mobileaccess;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hypermedia link of the credential cloud.
 */
class Link {
    final URI href;

    Link(URI href) {
        this.href = href;
    }

    /** From {"href": "..."}; a missing or bad href throws JSONException. */
    Link(JSONObject object) throws JSONException {
        try {
            this.href = new URI(object.getString("href"));
        } catch (URISyntaxException e) {
            throw new JSONException("Invalid href: " + e.getMessage());
        }
    }

    /** The link at key, or null when absent. */
    static Link opt(JSONObject object, String key) throws JSONException {
        JSONObject link = object.optJSONObject(key);
        return link == null ? null : new Link(link);
    }
}
