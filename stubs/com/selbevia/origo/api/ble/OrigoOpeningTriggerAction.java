// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;

/** What an opening trigger asks for, as the key API hands it out: the Seos-style action it wraps. */
public class OrigoOpeningTriggerAction {
    private final OpeningTriggerAction mAction;

    public OrigoOpeningTriggerAction(OpeningTriggerAction action) {
        mAction = action;
    }
}
