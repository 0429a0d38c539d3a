/*
 * Stores one string, kept under "key_encrypted_iv", in an EncryptedSharedPreferences file whose
 * keys are AES-256-SIV encrypted and whose values are AES-256-GCM encrypted under a master key
 * from MasterKeys. The lazily built singleton opens the file in its constructor using the
 * application context from DallanexManager, so that context must be available before the first
 * getInstance call. If opening fails, preferences stays null and every method quietly does
 * nothing, with getIv returning "". All accessors are synchronized on the instance.
 */
package com.dallanex.kastlesdk.ble.pkoc;

import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.logging.KSLogger;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Manages an AES-encrypted preference file for
 * securely storing some important information such as
 * initialization vector value for use in AES encryption
 */
public class KSEncryptedPreferenceManager {
    private static final String logTag = KSEncryptedPreferenceManager.class.getName();
    private SharedPreferences preferences;

    /**
     * Volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile KSEncryptedPreferenceManager instance;

    public static KSEncryptedPreferenceManager getInstance() {
        if (instance == null) {
            synchronized (KSEncryptedPreferenceManager.class) {
                if (instance == null) {
                    instance = new KSEncryptedPreferenceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both exception paths only log, so a failed create leaves preferences null rather than
     * failing getInstance; the null checks in each method rely on this.
     */
    private KSEncryptedPreferenceManager() {
        try {
            preferences = EncryptedSharedPreferences.create(
                    "dallanex_encrypt_pref",
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    DallanexManager.getInstance().getAppContext(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException e) {
            KSLogger.exception(null, logTag, e);
        } catch (IOException e) {
            KSLogger.exception(null, logTag, e);
        }
    }

    public synchronized void setIv(String iv) {
        if (preferences == null) {
            return;
        }
        // commit writes synchronously before returning, so a getIv that follows sees the new
        // value.
        preferences.edit().putString("key_encrypted_iv", iv).commit();
    }

    public synchronized String getIv() {
        if (preferences == null) {
            return "";
        }
        // An empty string is returned both when no value was ever stored and when the file could
        // not be opened.
        return preferences.getString("key_encrypted_iv", "");
    }

    public synchronized void clear() {
        if (preferences == null) {
            return;
        }
        // Clears every entry in this encrypted file, not just the IV key.
        preferences.edit().clear().commit();
    }
}
