// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

/** Decides when a reader is opened, and over which link. */
public interface OpeningTrigger {
    /** Over which links an opening may go. */
    enum ConnectionMode {
        BLE_ONLY,
        NETWORK_ONLY,
        BLE_AND_NETWORK
    }

    /** Decides per reader whether the network is to be used. */
    interface NetworkCondition {
        boolean shoudlUseNetwork(Reader reader);
    }

    ConnectionMode getConnectionMode();

    /** Null when every network-capable reader is opened over the network. */
    NetworkCondition getNetworkCondition();

    boolean failedNetworkShouldFallbackToBle();

    /** Scanning for readers has started. */
    default void start() {}

    /** Readers are in range again. */
    default void readersInRange() {}

    /** The opening session with a reader has ended with this status. */
    default void sessionFinished(String readerAddress, OpeningStatus status, OpeningType openingType) {}
}
