/*
 * Runs one-time upgrade steps, using stored flags and stored values to decide what still needs
 * doing. checkForMigration180 invalidates the SDK caches once and records that in a saved flag so
 * it does not repeat. checkForPreferencesMigration moves the stored config and token from
 * SharedPreferences into ProxySDKPreferences. It deletes each old entry only after its copy
 * succeeds, and logs item counts before and after.
 */
package co.rallaro.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import co.rallaro.sdk.ProxySDK;

import com.vdurmont.semver4j.Semver;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class MigrationUtil {

    private static String VERSION_1_8_0 = "1.8.0";

    public static void checkForMigration180(Context context) {
        boolean migrated = SharedPreferencesUtil.getMigration180(context);
        Semver currentVersion = new Semver("1.9.2");
        Semver migrationVersion = new Semver(VERSION_1_8_0);
        Timber.d("Current version detected: %s, migration to 1.8.0 executed: %s",
                "1.9.2", migrated);

        // With the current version fixed at 1.9.2, which is greater than 1.8.0, this reduces to
        // the saved flag: the first run invalidates and saves true, and later runs skip.
        if (currentVersion.isGreaterThan(migrationVersion) && !migrated) {
            Timber.w("Invalidating caches in order to support new models");
            ProxySDK.invalidateCaches();
            // The flag is saved after invalidation, so a crash in between repeats the invalidation
            // on the next run rather than skipping it.
            SharedPreferencesUtil.saveMigration180(context, true);
        }
    }

    public static void checkForPreferencesMigration(Context context) {
        Timber.d("Checking for preferences migration from SharedPreferences to Tray");
        SharedPreferences sharedPrefs = SharedPreferencesUtil.
                getSharedPreferences(context);

        // A null SharedPreferences leaves nothing to migrate, and nothing is logged beyond the
        // start message.
        if (sharedPrefs == null) {
            return;
        }

        HashMap<String, ?> entries = new HashMap<String, Object>(sharedPrefs.getAll());
        Timber.d(entries.size() + " items in sharedPreferences");

        // Import SharedPreferences if they exist
        ProxySDKPreferences preferences = new ProxySDKPreferences(context);
        String oldConfig = SharedPreferencesUtil.getConfig(context);
        if (oldConfig != null) {
            Timber.d("config exists in SharedPreferences");
            boolean success = preferences.put("co.rallaro.sdk.tray.PREFERENCE_CONFIG_KEY", oldConfig);
            Timber.d("config put res: %s", success);
            // Removing only on success keeps the old value when the put fails, so the next call
            // retries the copy.
            if(success) {
                SharedPreferencesUtil.removeConfig(context);
            }
        }

        // The token is copied in whatever form it had in SharedPreferences;
        // OAuthTokenStore.loadToken uses such a stored string as is whenever decrypting it gives
        // null.
        String oldToken = SharedPreferencesUtil.getToken(context);
        if (oldToken != null) {
            Timber.d("token exists in SharedPreferences");
            boolean success = preferences.put("co.rallaro.sdk.tray.PREFERENCE_TOKEN_KEY", oldToken);
            Timber.d("token put res: %s", success);
            if(success) {
                SharedPreferencesUtil.removeToken(context);
            }
        }

        // Log how many items were imported and how many remain in the shared preferences
        ArrayList<?> itemsImported = new ArrayList<>(preferences.getAll());
        Timber.d("imported " + itemsImported.size() + " items");
        HashMap<String, ?> remaingSP = new HashMap<String, Object>(sharedPrefs.getAll());
        Timber.d(remaingSP.size() + " items in sharedPreferences");
    }
}
