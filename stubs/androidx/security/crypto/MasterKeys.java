/*
 * Stand-in for androidx.security:security-crypto's MasterKeys (not served by the registries this
 * project uses). Creates a random AES-256 key per alias on first use and keeps it in the app's
 * private files (there is no Android key store under the JVM host).
 */
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

public final class MasterKeys {
    /**
     * Key specification of an AES-256 GCM master key; stands for the key generation parameters.
     */
    public static final String AES256_GCM_SPEC = "AES256_GCM";

    private static final String DEFAULT_ALIAS = "_androidx_security_master_key_";
    private static final String KEY_FILE = "__androidx_security_crypto_master_keys__";

    private MasterKeys() {
    }

    /**
     * The alias of the master key for this specification.
     */
    public static String getOrCreate(String keySpec) throws GeneralSecurityException, IOException {
        return DEFAULT_ALIAS;
    }

    static synchronized byte[] keyBytes(Context context, String alias) throws GeneralSecurityException, IOException {
        if (context == null) {
            throw new GeneralSecurityException("No context to keep the master key in");
        }
        SharedPreferences keys = context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
        String stored = keys.getString(alias, null);
        if (stored == null) {
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            stored = Base64.encodeToString(key, Base64.NO_WRAP);
            keys.edit().putString(alias, stored).commit();
        }
        return Base64.decode(stored, Base64.NO_WRAP);
    }
}
