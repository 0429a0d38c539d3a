package app.access;

import android.content.Context;

import com.allegion.accesssdk.enums.AlSdkEnvironment;
import com.allegion.accesssdk.exceptions.AlRuntimeException;
import com.allegion.alsecurity.exceptions.AlSecurityException;

import timber.log.Timber;

import app.security.crypto.KeyStoreKeyManager;
import app.security.crypto.SecureKeyValueStore;

import app.security.crypto.KeyValueStore;
import app.security.crypto.KeyManager;

import java.util.UUID;

/**
 * Builds {@link Session} instances.
 */
final class SessionBuilder {

  /**
   * Used whenever no session id was set, so every such session gets this same id.
   */
  private static final UUID DEFAULT_SESSION_ID = UUID.fromString("88888888-4444-4444-4444-CCCCCCCCCCCC");

  /**
   * Creates a new key manager for the current device.
   * @param context application context
   * @param forceRegeneration whether to force regeneration of keys
   * @return KeyManager object for storing and retrieving key data
   */
  private static KeyManager createKeyStore(Context context, boolean forceRegeneration) {
    // The checked key-store error is logged and rethrown unchecked, because CipherCreator declares
    // no checked exceptions.
    try {
      return new KeyStoreKeyManager(context, forceRegeneration);
    } catch (AlSecurityException e) {
      Timber.e(e);
      throw new AlRuntimeException(e);
    }
  }

  /**
   * Creates a data store that will persist data.
   *
   * @param context application context.
   * @return DataStore
   */
  private static KeyValueStore createStorage(Context context) {
    // Storage failures are wrapped the same way, since StorageCreator declares no checked
    // exceptions.
    try {
      return new SecureKeyValueStore(context);
    } catch (AlSecurityException e) {
      Timber.e(e);
      throw new AlRuntimeException(e);
    }
  }

  /** Callback to create a cipher. */
  /* package-private */ @FunctionalInterface
  interface CipherCreator {

    /**
     * Creates a cipher for using with this enrollment.
     *
     * @param context the application context.
     * @param forceRegeneration whether to force the creation of a new key.
     * @return a cipher to use with this enrollment.
     */
    KeyManager createCipher(Context context, boolean forceRegeneration);

  }

  /** Callback to create a storage. */
  /* package-private */ @FunctionalInterface
  interface StorageCreator {

    /**
     * Creates a storage for saving data related to this enrollment.
     *
     * @param context the application context.
     * @return a storage to use with this enrollment.
     */
    KeyValueStore create(Context context);
  }

  private SdkConfig config;
  private UUID sessionId;

  /**
   * Builds an instance of {@link Session} with the given configuration.
   *
   * @return an instance of {@link Session} with the given configuration.
   */
  Session build() {
    // config is passed as is and stays null if withConfig was never called. The event reporter is
    // looked up at build time.
    return new Session(
        "device",
        "session",
        "diversified",
        "diversified_key",
        sessionId == null ? DEFAULT_SESSION_ID : sessionId,
        getCipherCreator(),
        getStorageCreator(),
        AlSdkEnvironment.getCurrent(),
        config,
        AccessSdk.getServices().get(EventReporter.class)
    );
  }

  /**
   * Later calls overwrite earlier ones. Returns this for chaining.
   */
  SessionBuilder withConfig(final SdkConfig config) {
    this.config = config;
    return this;
  }

  /**
   * Passing null brings back DEFAULT_SESSION_ID at build time.
   */
  SessionBuilder withSessionId(final UUID sessionId) {
    this.sessionId = sessionId;
    return this;
  }

  /**
   * Gets the operation for creating a cipher.
   *
   * @return the operations for creating a cipher.
   */
  /* package-private */ final CipherCreator getCipherCreator() {
    // Deferred: the key manager is created only when the session calls this, with the context and
    // flag it supplies.
    return (context, forceRegeneration) -> createKeyStore(context, forceRegeneration);
  }

  /**
   * Gets the operation for creating a storage.
   * @return the storage.
   */
  /* package-private */ final StorageCreator getStorageCreator() {
    // Deferred like the cipher creator; each call creates a new secure store.
    return context -> createStorage(context);
  }

  /* package-private */ final SdkConfig getConfig() {
    return config;
  }

}
