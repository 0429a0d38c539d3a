/*
 * Reads and writes the SDK's values in one private SharedPreferences file named after the app's
 * package plus ".PREFERENCE_FILE_KEY", so for package "com.example" the file is
 * "com.example.PREFERENCE_FILE_KEY". Every method reopens that file through getSharedPreferences,
 * reads give null, false or 0 for a missing key, and every write goes through apply. Only the key
 * pair passes through the component's KeystoreUtil: it is encrypted on save and decrypted on read,
 * each preference key serves as the second argument, and the raw value is used whenever encryption
 * or decryption gives null.
 */
package co.rallaro.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.component.SDKComponent;

import java.util.Map;

/**
 * Utility for accessing SharedPreferences
 */
public class SharedPreferencesUtil {

    /**
     * The public keys let callers read entries from the map returned by getAppSharedPreferences or
     * from getSharedPreferences directly; the private ones are reachable only through the methods
     * below.
     */
    private static final String PREFERENCE_CONFIG_KEY = "co.rallaro.sdk.PREFERENCE_CONFIG_KEY";
    private static final String PREFERENCE_EXPRESS_MODE_NOTIF_SHOWN = "co.rallaro.sdk.PREFERENCE_EXPRESS_MODE_NOTIF_SHOWN";
    private static final String PREFERENCE_LOCAL_ROAMING_ID = "co.rallaro.sdk.PREFERENCE_LOCAL_ROAMING_ID";
    private static final String PREFERENCE_MIGRATION_1_8_0 = "co.rallaro.sdk.PREFERENCE_MIGRATION_1_8_0";
    public static final String PREFERENCE_POWER_SAVING_NOTIFICATION_MILLS = "co.rallaro.sdk.POWER_SAVING_NOTIFICATION_SHOW_MILLS";
    private static final String PREFERENCE_PRIVATE_KEY = "co.rallaro.sdk.PREFERENCE_USER_PRIVATE_KEY";
    private static final String PREFERENCE_PUBLIC_KEY = "co.rallaro.sdk.PREFERENCE_USER_PUBLIC_KEY";
    private static final String PREFERENCE_TOKEN_KEY = "co.rallaro.sdk.PREFERENCE_TOKEN_KEY";
    public static final String PREFERENCE_USER_INFO_EMAIL = "co.rallaro.sdk.PREFERENCE_USER_INFO_EMAIL";
    public static final String PREFERENCE_USER_INFO_EMAIL_DOMAIN = "co.rallaro.sdk.PREFERENCE_USER_EMAIL_DOMAIN";
    public static final String PREFERENCE_USER_INFO_ID = "co.rallaro.sdk.PREFERENCE_USER_INFO_ID";

    private static final String PREFERENCE_FILE_KEY_SUFFIX = ".PREFERENCE_FILE_KEY";

    private static String buildSharedPreferencesFileName(Context context) {
        return context.getPackageName()
                .concat(PREFERENCE_FILE_KEY_SUFFIX);
    }

    /**
     * Returns every entry in the SDK file, including the key pair in the form it was saved,
     * encrypted or raw.
     */
    public static Map<String, ?> getAppSharedPreferences(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        return sharedPrefs.getAll();
    }

    static String getConfig(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        return sharedPrefs.getString(PREFERENCE_CONFIG_KEY, null);
    }

    public static boolean getExpressModeNotifShown(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        return sharedPrefs.getBoolean(PREFERENCE_EXPRESS_MODE_NOTIF_SHOWN, false);
    }

    public static String getLocalRoamingId(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        return sharedPrefs.getString(PREFERENCE_LOCAL_ROAMING_ID, null);
    }

    public static boolean getMigration180(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        return sharedPrefs.getBoolean(PREFERENCE_MIGRATION_1_8_0, false);
    }

