/*
 * Receives the result of a location settings check made with a request code.
 */
package co.rallaro.sdk.util;

public interface LocationSettingsResponseListener {
    void onSuccess();

    void onFailureChangeUnavailable();
}
