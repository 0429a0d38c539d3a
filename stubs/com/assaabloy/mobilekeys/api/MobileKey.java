// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api;

/** One mobile key held by the applet. */
public interface MobileKey {
}
