package com.dallanex.kastlesdk.allegion;

import app.access.models.o_2;

/**
 * Receives pulled rights. The array may be null, empty or hold nulls.
 */
public interface KSRightCallback {
    void onSuccess(o_2[] rightsArr);
    void onError(Throwable throwable);
}
