package com.mellarel.security.mobileaccess;

import org.json.JSONObject;

/**
 * Extra data the cloud returned at registration.
 */
public interface ExtraData {
    JSONObject getExtraData();
}
