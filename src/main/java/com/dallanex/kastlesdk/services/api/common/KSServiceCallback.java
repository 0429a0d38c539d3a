package com.dallanex.kastlesdk.services.api.common;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

/**
 * Receives the outcome of a service call: a KSServiceResponse subclass whose error is null on
 * success.
 */
public interface KSServiceCallback {
    void onResponse(KSServiceResponse serviceResponse);
}
