// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api;

/** The state of this device as an endpoint of the key service. */
public interface EndpointInfo {
    boolean isPersonalized();
}
