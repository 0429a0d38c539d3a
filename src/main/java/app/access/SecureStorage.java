/*
 * Key-value store that keeps each value as JSON in SecureFileStorage. put serializes an object and
 * writes it under the key, get reads the string back and deserializes it to the requested type,
 * and contains checks for the key. Every call builds a fresh converter and file storage from the
 * SDK core's context and config. Security and JSON translation errors in get and put surface as
 * AlStorageException.
 */
package app.access;

import static app.util.Preconditions.checkNotNull;

import com.allegion.accesssdk.enums.AlErrorCode;
import com.allegion.accesssdk.exceptions.AlStorageException;
import com.allegion.alsecurity.exceptions.AlSecurityException;
import com.allegion.altranslation.utility.AlTranslationComponentException;

import app.serialization.JsonConverter;

import app.storage.SecureFileStorage;

import java.io.Serializable;

class SecureStorage implements KeyValueStore {
  SecureStorage() {}

  @Override
  public <T extends Serializable> T get(final String key, final Class<T> type) {
    // A null key is rejected with the storage error code before any storage is opened.
    checkNotNull(key, "Key must not be null", AlErrorCode.SDK_STORAGE_ERROR);
    try {
      JsonConverter converter = new JsonConverter();
      SecureFileStorage storage =
          new SecureFileStorage(AccessSdk.getCore().getContext(), AccessSdk.getCore().getConfig());
      return converter.fromJson(storage.read(key), type);
    } catch (AlSecurityException | AlTranslationComponentException e) {
      throw new AlStorageException(e);
    }
  }

  @Override
  public <T extends Serializable> void put(final String key, final T object) {
    checkNotNull(key, "Key must not be null", AlErrorCode.SDK_STORAGE_ERROR);
    try {
      JsonConverter converter = new JsonConverter();
      SecureFileStorage storage =
          new SecureFileStorage(AccessSdk.getCore().getContext(), AccessSdk.getCore().getConfig());
      storage.write(key, converter.toJson(object));
    } catch (AlSecurityException | AlTranslationComponentException e) {
      throw new AlStorageException(e);
    }
  }

  @Override
  public boolean contains(final String key) {
    // This path has no catch, so any exception from contains propagates unchanged instead of
    // becoming AlStorageException.
    checkNotNull(key, "Key must not be null", AlErrorCode.SDK_STORAGE_ERROR);
    SecureFileStorage storage =
        new SecureFileStorage(AccessSdk.getCore().getContext(), AccessSdk.getCore().getConfig());
    return storage.contains(key);
  }
}
