// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api;

/** Values that the host app adds to the SDK's usage events. */
public class EventParameters {
    private final String customEventValue;

    public EventParameters(String customEventValue) {
        this.customEventValue = customEventValue;
    }

    public String customEventValue() {
        return customEventValue;
    }
}
