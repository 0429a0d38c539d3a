package com.dallanex.kastlesdk.allegion;

/**
 * Result of enrolling this device for offline locks.
 */
public interface KSAllegionInitCallback {
    void onSuccess(boolean isSuccess);

    void onError(Throwable error);
}
