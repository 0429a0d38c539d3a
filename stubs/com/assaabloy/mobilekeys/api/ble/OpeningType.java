// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

/** How an opening was asked for. */
public enum OpeningType {
    PROXIMITY
}
