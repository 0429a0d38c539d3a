// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

/** A reader seen over BLE; some readers can also be opened over the network at their network address. */
public class Reader {
    private final String networkAddress;

    public Reader(String networkAddress) {
        this.networkAddress = networkAddress;
    }

    public boolean isNetworkSupported() {
        return networkAddress != null && !networkAddress.isEmpty();
    }

    public String networkAddress() {
        return networkAddress;
    }
}
