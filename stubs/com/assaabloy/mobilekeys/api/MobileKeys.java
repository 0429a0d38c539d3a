// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.session.ReaderSession;
import java.util.List;

/** The mobile keys on this device and the sessions that readers open with them. */
public interface MobileKeys {
    EndpointInfo getEndpointInfo();

    List<MobileKey> listMobileKeys();

    ReaderSession openReaderSession() throws MobileKeysException;

    /** Asks for the keys to be read back from the applet once the current session has ended. */
    void scheduleReadback();
}
