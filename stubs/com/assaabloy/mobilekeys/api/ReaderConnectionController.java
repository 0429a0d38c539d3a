// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.hce.NfcParameters;

/** Holds the settings of the connections that readers make with this device. */
public class ReaderConnectionController {
    private NfcParameters nfcParameters = new NfcParameters();

    public NfcParameters getNfcParameters() {
        return nfcParameters;
    }
}
