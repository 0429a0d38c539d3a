/*
 * Delivers the result of a payload pull: the payloads or an error.
 */
package com.dallanex.kastlesdk.allegion;

import app.access.models.Payload;

public interface KSPayloadCallback {
    void onSuccess(Payload[] payloadArr);
    void onError(Throwable throwable);
}
