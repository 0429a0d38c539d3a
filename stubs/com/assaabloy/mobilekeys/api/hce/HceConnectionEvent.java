// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.hce;

import com.assaabloy.mobilekeys.api.ReaderConnectionEventType;
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/** Posted on the SDK's event bus when an NFC reader connection opens, reports or closes. */
public class HceConnectionEvent {
    private final Object device;
    private final ReaderConnectionEventType eventType;
    private final int status;
    private final ReaderConnectionInfoType infoType;

    public HceConnectionEvent(Object device, ReaderConnectionEventType eventType, int status, ReaderConnectionInfoType infoType) {
        this.device = device;
        this.eventType = eventType;
        this.status = status;
        this.infoType = infoType;
    }
}
