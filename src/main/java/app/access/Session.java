/*
 * Holds one SDK context's key aliases, session id, creators, environment, configuration and event
 * reporter, and builds its KeyManager on first use. Public-key export and device signing both go
 * through that one KeyManager and choose the key by alias. getPublicKeyBytes uses the session
 * alias, while registration and signing use the device alias.
 */
package app.access;

import android.content.Context;

import com.allegion.accesssdk.enums.AlSdkEnvironment;
import com.allegion.accesssdk.exceptions.AlPublicKeyExportException;
import com.allegion.alsecurity.exceptions.AlSecurityException;

import app.security.crypto.KeyManager;

import java.security.interfaces.ECPublicKey;
import java.util.UUID;

/**
 * One SDK context: the key aliases, the session id (the device's record id once registered), the
 * key and storage creators, the environment, the configuration and the event reporter.
 */
final class Session implements AccessContext {
  private final String deviceKeyAlias;
  private final String sessionKeyAlias;
  private final String diversifiedAlias;
  private final String diversifiedKeyAlias;
  private final UUID sessionId;
  private final SessionBuilder.CipherCreator cipherCreator;
  private final SessionBuilder.StorageCreator storageCreator;
  private final AlSdkEnvironment environment;
  private final SdkConfig config;
  private final EventReporter eventReporter;
  /**
   * Null until getKeyStore first runs; after that the same instance is reused.
   */
  private KeyManager keyManager;

  Session(String deviceKeyAlias, String sessionKeyAlias, String diversifiedAlias,
      String diversifiedKeyAlias, UUID sessionId, SessionBuilder.CipherCreator cipherCreator,
      SessionBuilder.StorageCreator storageCreator, AlSdkEnvironment environment,
      SdkConfig config, EventReporter eventReporter) {
    this.deviceKeyAlias = deviceKeyAlias;
    this.sessionKeyAlias = sessionKeyAlias;
    this.diversifiedAlias = diversifiedAlias;
    this.diversifiedKeyAlias = diversifiedKeyAlias;
    this.sessionId = sessionId;
    this.cipherCreator = cipherCreator;
    this.storageCreator = storageCreator;
    this.environment = environment;
    this.config = config;
    this.eventReporter = eventReporter;
  }

  @Override
  public SdkConfig getConfig() {
    return config;
  }

  @Override
  public Context getContext() {
    // A session without configuration has no context, and the KeyManager is then created with a
    // null context.
    return config == null ? null : config.getApplication();
  }

  @Override
  public synchronized KeyManager getKeyStore() {
    // The check and the creation run under the method's lock, so concurrent first calls create
    // only one KeyManager.
    if (keyManager == null) {
      keyManager = cipherCreator.createCipher(getContext(), false);
    }
    return keyManager;
  }

  @Override
  public byte[] getPublicKeyBytes() throws AlPublicKeyExportException {
    return exportPublicKey(sessionKeyAlias);
  }

  /** The public key of this device's own key pair, which registration sends. */
  byte[] getDevicePublicKeyBytes() throws AlPublicKeyExportException {
    return exportPublicKey(deviceKeyAlias);
  }

  /** Signs a request body with this device's key. */
  byte[] signWithDeviceKey(byte[] payload) throws AlSecurityException {
    // The alias is passed to generateKeyPair before signing, the same step exportPublicKey takes
    // before reading a public key.
    getKeyStore().generateKeyPair(deviceKeyAlias);
    return getKeyStore().sign(payload, deviceKeyAlias);
  }

  private byte[] exportPublicKey(String alias) throws AlPublicKeyExportException {
    try {
      KeyManager keys = getKeyStore();
      return keys.getPublicKeyBytes((ECPublicKey) keys.generateKeyPair(alias).getPublic());
    } catch (AlSecurityException | RuntimeException e) {
      throw new AlPublicKeyExportException(e);
    }
  }

  UUID getSessionId() {
    return sessionId;
  }
}
