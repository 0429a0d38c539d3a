/*
 * Keeps string values as files, one file per key, in a folder named after the subscription key, so
 * each subscription has its own set of files. Each value is encrypted under the same "storage"
 * alias that SecureKeyValueStore uses, through a KeyStoreKeyManager opened on every read or write.
 */
package app.storage;

import android.content.Context;

import app.access.SdkConfig;
import app.security.crypto.KeyStoreKeyManager;

import com.allegion.alsecurity.exceptions.AlSecurityException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * One file a key under the app's files folder, kept apart per subscription key and sealed with the
 * "storage" secret key.
 */
public class SecureFileStorage {
  private static final String KEY_ALIAS = "storage";

  private final Context context;
  private final File folder;

  public SecureFileStorage(Context context, SdkConfig config) {
    this.context = context;
    // For example, subscription key "abc" places the files under files/access/abc.
    this.folder = new File(context.getFilesDir(), "access/" + config.getSubscriptionKey());
  }

  public String read(String key) throws AlSecurityException {
    try {
      // A key with no file makes readAllBytes throw, and that is reported as AlSecurityException.
      byte[] sealed = Files.readAllBytes(file(key).toPath());
      return new String(keys().decrypt(sealed, KEY_ALIAS), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new AlSecurityException("Unable to read " + key, e);
    }
  }

  public void write(String key, String value) throws AlSecurityException {
    try {
      // Creates the folder before the first write; Files.write then creates the file or overwrites
      // it.
      folder.mkdirs();
      Files.write(file(key).toPath(), keys().encrypt(value.getBytes(StandardCharsets.UTF_8), KEY_ALIAS));
    } catch (IOException e) {
      throw new AlSecurityException("Unable to write " + key, e);
    }
  }

  public boolean contains(String key) {
    return file(key).isFile();
  }

  private KeyStoreKeyManager keys() throws AlSecurityException {
    // Passing false keeps the existing keys, so values written earlier still decrypt.
    return new KeyStoreKeyManager(context, false);
  }

  private File file(String key) {
    return new File(folder, key);
  }
}
