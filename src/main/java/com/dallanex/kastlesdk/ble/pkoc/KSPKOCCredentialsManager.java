package com.dallanex.kastlesdk.ble.pkoc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.KSDigitalSignatureDetails;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.util.Calendar;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;


public class KSPKOCCredentialsManager {
    private static final String logTag = KSPKOCCredentialsManager.class.getName();
    /**
     * Set once by loadKeyStore and reused by every method, so the keystore is loaded at most once
     * per process.
     */
    private KeyStore keyStore;
    private boolean keyStoreLoaded;
    /**
     * True only while privateKey and publicKeyBytes hold the current keystore entry; resetKeyState
     * clears it when the entry is replaced or removed.
     */
    private boolean keyInitialized;

    private static KSPKOCCredentialsManager instance;
    /**
     * Holds the full X.509 encoding until encryptWithKey replaces it with the 65-byte form.
     */
    private byte[] publicKeyBytes;
    private PrivateKey privateKey;

    public static KSPKOCCredentialsManager getInstance() {
        if (instance == null) {
            synchronized (KSPKOCCredentialsManager.class) {
                if (instance == null) {
                    instance = new KSPKOCCredentialsManager();
                }
            }
        }
        return instance;
    }

    private KSPKOCCredentialsManager() {
    }

    private void loadKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStoreLoaded = true;
    }

    /**
     * Forces the next loadKeyIfNeeded to read the entry again, so a deleted or regenerated key is
     * never signed with from the stale cache.
     */
    private synchronized void resetKeyState() {
        publicKeyBytes = null;
        privateKey = null;
        keyInitialized = false;
    }

    /**
     * Returns false when DallanexManager has no context yet, so key generation then falls back to
     * a key without StrongBox.
     */
    private boolean hasStrongBox() {
        Context context = DallanexManager.getInstance().getAppContext();
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
        }
        return false;
    }

    /**
     * Returns true at once when the cache is filled. Otherwise it loads the keystore if needed,
     * reads the private key and the certificate's public key, and marks the cache filled only when
     * both are non-null. Caught keystore exceptions are logged and give false.
     */
    private synchronized boolean loadKeyIfNeeded() {
        boolean keyLoaded = false;

        if (keyStoreLoaded && keyInitialized) {
            keyLoaded = true;
        } else if (!keyStoreLoaded || !keyInitialized) {
            try {
                if (!keyStoreLoaded) {
                    loadKeyStore();
                }
                if (keyStoreLoaded && !keyInitialized) {
                    KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("KS_PKOC_READER_CREDENTIALS_KEY", null);
                    privateKey = entry.getPrivateKey();

                    // The public key comes from the entry's certificate, since the keystore
                    // private key does not carry its public half.
                    publicKeyBytes = keyStore.getCertificate("KS_PKOC_READER_CREDENTIALS_KEY").getPublicKey().getEncoded();

                    if (privateKey != null && publicKeyBytes != null) {
                        keyInitialized = true;
                        keyLoaded = true;
                    }
                }

                KSLogger.e(null, logTag, "Keystore Loaded - " + keyStoreLoaded + ", Key Initialized - " + keyInitialized);

            } catch (CertificateException | KeyStoreException | UnrecoverableEntryException | NoSuchAlgorithmException | IOException e) {
                KSLogger.exception(null, logTag, e);
            }
        }
        return keyLoaded;
    }

    /**
     * Loads the keystore on demand, removes the alias if present and clears the cache. It returns
     * false when no key existed, and throws IllegalStateException for checked keystore failures.
     */
    public synchronized boolean deleteKey() {
        try {
        boolean keyDeleted = false;

        if (!keyStoreLoaded) {
            loadKeyStore();
        }

        if (keyStore != null) {
            if (keyStore.containsAlias("KS_PKOC_READER_CREDENTIALS_KEY")) {
                keyStore.deleteEntry("KS_PKOC_READER_CREDENTIALS_KEY");
                KSLogger.i(null, logTag, "PKOC Key removed from the key-store");
                keyDeleted = true;
                resetKeyState();
            } else {
                KSLogger.i(null, logTag, "PKOC Key does not exists.");
            }
        } else {
            KSLogger.e(null, logTag, "Key Store is null.");
        }
        return keyDeleted;
        } catch (Exception e) {
            // checked key store and crypto exceptions go to the caller unchecked
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    /**
     * Replaces any existing key with a new secp256r1 key limited to signing and verifying with
     * SHA-256, using StrongBox when the device reports it. It returns true when a pair was
     * generated and throws IllegalStateException when generation fails.
     */
    public synchronized boolean createKey() {
        try {
        boolean keyCreated = false;

        try {
            // Failures here are only logged, so a missing or undeletable old key does not stop
            // generation under the same alias.
            deleteKey();
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }

        KSLogger.i(null, logTag, "Create PKOC Key.");

        KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");

        ECGenParameterSpec ecGenParameterSpec = new ECGenParameterSpec("secp256r1");
        KeyGenParameterSpec.Builder builder =
                new KeyGenParameterSpec.Builder("KS_PKOC_READER_CREDENTIALS_KEY",
                        KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                        .setUserAuthenticationRequired(false)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setRandomizedEncryptionRequired(false)
                        .setKeySize(256)
                        .setAlgorithmParameterSpec(ecGenParameterSpec);

        //Check for device is running on Android9+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //Check whether the device supports StrongBox
            if (hasStrongBox()) {
                builder.setIsStrongBoxBacked(true);
            }
        }

        kpg.initialize(builder.build());

        KeyPair keyPair = kpg.generateKeyPair();
        if (keyPair != null) {
            // Flags that the new public key still has to be synced, since any previously shared
            // key no longer matches.
            KSAppPreference.setPKOCKeySyncingPending(true);
            KSLogger.i(null, logTag, "PKOC Key created successfully.");
            keyCreated = true;
            // Cleared after generation so that the cache does not keep the old key.
            resetKeyState();
        }
        return keyCreated;
        } catch (Exception e) {
            // checked key store and crypto exceptions go to the caller unchecked
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    /**
     * Short-circuits: it creates a key only when the alias is missing, so it returns false both
     * when a key already existed and when creation did not produce a pair.
     */
    public synchronized boolean createKeyIfAbsent() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        return !hasKeyPair() && createKey();
    }

    /**
     * Same rule as the helper class: input longer than 65 bytes is taken from offset 26 for 65
     * bytes, and shorter input is returned unchanged. A 65-byte array therefore passes through as
     * is on a second call.
     */
    public byte[] extractPublicKey(final byte[] publicKey) {
        byte[] extractedPublicKey = publicKey;
        if (publicKey.length > 65) {
            extractedPublicKey = new byte[65];
            System.arraycopy(publicKey, 26, extractedPublicKey, 0, extractedPublicKey.length);
        }

        return extractedPublicKey;
    }

    /**
     * Returns the 65-byte public key as 130 lowercase hex characters, or null when no key exists.
     */
    public synchronized String getPkocCredentials() {
        try {
        String hexPublicKey = null;

        if (!keyStoreLoaded) {
            loadKeyStore();
        }

        if (keyStore != null) {
            if (keyStore.containsAlias("KS_PKOC_READER_CREDENTIALS_KEY")) {
                KSLogger.i(null, logTag, "PKOC Key exists.");

                Certificate certificate = keyStore.getCertificate("KS_PKOC_READER_CREDENTIALS_KEY");
                byte[] publicArray = extractPublicKey(certificate.getPublicKey().getEncoded());
                hexPublicKey = toHex(publicArray);

            } else {
                KSLogger.i(null, logTag, "PKOC Key does not exists.");
            }
        } else {
            KSLogger.e(null, logTag, "Key Store is null.");
        }
        return hexPublicKey;
        } catch (Exception e) {
            // checked key store and crypto exceptions go to the caller unchecked
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    /**
     * Checks only that the alias exists; it neither reads the key nor fills the cache.
     */
    public synchronized boolean hasKeyPair() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        boolean keyExists = false;
        if (!keyStoreLoaded) {
            loadKeyStore();
        }

        if (keyStore != null) {
            if (keyStore.containsAlias("KS_PKOC_READER_CREDENTIALS_KEY")) {
                KSLogger.i(null, logTag, "PKOC Key exists.");
                keyExists = true;
            } else {
                KSLogger.i(null, logTag, "PKOC Key does not exists.");
            }
        } else {
            KSLogger.e(null, logTag, "Key Store is null.");
        }
        return keyExists;
    }

    /**
     * XORs previousBytes byte by byte with the 65-byte public key. The result is null unless
     * previousBytes is exactly 65 bytes and the key loaded.
     */
    public byte[] computeObfuscatedKey(final byte[] previousBytes) {
        byte[] xorArray = null;

        if (loadKeyIfNeeded()) {
            byte[] extractedPublicKey = extractPublicKey(publicKeyBytes);

            if (previousBytes != null && extractedPublicKey != null && previousBytes.length > 0 && extractedPublicKey.length > 0) {
                if (previousBytes.length == extractedPublicKey.length) {
                    xorArray = new byte[previousBytes.length];
                    for (int i = 0; i < xorArray.length; i++) {
                        xorArray[i] = (byte) (previousBytes[i] ^ extractedPublicKey[i]);
                    }
                }
            }
        } else {
            KSLogger.e(null, logTag, "Public or Private Key were not loaded successfully.");
        }

        return xorArray;
    }

    /**
     * Signs a time-derived decimal nonce with the stored key and returns both the nonce and a
     * 128-character hex raw signature, so the receiver can rebuild the signed value. It returns
     * null when no key exists.
     */
    public synchronized KSDigitalSignatureDetails getDigitalSignatureDetails() {
        try {
        KSDigitalSignatureDetails kstDigitalSignatureDetails = null;
        if (!keyStoreLoaded) {
            loadKeyStore();
        }

        if (keyStore != null) {
            if (keyStore.containsAlias("KS_PKOC_READER_CREDENTIALS_KEY")) {
                KeyStore.Entry entry = keyStore.getEntry("KS_PKOC_READER_CREDENTIALS_KEY", null);

                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // Multiplying milliseconds by 10 and then by 1000 counts 100-nanosecond units: 1
                // ms becomes 10,000.
                long microseconds = (calendar.getTimeInMillis() * 10 * 1000);

                long BCLTickResolution = 621355968000000000L;
                // The fixed offset is added as is: a reading of 1 ms gives 621355968000000000 +
                // 10000 = 621355968000010000, whose decimal string becomes the nonce.
                long NETUtcTicks = (BCLTickResolution + microseconds);

                Long nonceLong = NETUtcTicks;
                String nonce = nonceLong.toString();

                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] messageDigest = md.digest(nonce.getBytes("UTF-8"));

                Signature s = Signature.getInstance("SHA256withECDSA");
                s.initSign(((KeyStore.PrivateKeyEntry) entry).getPrivateKey());

                // The input is already a SHA-256 digest, and SHA256withECDSA hashes it again, so a
                // verifier must sign-check the digest of the nonce and not the nonce itself.
                s.update(messageDigest);
                byte[] dataSignature = s.sign();

                // The keystore returns DER, and this converts it to 64 bytes before hex encoding.
                byte[] signatureRaw = derToRawSignature(dataSignature);
                String digitalSignature = toHex(signatureRaw);

                kstDigitalSignatureDetails = new KSDigitalSignatureDetails();
                kstDigitalSignatureDetails.setNonce(nonce);
                kstDigitalSignatureDetails.setDigitalSignature(digitalSignature);
            } else {
                KSLogger.i(null, logTag, "PKOC Key does not exists.");
            }
        } else {
            KSLogger.e(null, logTag, "Key Store is null.");
        }
        return kstDigitalSignatureDetails;
        } catch (Exception e) {
            // checked key store and crypto exceptions go to the caller unchecked
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    /**
     * Converts a DER ECDSA signature, 0x30 len 0x02 lenR R 0x02 lenS S, into 32-byte r followed by
     * 32-byte s. Fixed offsets work because a 256-bit signature keeps the sequence length in one
     * byte. Input already 64 bytes long is treated as raw and returned.
     */
    private byte[] derToRawSignature(byte[] der) {
        // check correct length
        KSLogger.d(null, logTag, "Signature Length - ***** " + der.length);
        if (der.length == 64) {
            return der;
        }
        byte[] raw = new byte[64];

        int lengthR = der[3];
        byte[] r = new byte[32];
        KSLogger.d(null, logTag, "rLength : " + lengthR);
        // A 33-byte r carries a leading zero, so copying starts at offset 5 and takes 32 bytes; a
        // shorter r is right-aligned, so 31 bytes land at offset 1 with a zero in front.
        System.arraycopy(der, lengthR <= 32 ? 4 : 5, r, lengthR < 32 ? 32 - lengthR : 0, lengthR > 32 ? 32 : lengthR);

        // lenR at index 3, lenR bytes of R, then 0x02 put lenS at 5 + lenR and S at 6 + lenR (T).
        // For lenR = 33 that is index 38 and S starting at 39.
        int lengthS = der[3 + lengthR + 2];
        byte[] s = new byte[32];
        KSLogger.d(null, logTag, "sLength : " + lengthS);
        int T = 3 + lengthR + 3;
        System.arraycopy(der, lengthS > 32 ? (T + 1) : T, s, lengthS < 32 ? 32 - lengthS : 0, lengthS > 32 ? 32 : lengthS);

        System.arraycopy(r, 0, raw, 0, 32);
        System.arraycopy(s, 0, raw, 32, 32);

        return raw;
    }

    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes from sign-extending, so (byte) 0xAB prints
            // "ab".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Encrypts the 65-byte public key with AES-CBC and PKCS5 padding under secretKey, for example
     * the ECDH key from deriveSharedSecret. The 65 bytes pad to 80 bytes of ciphertext. It returns
     * null if the key is not loaded or encryption fails.
     */
    public byte[] encryptWithKey(final SecretKey secretKey) {
        byte[] encryptedBytes = null;

        if (loadKeyIfNeeded()) {
            try {
                // Encrypted
                byte[] iv = new byte[16];

                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                Cipher eCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

                eCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
                this.publicKeyBytes = extractPublicKey(publicKeyBytes);
                encryptedBytes = eCipher.doFinal(publicKeyBytes);
            } catch (Exception e) {
                KSLogger.exception(null, logTag, e);
            }
        }

        return encryptedBytes;
    }

    /**
     * Signs data with the cached keystore key using SHA256withECDSA and returns raw 64-byte r‖s,
     * which the helper's rawSignatureToDer turns back into DER. It returns null when the key is
     * not loaded or signing fails.
     */
    public byte[] signData(final byte[] data) {
        byte[] signatureData = null;

        if (loadKeyIfNeeded()) {
            try {
                Signature s = Signature.getInstance("SHA256withECDSA");
                s.initSign(privateKey);
                s.update(data);

                signatureData = s.sign();
            } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
                KSLogger.exception(null, logTag, e);
            }
        }
        // The conversion runs only on a produced signature, so failure stays null rather than
        // reaching derToRawSignature.
        if (signatureData != null && signatureData.length > 0) {
            signatureData = derToRawSignature(signatureData);
        }
        return signatureData;
    }
}
