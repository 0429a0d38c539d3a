/*
 * Defines a Tray preference module named "ProxySDKPreferences" at version 1 and holds two public
 * key names for values stored through it; creation is only logged and both migration hooks do
 * nothing.
 */
package co.rallaro.sdk.util;

import android.content.Context;

import net.grandcentrix.tray.TrayPreferences;

import timber.log.Timber;

public class ProxySDKPreferences extends TrayPreferences {

    public static final String TRAY_PREFERENCE_CONFIG_KEY = "co.rallaro.sdk.tray.PREFERENCE_CONFIG_KEY";
    public static final String TRAY_PREFERENCE_TOKEN_KEY = "co.rallaro.sdk.tray.PREFERENCE_TOKEN_KEY";

    public ProxySDKPreferences(Context context) {
        // Version 1 is the only schema; raising it would call onUpgrade, which migrates nothing.
        super(context, "ProxySDKPreferences", 1);
    }

    @Override
    protected void onCreate(int initialVersion) {
        super.onCreate(initialVersion);
        Timber.d("ProxySDKPreferences onCreate");
    }

    @Override
    protected void onDowngrade(int oldVersion, int newVersion) {
        // only version 1 exists, nothing to migrate
    }

    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {
        // only version 1 exists, nothing to migrate
    }

}
