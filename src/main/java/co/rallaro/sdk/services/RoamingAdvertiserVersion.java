package co.rallaro.sdk.services;

/** The version of the roaming advertisement format this SDK sends. */
final class RoamingAdvertiserVersion {
    static final int VERSION = 2;

    private RoamingAdvertiserVersion() {
    }

    static byte getVersionAsByte() {
        return (byte) VERSION;
    }
}
