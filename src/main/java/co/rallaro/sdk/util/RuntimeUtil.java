package co.rallaro.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import co.rallaro.sdk.ProxySDK;

/**
 * Additional Util to help query device info.
 */
public class RuntimeUtil {

    /**
     * Query whether the background location permission is granted; shows the
     * express mode notification if it is not.
     *
     * @param context - context
     * @return boolean for has been or not
     */
    public static boolean isBackgroundLocationGranted(Context context) {
        // Before Android 10 background location has no separate permission, so it counts as
        // granted there.
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int permission = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (permission != PackageManager.PERMISSION_GRANTED) granted = false;
        }

        // Side effect: the express mode notification is shown on every call that finds the
        // permission missing.
        if (!granted) NotificationUtil.showExpressModeNotification(context);

        return granted;
    }

    /**
     * Check if it supports extended advertising.
     *
     * @return boolean for has been or not
     */
    public static boolean isExtendedAdvertisementSupported() {
        return supportsExtendedAdvertisement();
    }

    /**
     * Is it device support p2p wireless connectivity or not
     *
     * @return boolean for has been or not
     */
    public static boolean isP2PSupported() {
        // Same check as supportClientSideTokens, so both answers always agree.
        return supportsMultipleAdvertisement();
    }

    /**
     * Check device support client side token.
     */
    public static boolean supportClientSideTokens() {
        return supportsMultipleAdvertisement();
    }

    /**
     * If supports extended advertisement or not
     *
     * @return {@code true} if extended advertisment is supported
     */
    private static boolean supportsExtendedAdvertisement() {
        // isLeExtendedAdvertisingSupported needs API 26. Before the SDK component exists or
        // without an adapter, the answer is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }

        if (ProxySDK.getComponent() == null) {
            return false;
        }

        if (ProxySDK.getComponent().bluetoothAdapter() == null) {
            return false;
        }

        return ProxySDK.getComponent().bluetoothAdapter().isLeExtendedAdvertisingSupported();
    }

    /**
     * If supports multiple advertisement or not
     *
     * @return {@code true} if multiple advertisment is supported
     */
    private static boolean supportsMultipleAdvertisement() {
        // This also returns false below API 26, even though the adapter query exists on older
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }

        if (ProxySDK.getComponent() == null) {
            return false;
        }

        if (ProxySDK.getComponent().bluetoothAdapter() == null) {
            return false;
        }

        return ProxySDK.getComponent().bluetoothAdapter().isMultipleAdvertisementSupported();
    }
}
