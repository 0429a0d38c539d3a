// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble.internal;

/** Runs when an opening may go over the network only and the network can't be used. */
public interface DoNotOpenNetworkAction {
    void run();
}
