/*
 * Receives Allegion credential setup progress as a numeric status with a readable message.
 */
package com.dallanex.kastlesdk.allegion;

public interface KSAllegionCMSSetupCallback {

    void onAllegionCMSSetupStateUpdate(int status, String message);
}