    private static SharedPreferences getNonEncryptedSharedPreferences(String filename, Context context) {
        return context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    public static Long getPowerSavingNotificationShown(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        // Gives 0 when nothing has been saved; the primitive read is autoboxed, so the result is
        // never null.
        return sharedPrefs.getLong(PREFERENCE_POWER_SAVING_NOTIFICATION_MILLS, 0L);
    }

    static String getPrivateKey(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        String encryptedKey = sharedPrefs.getString(PREFERENCE_PRIVATE_KEY, null);
        SDKComponent component = ProxySDK.getComponent();

        // The result is null when no value is stored or when the SDK component is null, even if a
        // value is stored.
        if (encryptedKey != null && component != null) {
            KeystoreUtil keystoreUtil = component.getKeyStoreUtil();
            // The preference key is passed as the second argument so that decryption uses the same
            // argument saveKeypair used for encryption.
            String decryptedKey = keystoreUtil.decryptString(encryptedKey, PREFERENCE_PRIVATE_KEY);

            // Fall back to the stored value if it can't be decrypted
            if (decryptedKey == null) {
                return encryptedKey;
            } else {
                return decryptedKey;
            }
        } else {
            return null;
        }
    }

    public static String getPublicKey(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        String encryptedKey = sharedPrefs.getString(PREFERENCE_PUBLIC_KEY, null);
        SDKComponent component = ProxySDK.getComponent();

        // Same steps as getPrivateKey, with the public key's preference key as the second
        // argument.
        if (encryptedKey != null && component != null) {
            KeystoreUtil keystoreUtil = component.getKeyStoreUtil();

            String decryptedKey = keystoreUtil.decryptString(encryptedKey, PREFERENCE_PUBLIC_KEY);

            // Fall back to the stored value if it can't be decrypted
            if (decryptedKey == null) {
                return encryptedKey;
            } else {
                return decryptedKey;
            }
        } else {
            return null;
        }
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return getNonEncryptedSharedPreferences(buildSharedPreferencesFileName(context), context);
    }

    static String getToken(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        return sharedPrefs.getString(PREFERENCE_TOKEN_KEY, null);
    }

    /**
     * Clears every key in the file, including the key pair, token and migration flag; apply writes
     * to disk in the background, but the in-memory values are gone at once.
     */
    public static void removeAppSharedPreferences(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

        prefsEditor.clear();
        prefsEditor.apply();
    }

    static void removeConfig(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

        prefsEditor.remove(PREFERENCE_CONFIG_KEY);
        prefsEditor.apply();
    }

    static void removeToken(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

        prefsEditor.remove(PREFERENCE_TOKEN_KEY);
        prefsEditor.apply();
    }

    public static void saveExpressModeNotifShown(Context context, boolean shown) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

        prefsEditor.putBoolean(PREFERENCE_EXPRESS_MODE_NOTIF_SHOWN, shown);
        prefsEditor.apply();
    }

    /**
     * Writes nothing when the SDK component is null, so both keys keep their old values.
     */
    static void saveKeypair(Context context, String publicKey, String privateKey) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

        SDKComponent component = ProxySDK.getComponent();

        if (component != null) {
            KeystoreUtil keystoreUtil = component.getKeyStoreUtil();

            // Each key is encrypted with its own preference key as the second argument, matching
            // the decryptString calls in the getters.
            String encryptedPublicKey = keystoreUtil.encryptString(publicKey, PREFERENCE_PUBLIC_KEY);
            String encryptedPrivateKey = keystoreUtil.encryptString(privateKey, PREFERENCE_PRIVATE_KEY);

            // Handle failure to encrypt
            if (encryptedPublicKey != null) {
                prefsEditor.putString(PREFERENCE_PUBLIC_KEY, encryptedPublicKey);
            } else {
                // When encryption returns null the raw key is stored, and the getters hand back
                // that stored string whenever decryption gives null for it.
                prefsEditor.putString(PREFERENCE_PUBLIC_KEY, publicKey);
            }

            // Handle failure to encrypt
            if (encryptedPrivateKey != null) {
                prefsEditor.putString(PREFERENCE_PRIVATE_KEY, encryptedPrivateKey);
            } else {
                prefsEditor.putString(PREFERENCE_PRIVATE_KEY, privateKey);
            }

            // Both keys go through one editor and one apply, so they are stored together.
            prefsEditor.apply();
        }
    }

    public static void saveLocalRoamingId(Context context, String roamingId) {
        // A null roaming id is ignored and any stored one is kept; apart from
        // removeAppSharedPreferences, nothing here clears it.
        if (roamingId != null) {
            SharedPreferences sharedPrefs = getSharedPreferences(context);
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

            prefsEditor.putString(PREFERENCE_LOCAL_ROAMING_ID, roamingId);
            prefsEditor.apply();
        }
    }

    public static void saveMigration180(Context context, boolean migrated) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

        prefsEditor.putBoolean(PREFERENCE_MIGRATION_1_8_0, migrated);
        prefsEditor.apply();
    }

    public static void savePowerSavingNotificationShown(Context context, Long mills) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

        // mills is unboxed here, so it must be non-null.
        prefsEditor.putLong(PREFERENCE_POWER_SAVING_NOTIFICATION_MILLS, mills);
        prefsEditor.apply();
    }
}
