package com.dallanex.kastlesdk.allegion;

import app.access.models.i_2;

/**
 * Receives pulled payloads. The array may be null or empty.
 */
public interface KSPayloadCallback {
    void onSuccess(i_2[] payloadArr);
    void onError(Throwable throwable);
}
