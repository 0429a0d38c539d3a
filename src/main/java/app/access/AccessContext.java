package app.access;

import android.content.Context;

import app.security.crypto.KeyManager;

import com.allegion.accesssdk.exceptions.AlPublicKeyExportException;



/**
 * Contains useful objects to pass to subclasses.
 */
public interface AccessContext extends BaseContext {

  /**
   * Retrieves the KeyStore object
   * @return the KeyStore
   */
  KeyManager getKeyStore();

  /**
   * Retrieves the application context
   * @return the Context
   */
  Context getContext();

  /**
   * This method will return the public key used to validate the message encrypted with the Session
   * private key
   *
   * @return Session public key bytes.
   */
  byte[] getPublicKeyBytes() throws AlPublicKeyExportException;

}
