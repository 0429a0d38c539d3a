package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * What the SDK is doing and allows now: automatic access, scanning, authenticating, the preferred connection type, back-offs and a suspended NFC connection.
 */
interface ApplicationState {
    void backoffAutoConnectionsFor(Long time);

    NfcConnection getAndClearSuspendedNfcConnection();

    boolean isAutomaticAccessEnabled();

    boolean isBleAutoConnectAllowed(boolean honourNfcPreference);

    boolean isNfcAutoConnectAllowed();

    void setAutomaticAccessEnabled(boolean enabled);

    void setIsAuthenticating(boolean isAuthenticating);

    void setIsScanningEnabled(boolean isEnabled);

    void setPreferredConnectionType(ConnectionType connectionType);

    void setSuspendedNfcConnection(NfcConnection suspendedNfcConnection);
}
