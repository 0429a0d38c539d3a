/*
 * Stand-in for the AltBeacon library's RangedBeacon settings (not served by a registry here): how
 * long RSSI samples are kept for averaging.
 */
package org.altbeacon.beacon.service;

public class RangedBeacon {
    private static long sampleExpirationMilliseconds = 20000L;

    public static void setSampleExpirationMilliseconds(long millis) {
        sampleExpirationMilliseconds = millis;
    }

    public static long getSampleExpirationMilliseconds() {
        return sampleExpirationMilliseconds;
    }
}
