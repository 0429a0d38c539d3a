// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

/** Makes, for each reader, the filter that smooths the signal strengths it is seen with. */
public interface SignalFilterCreator {
    /** Smooths one reader's signal strengths (dBm). */
    interface SignalFilter {
        int filter(int rssi);
    }

    SignalFilter createFilter(String readerAddress);
}
