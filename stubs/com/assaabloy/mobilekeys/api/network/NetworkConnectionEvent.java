// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.network;

import com.assaabloy.mobilekeys.api.ReaderConnectionEventType;
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/** Posted on the SDK's event bus when a network reader connection opens, reports or closes. */
public class NetworkConnectionEvent {
    private final String readerAddress;
    private final ReaderConnectionEventType eventType;
    private final ReaderConnectionInfoType infoType;

    private NetworkConnectionEvent(String readerAddress, ReaderConnectionEventType eventType, ReaderConnectionInfoType infoType) {
        this.readerAddress = readerAddress;
        this.eventType = eventType;
        this.infoType = infoType;
    }

    public static NetworkConnectionEvent connectionOpened(String readerAddress) {
        return new NetworkConnectionEvent(readerAddress, ReaderConnectionEventType.OPENED, ReaderConnectionInfoType.INFO_NO_INFO);
    }

    public static NetworkConnectionEvent connectionClosed(String readerAddress) {
        return new NetworkConnectionEvent(readerAddress, ReaderConnectionEventType.CLOSED, ReaderConnectionInfoType.INFO_NO_INFO);
    }

    public static NetworkConnectionEvent connectionInfo(String readerAddress, ReaderConnectionInfoType infoType) {
        return new NetworkConnectionEvent(readerAddress, ReaderConnectionEventType.INFO, infoType);
    }
}
