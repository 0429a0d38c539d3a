// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.hce;

/** The SDK's public name of its HCE service; the service itself is app.ble.gatt.MobileKeyHceService. */
public class HceService extends app.ble.gatt.MobileKeyHceService {
}
