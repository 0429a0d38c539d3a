/*
 * Receives whether location can be used after its settings were checked.
 */
package co.rallaro.sdk.util;

public interface LocationSettingsRequestListener {
    void onLocationUsable();

    void onLocationUnusable();
}
