/*
 * Callbacks for the advertiser: whether it started, and status-and-code reports.
 */
package co.rallaro.sdk.services;

public interface BleAdvertiserServiceListener {
    void onStart(boolean started);

    void onAdvertiserStatus(int status, int code);
}
