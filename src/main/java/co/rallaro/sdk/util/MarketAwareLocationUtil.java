package co.rallaro.sdk.util;

import android.app.Activity;

/**
 * Checks the device's location settings for the SDK.
 */
public interface MarketAwareLocationUtil {
    void checkLocationSettings(Activity context, LocationSettingsResponseListener listener, int requestCode);

    void checkLocationSettings(Activity context, LocationSettingsRequestListener listener);
}
