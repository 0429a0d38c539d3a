// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

/** What an opening trigger asks for: which reader to open, how, and the action that fired. */
public interface OpeningTriggerAction {
    String action();

    Reader reader();

    OpeningType openingType();

    /** The Bluetooth address of the reader to open. */
    String getReaderAddress();
}
