// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble.internal;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

/** Opens a reader over the network; a failed opening may then be tried over BLE. */
public interface DoOpenNetworkAction {
    void run(Reader reader, OpeningType type, boolean fallbackToBle);
}
