/*
 * Keeps string values in the app's private preferences. Each value is encrypted under the
 * "storage" key of KeyStoreKeyManager and saved as Base64 text. put encrypts and saves, and get
 * reads and decrypts. contains and remove act on the stored entries without using any key.
 */
package app.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.allegion.alsecurity.exceptions.AlSecurityException;

import java.nio.charset.StandardCharsets;

/**
 * String values in the app's private preferences, each sealed with the "storage" secret key.
 */
public class SecureKeyValueStore implements KeyValueStore {
  private static final String PREFS = "allegion_store";
  private static final String KEY_ALIAS = "storage";

  private final SharedPreferences prefs;
  private final KeyStoreKeyManager keys;

  public SecureKeyValueStore(Context context) throws AlSecurityException {
    keys = new KeyStoreKeyManager(context, false);
    prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  @Override
  public void put(String key, String value) throws AlSecurityException {
    // The saved text is the Base64 of the IV followed by the ciphertext, exactly as encrypt
    // returns it.
    byte[] sealed = keys.encrypt(value.getBytes(StandardCharsets.UTF_8), KEY_ALIAS);
    prefs.edit().putString(key, Base64.encodeToString(sealed, Base64.NO_WRAP)).apply();
  }

  @Override
  public String get(String key) throws AlSecurityException {
    // A missing key gives null; a stored value that no longer decrypts throws AlSecurityException.
    String sealed = prefs.getString(key, null);
    if (sealed == null) {
      return null;
    }
    return new String(keys.decrypt(Base64.decode(sealed, Base64.NO_WRAP), KEY_ALIAS), StandardCharsets.UTF_8);
  }

  @Override
  public boolean contains(String key) {
    return prefs.contains(key);
  }

  @Override
  public void remove(String key) {
    prefs.edit().remove(key).apply();
  }
}
