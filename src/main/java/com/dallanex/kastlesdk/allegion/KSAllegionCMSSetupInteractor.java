/*
 * Defines a request for the current Allegion credential setup state, answered through a callback.
 */
package com.dallanex.kastlesdk.allegion;

public interface KSAllegionCMSSetupInteractor {

    void getAllegionCMSSetupState(KSAllegionCMSSetupCallback callback);
}
