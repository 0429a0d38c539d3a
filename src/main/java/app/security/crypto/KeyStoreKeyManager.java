/*
 * Creates, finds and uses the SDK's signing key pairs and AES keys. Each look-up tries the app's
 * private preferences first, then the Android key store under the "allegion_keys." prefix, and
 * only then makes a new key in the key store, so later calls find the same key. sign, verify,
 * encrypt and decrypt reach their keys through generateKeyPair or getSecretKey, so using an alias
 * that has no key creates one. The constructor opens the preferences and the key store, and every
 * method shares them.
 */
package app.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.allegion.alsecurity.enums.AlKeyType;
import com.allegion.alsecurity.exceptions.AlSecurityException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the SDK's keys under their aliases in the Android key store: P-256 key pairs and AES secret
 * keys. Keys that earlier versions kept in the app's private preferences are still used from there,
 * so the data sealed with them reads back. A key pair is made once per alias and then kept;
 * forceRegeneration drops every kept key first. Signatures are raw r||s (64 bytes); verify takes the
 * signed data followed by its signature.
 */
public class KeyStoreKeyManager implements KeyManager {
  /**
   * The preferences file name, which is also the start of every key-store alias this class makes
   * (see storeAlias).
   */
  private static final String PREFS = "allegion_keys";
  /**
   * Each half of a P-256 signature is 32 bytes, so the raw r||s form is 64 bytes long.
   */
  private static final int SIGNATURE_LENGTH = 64;
  /**
   * The P1363 format gives the fixed-length r||s signature instead of DER, which lets verify split
   * the signature off by its length.
   */
  private static final String SIGNATURE_ALGORITHM = "SHA256withECDSAinP1363Format";
  private static final String KEY_STORE = "AndroidKeyStore";

  private final SharedPreferences prefs;
  private final KeyStore keyStore;

  public KeyStoreKeyManager(Context context, boolean forceRegeneration) throws AlSecurityException {
    if (context == null) {
      throw new AlSecurityException("Context must not be null");
    }
    prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    if (forceRegeneration) {
      // Clearing the preferences drops the keys kept there, so the next look-up falls through to
      // the key store.
      prefs.edit().clear().apply();
    }
    try {
      keyStore = KeyStore.getInstance(KEY_STORE);
      // The Android key store must be loaded, with no input stream, before it can be searched or
      // changed.
      keyStore.load(null);
      if (forceRegeneration) {
        for (String entry : Collections.list(keyStore.aliases())) {
          // Deletes only entries that start with "allegion_keys."; the app's other key-store
          // entries stay.
          if (entry.startsWith(storeAlias(""))) {
            keyStore.deleteEntry(entry);
          }
        }
      }
    } catch (GeneralSecurityException | IOException e) {
      throw new AlSecurityException("Unable to open the key store", e);
    }
  }

