package com.dallanex.kastlesdk.allegion;

/**
 * Result of opening an offline lock; a failure carries a message and a
 * KSOfflineLockManager.KSAllegionUnlockFailure code.
 */
public interface KSAllegionUnlockCallback {
    void success();

    void failure(String error, int errorCode);
}
