// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api;

/** Receives the objects posted on the SDK's event bus. */
public interface EventReceiver {
    void onEvent(Object event);
}