  @Override
  public synchronized KeyPair generateKeyPair(String alias) throws AlSecurityException {
    try {
      String privateKey = prefs.getString(pairKey(alias, "private"), null);
      String publicKey = prefs.getString(pairKey(alias, "public"), null);
      KeyFactory factory = KeyFactory.getInstance("EC");
      // A stored pair is used only when both halves are present; if either is missing, the key
      // store is tried next.
      if (privateKey != null && publicKey != null) {
        return new KeyPair(
            factory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP))),
            factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP))));
      }
      // The key-store entry is named after the private half, for example alias "x" becomes
      // "allegion_keys.pair.x.private".
      String entry = storeAlias(pairKey(alias, "private"));
      if (keyStore.containsAlias(entry)) {
        // The private key stays inside the key store, so its public half is read from the
        // certificate the store keeps with it.
        return new KeyPair(keyStore.getCertificate(entry).getPublicKey(), (PrivateKey) keyStore.getKey(entry, null));
      }
      // Makes the new pair inside the key store under that name, for signing and verifying with
      // SHA-256, so the next call finds it through containsAlias.
      KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEY_STORE);
      generator.initialize(new KeyGenParameterSpec.Builder(entry, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
          .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
          .setDigests(KeyProperties.DIGEST_SHA256)
          .build());
      return generator.generateKeyPair();
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      // Bad Base64 text in the preferences throws IllegalArgumentException, which is reported as
      // this same failure.
      throw new AlSecurityException("Unable to create key pair " + alias, e);
    }
  }

  /** The X.509 (SubjectPublicKeyInfo) encoding of the key. */
  @Override
  public byte[] getPublicKeyBytes(ECPublicKey publicKey) {
    return publicKey.getEncoded();
  }

  @Override
  public byte[] sign(byte[] payload, String alias) throws AlSecurityException {
    try {
      Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
      signature.initSign(privateKey(alias));
      signature.update(payload);
      return signature.sign();
    } catch (GeneralSecurityException e) {
      throw new AlSecurityException("Unable to sign with " + alias, e);
    }
  }

  @Override
  public boolean verify(byte[] payload, String alias) throws AlSecurityException {
    // A payload shorter than 64 bytes cannot hold a signature, so it returns false without
    // touching a key.
    if (payload.length < SIGNATURE_LENGTH) {
      return false;
    }
    try {
      // For example, a 100-byte payload is 36 bytes of data followed by the 64-byte signature,
      // which starts at offset 36.
      int split = payload.length - SIGNATURE_LENGTH;
      Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
      signature.initVerify(publicKey(alias));
      signature.update(payload, 0, split);
      return signature.verify(Arrays.copyOfRange(payload, split, payload.length));
    } catch (GeneralSecurityException e) {
      throw new AlSecurityException("Unable to verify with " + alias, e);
    }
  }

  /**
   * Synchronized like generateKeyPair, so two threads asking for the same new alias cannot
   * interleave the look-up and the generation.
   */
  @Override
  public synchronized SecretKey getSecretKey(String alias) throws AlSecurityException {
    String encoded = prefs.getString(secretKey(alias), null);
    if (encoded != null) {
      // A secret kept in the preferences is rebuilt from its Base64 bytes as a plain AES key.
      return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
    }
    try {
      String entry = storeAlias(secretKey(alias));
      if (keyStore.containsAlias(entry)) {
        return (SecretKey) keyStore.getKey(entry, null);
      }
      KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
      // Allows only GCM with no padding, which matches the cipher that encrypt and decrypt use.
      generator.init(new KeyGenParameterSpec.Builder(entry, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
          .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
          .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
          .setKeySize(256)
          .build());
      return generator.generateKey();
    } catch (GeneralSecurityException e) {
      throw new AlSecurityException("Unable to create secret key " + alias, e);
    }
  }

  /** AES-GCM under the alias's secret key; the 12-byte IV leads the output. */
  @Override
  public byte[] encrypt(byte[] data, String alias) throws AlSecurityException {
    try {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(alias));
      // The cipher makes the IV when it is initialised; its length is the number of bytes written
      // at the front of the output.
      byte[] iv = cipher.getIV();
      byte[] sealed = cipher.doFinal(data);
      // The output is the IV followed by the ciphertext and its 16-byte tag, so 5 bytes of data
      // give 12 + 5 + 16 = 33 bytes.
      byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
      System.arraycopy(sealed, 0, out, iv.length, sealed.length);
      return out;
    } catch (GeneralSecurityException e) {
      throw new AlSecurityException("Unable to encrypt with " + alias, e);
    }
  }

  /** Reverses encrypt. */
  public byte[] decrypt(byte[] data, String alias) throws AlSecurityException {
    try {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      // Reads the first 12 bytes as the IV and uses a 128-bit tag, as encrypt does. Input shorter
      // than 12 bytes throws IllegalArgumentException, which is reported as a failed decryption.
      cipher.init(Cipher.DECRYPT_MODE, getSecretKey(alias), new GCMParameterSpec(128, data, 0, 12));
      return cipher.doFinal(data, 12, data.length - 12);
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      throw new AlSecurityException("Unable to decrypt with " + alias, e);
    }
  }

  @Override
  public boolean hasKey(AlKeyType keyType, String alias) throws AlSecurityException {
    // A key pair counts as present by its private half alone.
    String key = keyType == AlKeyType.KEY_PAIR ? pairKey(alias, "private") : secretKey(alias);
    try {
      // Either a preferences entry or a key-store entry is enough; this method creates nothing.
      return prefs.contains(key) || keyStore.containsAlias(storeAlias(key));
    } catch (GeneralSecurityException e) {
      throw new AlSecurityException("Unable to look up " + alias, e);
    }
  }

  /**
   * Both helpers go through generateKeyPair, so signing or verifying with a new alias first
   * creates its pair.
   */
  private PrivateKey privateKey(String alias) throws AlSecurityException {
    return generateKeyPair(alias).getPrivate();
  }

  private PublicKey publicKey(String alias) throws AlSecurityException {
    return generateKeyPair(alias).getPublic();
  }

  /**
   * For example, pairKey("x", "public") is "pair.x.public".
   */
  private static String pairKey(String alias, String part) {
    return "pair." + alias + "." + part;
  }

  private static String secretKey(String alias) {
    return "secret." + alias;
  }

  /** The key store is the app's, shared with other keys: the SDK's entries carry its prefix. */
  private static String storeAlias(String key) {
    return PREFS + "." + key;
  }
}
