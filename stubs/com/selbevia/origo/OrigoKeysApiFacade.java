// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo;

import com.selbevia.origo.api.OrigoMobileKeys;

/** Implemented by the app: what its screens need of the SDK and of the endpoint state. */
public interface OrigoKeysApiFacade {
    OrigoMobileKeys getMobileKeys();

    boolean isEndpointSetUpComplete();

    void onEndpointSetUpComplete();

    void endpointNotPersonalized();

    void onStartUpComplete();
}
