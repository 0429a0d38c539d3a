// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.seos.access.apdu;

public final class SeosApduFactory {
    private SeosApduFactory() {}

    public static ApduCommand selectAidCommand(byte[] aid) {
        return ApduCommand.create(0x00, 0xA4, 0x04, 0x00, aid);
    }
}
