/*
 * Provides end-to-end encryption between this device and remote parties on the secp256r1 curve,
 * and keeps the per-credential site public keys in step with cloud updates. The device's
 * long-lived EC key pair is created on first use. Its private scalar is wrapped with an Android
 * keystore key (AES on API 23 and up, RSA below) and stored in the database, and the pair is
 * cached in memory by getECKeyPair. Each encrypt call generates a fresh sender key pair and runs
 * ECDH, then hashes the result with SHA-256. The first half of the digest becomes an AES-CBC key
 * and the second half an HMAC-SHA256 key. Ciphertext, IV, sender point and MAC are packed into an
 * OID-tagged ASN.1 sequence that decrypt reverses. As a child update service, save writes site key
 * changes to the database and the in-memory list, then onAfterSave publishes them on an Rx
 * subject, while failures go to a separate error subject.
 */
package com.mellarel.security.mobileaccess;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.mellarel.security.libasn.AsnObject;
import com.mellarel.security.libasn.AsnTag;

import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;

import org.bouncycastle.math.ec.ECPoint;

import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

import rx.subjects.PublishSubject;

/**
 * A service responsible for handling our generation of EC keys, and encrypting or decrypting
 * data using our EC keys.
 */
class E2eEncryptionService implements ChildUpdateServiceDelegate {

    private static final Logger LOG = LoggerFactory.getLogger(E2eEncryptionService.class);
    /**
     * Indexed by nibble value (0 to 15) in bytesToHex, so the order of the characters is the digit
     * mapping.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    /**
     * Selects the Bouncy Castle provider for the EC key factory, key agreement and key pair
     * generation used throughout.
     */
    private static final String PROVIDER = "BC";
    private static final String ELLIPTIC_CURVE_NAME = "secp256r1";
    private static final String EC_ALGORITHM_STRING = "ecdh";
    /**
     * Used both for message payloads and for wrapping the device secret with the keystore AES key,
     * whose block mode and padding are fixed to match in getAesEcEncryptorKey.
     */
    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * Prefixes for the stored wrapped secret; setupECKeys picks the unwrapping cipher from the
     * first four characters, so both tags must stay exactly four characters long.
     */
    private static final String RSA_IDENTIFIER = "RSA-";
    private static final String AES_IDENTIFIER = "AES-";
    /**
     * Cached device key pair; null until getECKeyPair first succeeds, and reset to null by
     * setupECKeys if a newly generated pair could not be persisted.
     */
    private ECKeyPair mECKeyPair;
    private final ECNamedCurveParameterSpec ecNamedCurveParameterSpec = ECNamedCurveTable.getParameterSpec(ELLIPTIC_CURVE_NAME);
    /**
     * Repackages the named curve's curve, generator, order and cofactor into the spec used to
     * build key specs and to derive the public point from a restored scalar.
     */
    private final ECParameterSpec ecParameterSpec = new ECParameterSpec(ecNamedCurveParameterSpec.getCurve(),
            ecNamedCurveParameterSpec.getG(), ecNamedCurveParameterSpec.getN(),
            ecNamedCurveParameterSpec.getH());
    /**
     * In-memory copy of the site keys, filled from the database in the constructor and kept in
     * step by save and deleteKeysForCredential; credential ids are held in Base64 so they compare
     * directly with MobileCredential.getId().
     */
    private final List<SiteE2eKey> mSiteE2eKeys;
    /**
     * Keys dropped during the most recent save, cleared at the start of each save and emitted as
     * removals by onAfterSave.
     */
    private final List<SiteE2eKey> mRemovedSiteE2eKeys = new ArrayList<>();
    /**
     * A PublishSubject only delivers to subscribers present at emission time, which is why
     * getSiteE2eKeyUpdates prepends the current keys for new subscribers.
     */
    private final PublishSubject<SiteE2eKeyUpdateEvent> mChangeSubject = PublishSubject.create();
    private final PublishSubject<EncryptionError> mErrorSubject = PublishSubject.create();
    /**
     * Set only when the constructor's load fails; nobody can be subscribed that early, so
     * getSiteE2eKeyErrors replays this value to each later subscriber.
     */
    private EncryptionError mLoadError;
    private final DatabaseOpener mOpenDatabase;

    private final Context mContext;
    /**
     * Alias under which the RSA wrapping key pair is generated and looked up in AndroidKeyStore.
     */
    private static final String RSA_EC_ENCRYPTOR_KEY_ALIAS = "EcRsaKey";

    /**
     * Constructs a new E2eEncryptionService
     *
     * @param openDatabase      Callback to open a new connection to the database
     * @param context           The context for the service
     * @param updatesService    The update service to subscribe to
     */
    public E2eEncryptionService(final DatabaseOpener openDatabase, Context context,
                                UpdatesService updatesService) {
        mOpenDatabase = openDatabase;
        mContext = context;
        updatesService.addChildService(this);
        // Must follow the mOpenDatabase assignment because loadSiteE2eKeys opens the database
        // through it.
        mSiteE2eKeys = loadSiteE2eKeys();
    }

    /**
     * Writes two uppercase hex digits per byte, high nibble first; for 0xA7, v is 167, 167 >>> 4
     * is 10 giving 'A' and 167 & 0x0F is 7 giving '7'. Masking with 0xFF matters because Java
     * bytes are signed; -89 shifted without it would index outside HEX_ARRAY.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Computes the public point as generator times the private scalar d, so only the scalar needs
     * to be stored; setupECKeys uses this after unwrapping.
     */
    private Key calculatePublicKeyFromSecret(final Key privateKey) throws Exception {
        final ECPoint publicKeyPoint = ecParameterSpec.getG().multiply(((ECPrivateKey) privateKey).getD());
        final ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(publicKeyPoint, ecParameterSpec);
        return KeyFactory.getInstance(EC_ALGORITHM_STRING, PROVIDER).generatePublic(publicKeySpec);
    }

    /**
     * Runs ECDH between one side's private key and the other side's public key, then SHA-256
     * hashes the agreed bytes, so the result is 32 bytes. Sender private with recipient public
     * gives the same value as recipient private with sender public, which lets encrypt and decrypt
     * reach the same key material. Any failure is rethrown as KeyCreationError.
     */
    private byte[] createSharedSecret(final Key privateKey, final Key publicKey)
            throws EncryptionError.KeyCreationError {
        try {
            final KeyAgreement keyAgreement = KeyAgreement.getInstance(EC_ALGORITHM_STRING, PROVIDER);
            keyAgreement.init(privateKey);
            keyAgreement.doPhase(publicKey, true);

            final SecretKey secret = keyAgreement.generateSecret("AES");
            final MessageDigest sha256 = MessageDigest.getInstance("SHA-256");

            return sha256.digest(secret.getEncoded());
        } catch (Exception e) {
            throw new EncryptionError.KeyCreationError("Failed to create shared secret", e);
        }
    }

    /**
     * Mode 2 is Cipher.DECRYPT_MODE; the IV must be the one carried in the message, and doFinal
     * strips the PKCS7 padding.
     */
    private byte[] decryptUsingAES(byte[] encryptedText, SecretKeySpec secretKeySpec, byte[] iv)
            throws Exception {
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(2, secretKeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(encryptedText);
    }

    /**
     * Unwraps the device secret with the keystore AES key, using the IV that
     * encryptUsingAesWithKey saved in the database when the secret was wrapped.
     */
    private byte[] decryptUsingAesWithKey(byte[] encryptedText, Key ecEncryptorKey) throws Exception, EncryptionError {
        final Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        byte[] iv;
        try (Database database = mOpenDatabase.openDatabase()) {
            final String encodedIv = database.getE2eIv();
            // A missing IV here means our program logic is broken; the db is closed either way.
            if (encodedIv == null) {
                throw new EncryptionError.GetKeyFailure(
                        "This function should not be called before an IV has been stored", null);
            }
            iv = Base64.decode(encodedIv, Base64.NO_WRAP);
        }
        // Initialised only after the try block has closed the database; the IV was copied out
        // beforehand.
        cipher.init(2, ecEncryptorKey, new IvParameterSpec(iv));

        return cipher.doFinal(encryptedText);
    }

    /**
     * Unwraps the device secret stored under the RSA tag with the keystore private key, in
     * DECRYPT_MODE.
     */
    private byte[] decryptUsingRsaWithKey(byte[] encryptedText, Key ecEncryptorKey) throws Exception {
        final Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(2, ecEncryptorKey);
        return cipher.doFinal(encryptedText);
    }

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE, with an IV supplied by the caller rather than generated by
     * the cipher.
     */
    private byte[] encryptUsingAES(byte[] plainText, SecretKeySpec secretKeySpec, byte[] iv)
            throws Exception {
        final Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        final IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        cipher.init(1, secretKeySpec, ivParameterSpec);

        return cipher.doFinal(plainText);
    }

    /**
     * No IV is passed, so the cipher picks one, which is read back with getIV and stored in the
     * database before doFinal; decryptUsingAesWithKey cannot unwrap the secret without it.
     */
    private byte[] encryptUsingAesWithKey(Database database, byte[] bytesToEncrypt, Key keystoreKey) throws Exception {
        final Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(1, keystoreKey);
        database.setE2eIv(Util.encodeBase64(cipher.getIV()));
        return cipher.doFinal(bytesToEncrypt);
    }

    /**
     * PKCS#1 v1.5 with a 2048-bit key accepts at most 245 bytes of plaintext, ample for the
     * roughly 32-byte private scalar this wraps.
     */
    private byte[] encryptUsingRsaWithKey(byte[] bytesToEncrypt, Key keystoreKey) throws Exception {
        final Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(1, keystoreKey);
        return cipher.doFinal(bytesToEncrypt);
    }

    /**
     * Produces a fresh key pair from the BC provider; encrypt calls it for every message's
     * ephemeral sender keys, and setupECKeys calls it for the device pair on first use.
     */
    private ECKeyPair generateECKeypair() throws EncryptionError.KeyCreationError {
        try {
            final KeyPairGenerator kpg = KeyPairGenerator.getInstance(EC_ALGORITHM_STRING, PROVIDER);
            kpg.initialize(256);
            final KeyPair keyPair = kpg.generateKeyPair();
            return new ECKeyPair((ECPublicKey) keyPair.getPublic(), (ECPrivateKey) keyPair.getPrivate());
        } catch (Exception e) {
            throw new EncryptionError.KeyCreationError("Failed to Generate EC KeyPair", e);
        }
    }

    /**
     * Creates the RSA pair inside AndroidKeyStore under the fixed alias through the older
     * KeyPairGeneratorSpec, which requires a self-signed certificate subject, serial number and
     * validity, here running from now to 30 years ahead.
     */
    private KeyPair generateRsaKeyPair()
            throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 30);
        final BigInteger serialNumber = BigInteger.valueOf(getPositiveRandomLong());
        final int KEY_SIZE_BITS = 2048;
        final KeyPairGeneratorSpec generatorSpec = new KeyPairGeneratorSpec.Builder(mContext)
                .setAlias(RSA_EC_ENCRYPTOR_KEY_ALIAS)
                .setKeySize(KEY_SIZE_BITS)
                .setSubject(new X500Principal("CN=Example , O=EXA C=NZ"))
                .setSerialNumber(serialNumber)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime()).build();

        final KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        kpg.initialize(generatorSpec);
        return kpg.generateKeyPair();
    }

    /**
     * Returns the keystore AES key under "EcAesKey", creating it on first use restricted to CBC
     * with PKCS7 padding so it matches AES_TRANSFORMATION. getEncryptedSecretKeyAsBase64 calls it
     * only on API 23 and up.
     */
    @TargetApi(23)
    private SecretKey getAesEcEncryptorKey() throws Exception {
        final KeyStore androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
        androidKeyStore.load(null);
        Enumeration<String> aliases = androidKeyStore.aliases();
        final String encKeyAlias = "EcAesKey";

        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (alias.equals(encKeyAlias)) {
                return (SecretKey) androidKeyStore.getKey(encKeyAlias, null);
            }
        }
        final KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        final KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(encKeyAlias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
        // StrongBox is tried only on API 28 and up when the device reports the feature; if
        // generation fails, the flag is cleared and execution falls through to a normal key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P //API 28
                && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)) {
            LOG.debug("Generating Keypair using Strongbox.");
            builder.setIsStrongBoxBacked(true);
            keyGenerator.init(builder.build());

            try {
                return keyGenerator.generateKey();
            } catch (Exception e) {
                LOG.error("Unable to generate key using Strongbox. Generating without", e);
                builder.setIsStrongBoxBacked(false);
            }
        } else {
            LOG.debug("Generating Keypair. Phone does not support Strongbox.");
        }
        // Re-initialises the generator because, after a failed StrongBox attempt, it still holds
        // the StrongBox spec.
        keyGenerator.init(builder.build());
        return keyGenerator.generateKey();
    }

    /**
     * Lazily yields the device key pair: it uses the cached pair if present, otherwise setupECKeys
     * loads or creates it and fills the cache. Any failure, including database access, surfaces as
     * KeyCreationError.
     */
    private ECKeyPair getECKeyPair() throws EncryptionError {
        //Obtain from memory
        if (mECKeyPair != null) {
            return mECKeyPair;
        }

        //Obtain from Storage, generate if not exists
        try (Database db = mOpenDatabase.openDatabase()) {
            return setupECKeys(db);
        } catch (Exception e) {
            throw new EncryptionError.KeyCreationError("Failed to access or create EC Keypair", e);
        }
    }

    private String getEncryptedSecretKeyAsBase64(Database db) throws EncryptionError, Exception {
        // toByteArray gives big-endian two's-complement bytes, so a scalar with its top bit set
        // gains a leading zero byte (33 bytes); setupECKeys reverses this with new BigInteger.
        byte[] rawSecret = getECKeyPair().getPrivateKey().getD().toByteArray();

        // Below API 23 the RSA keystore pair wraps the secret, otherwise the AES key does; the
        // result looks like "AES-" followed by the Base64 ciphertext.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return RSA_IDENTIFIER + Util.encodeBase64(encryptUsingRsaWithKey(rawSecret, getRsaPublicKey()));
        } else {
            return AES_IDENTIFIER + Util.encodeBase64(encryptUsingAesWithKey(db, rawSecret, getAesEcEncryptorKey()));
        }
    }

    /**
     * Flips the sign of a negative random long; the value becomes the RSA certificate serial
     * number.
     */
    private long getPositiveRandomLong() {
        final SecureRandom random = new SecureRandom();
        long num = random.nextLong();
        return num < 0 ? num * -1 : num;
    }

    private byte[] getRandomBytes() {
        final SecureRandom secureRandom = new SecureRandom();
        byte[] output = new byte[16];  // one AES block, used as the IV
        secureRandom.nextBytes(output);
        return output;
    }

    /**
     * Private half of the RSA wrapping pair, taken from the keystore when the alias exists and
     * otherwise generated under it.
     */
    private PrivateKey getRsaEcEncryptorKey()
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException,
            UnrecoverableKeyException, NoSuchProviderException, InvalidAlgorithmParameterException {
        KeyStore androidKeyStore = KeyStore.getInstance("AndroidKeyStore");

        androidKeyStore.load(null);
        Enumeration<String> aliases = androidKeyStore.aliases();

        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (alias.equals(RSA_EC_ENCRYPTOR_KEY_ALIAS)) {
                return (PrivateKey) androidKeyStore.getKey(RSA_EC_ENCRYPTOR_KEY_ALIAS, null);
            }
        }
        return generateRsaKeyPair().getPrivate();
    }

    /**
     * Reads the public key from the alias's certificate, since the keystore exposes a pair's
     * public half through its certificate entry.
     */
    private PublicKey getRsaPublicKey()
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException,
            NoSuchProviderException, InvalidAlgorithmParameterException {

        KeyStore androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
        androidKeyStore.load(null);
        Enumeration<String> aliases = androidKeyStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (alias.equals(RSA_EC_ENCRYPTOR_KEY_ALIAS)) {
                return androidKeyStore.getCertificate(RSA_EC_ENCRYPTOR_KEY_ALIAS).getPublicKey();
            }
        }
        return generateRsaKeyPair().getPublic();
    }

    /**
     * HMAC-SHA256 always produces 32 bytes, which verifyMac checks.
     */
    private byte[] hmac(byte[] secret, byte[] message) throws Exception {
        final Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return mac.doFinal(message);
    }

    /**
     * Converts each stored credential id from raw bytes to Base64 to match the in-memory
     * convention. On any failure it logs, records and emits the error, and returns an empty list,
     * so construction still succeeds.
     */
    private List<SiteE2eKey> loadSiteE2eKeys() {
        final List<SiteE2eKey> siteE2eKeys = new ArrayList<>();

        try (Database database = mOpenDatabase.openDatabase()) {
            for (Database.SiteE2eKey key : database.getSiteE2eKeys()) {
                siteE2eKeys.add(new SiteE2eKey(Util.encodeBase64(key.credentialId), key.siteE2eKey));
            }
        } catch (Exception e) {
            // don't care about any failure in this case, but report it to our observers
            LOG.error("Loading Site keys from the database failed", e);
            mLoadError = new EncryptionError.GetKeyFailure(null, e);
            mErrorSubject.onNext(mLoadError);
            return new ArrayList<>();
        }

        return siteE2eKeys;
    }

    /**
     * Parses a public key from an encoded point on our curve.
     *
     * @param publicKeyBytes the encoded EC point
     */
    private Key parsePublicKeyBytes(byte[] publicKeyBytes) throws EncryptionError.KeyCreationError {
        try {
            final KeyFactory keyFactory = KeyFactory.getInstance(EC_ALGORITHM_STRING, PROVIDER);
            final ECPoint ephemeralPublicKeyPoint = ecNamedCurveParameterSpec.getCurve().decodePoint(publicKeyBytes);
            final ECPublicKeySpec ephemeralPublicKeySpec = new ECPublicKeySpec(ephemeralPublicKeyPoint, ecParameterSpec);
            return keyFactory.generatePublic(ephemeralPublicKeySpec);
        } catch (Exception e) {
            throw new EncryptionError.KeyCreationError("Failed to parse ephemeral public key bytes", e);
        }
    }

    /**
     * Helper method to post the device's public key up to the cloud. If the request fails due to
     * an expired session, then re-attempts posting the device's public key after re-creating the
     * cloud session.
     */
    private Observable<Void> postE2ePublicKeyInternal(final CloudSession session,
                                                      final URI updateKeyHref,
                                                      final JSONObject e2ePublicKeyJson) {

        // A 204 completes with a single null, a 401 recreates the session and posts again, a 404
        // becomes MobileCredentialNotFound and any other status becomes UnexpectedStatusCode.
        return session.post(updateKeyHref, e2ePublicKeyJson).flatMap(new Func1<JsonHttpResponse, Observable<Void>>() {
            @Override
            public Observable<Void> call(JsonHttpResponse response) {
                switch (response.getStatusCode()) {
                    case HttpURLConnection.HTTP_NO_CONTENT: // 204
                        return Observable.just(null);

                    case HttpURLConnection.HTTP_UNAUTHORIZED: // 401
                        return session.recreate().flatMap(new Func1<CloudSession, Observable<Void>>() {
                            @Override
                            public Observable<Void> call(CloudSession newSession) {
                                // Recurses with the new session so any further 401 handling and
                                // retries use the refreshed session.
                                return postE2ePublicKeyInternal(newSession, updateKeyHref, e2ePublicKeyJson);
                            }
                        });

                    case HttpURLConnection.HTTP_NOT_FOUND: // 404
                        return Observable.error(new CloudNetworkConnectionError.MobileCredentialNotFound());
                }
                return Observable.error(new CloudNetworkConnectionError.UnexpectedStatusCode(response.getStatusCode()));
            }
        });
    }

    /**
     * Generates an E2E Key Pair or retrieves a previous E2E Key Pair from the Db.
     *
     * @param db an open connection to the database
     * @return ECKeyPair with the Private and Public Keys
     */
    private ECKeyPair setupECKeys(Database db) throws EncryptionError, Exception {
        // The stored value is a four-character cipher tag followed by the Base64 wrapped scalar,
        // or null when nothing has been stored yet.
        final String storedSecretValue = db.getEncryptedE2eSecretKey();

        if (storedSecretValue == null) { // First time use or app data was wiped: No Secret Key stored
            mECKeyPair = generateECKeypair();
            try {
                db.setEncryptedE2eSecretKey(getEncryptedSecretKeyAsBase64(db));
            } catch (Exception | EncryptionError e) {
                // Clears the cache so a later call generates and persists again instead of using a
                // pair whose secret was never saved.
                mECKeyPair = null;
                throw e;
            }
            return mECKeyPair;
        }

        //Parse into ECPrivateKey then calculate the Public Key:
        final byte[] encryptedSecretKeyBytes = Base64.decode(storedSecretValue.substring(4), Base64.NO_WRAP);
        final byte[] decryptedSecret;
        switch (storedSecretValue.substring(0, 4)) {
            case AES_IDENTIFIER:
                decryptedSecret = decryptUsingAesWithKey(encryptedSecretKeyBytes, getAesEcEncryptorKey());
                break;
            case RSA_IDENTIFIER:
                decryptedSecret = decryptUsingRsaWithKey(encryptedSecretKeyBytes, getRsaEcEncryptorKey());
                break;
            default:
                // An unrecognised tag clears the stored secret, so the next getECKeyPair call
                // takes the first-use path and generates a new pair.
                db.setEncryptedE2eSecretKey(null);  // Delete Corrupted Key.
                throw new EncryptionError.GetKeyFailure("Encrypted secret key is corrupted", null);
        }

        // Reverses toByteArray from getEncryptedSecretKeyAsBase64, including any leading sign
        // byte.
        final BigInteger dBigInt = new BigInteger(decryptedSecret);
        final ECPrivateKeySpec ecPrivateKeySpec = new ECPrivateKeySpec(dBigInt, ecParameterSpec);
        final Key privateKey = KeyFactory.getInstance(EC_ALGORITHM_STRING,
                PROVIDER).generatePrivate(ecPrivateKeySpec);
        final Key publicKey = calculatePublicKeyFromSecret(privateKey);
        mECKeyPair = new ECKeyPair((ECPublicKey) publicKey, (ECPrivateKey) privateKey);
        return mECKeyPair;
    }

    //Converts key bytes into a spaced out hex string for output
    private static String toSpacedHexString(byte[] input) {
        return bytesToHex(input).replaceAll("..", "$0 ");
    }

    /**
     * The MAC input is ciphertext, then IV, then sender point bytes, the same order encrypt uses;
     * any change to the order on one side breaks verification.
     */
    private boolean verifyMac(byte[] encryptedText, byte[] iv, byte[] senderPublicKeyBytes, byte[] mac, byte[] macKey) throws Exception {
        byte[] hmac = hmac(macKey, ArrayUtils.concat(encryptedText, iv, senderPublicKeyBytes));
        com.mellarel.security.mobileaccess.Util.Assert(hmac.length == 32);
        return Arrays.equals(hmac, mac);
    }

    /**
     * Expects a top-level sequence holding one OID and sub-sequences that each pair an OID with a
     * value; fields are matched by OID, so child order does not matter. A repeated OID overwrites
     * the earlier value and unknown OIDs are ignored. The top-level OID only has to be present.
     */
    byte[] decrypt(byte[] asnToDecrypt) throws EncryptionError, Exception {
        final AsnObject messageObject = AsnObject.parse(asnToDecrypt);

        if (messageObject == null) {
            throw new EncryptionError.DeserializationError("encryptedBytes is not a parseable ASN Object");
        }

        if (!messageObject.getTag().equals(AsnTag.UniversalTags.sequenceTag)) {
            throw new EncryptionError.DeserializationError("encryptedBytes was not a sequence");
        }
        final List<AsnObject> messageObjectList = (messageObject.getChildren() != null)
                ? messageObject.getChildren() : new ArrayList<AsnObject>();

        //Parse Fields from the raw ASN
        String messageOid = null;
        byte[] encryptedMessage = null;
        byte[] encryptedSecret = null;
        byte[] iv = null;
        byte[] senderPublicKeyBytes = null;
        byte[] hmac = null;

        for (final AsnObject o : messageObjectList) {
            if (o.getTag().equals(AsnTag.UniversalTags.oidTag)) {
                //we can set the universal OID immediately
                messageOid = AsnObject.decodeOid((o.getBytes() != null) ? o.getBytes() : new byte[]{});
            } else if (o.getTag().equals(AsnTag.UniversalTags.sequenceTag)) {
                final List<AsnObject> parameterAsn = ((o.getChildren() != null) ? o.getChildren()
                        : new ArrayList<>());

                String oid = null;
                byte[] bytes = null;
                // Within one parameter sequence, the last non-OID child supplies the bytes if
                // there are several.
                for (final AsnObject p : parameterAsn) {
                    // Save single primitive object to the bytes object
                    // Save the OID object to the oid value
                    if (p.getTag().equals(AsnTag.UniversalTags.oidTag)) {
                        oid = AsnObject.decodeOid((p.getBytes() != null) ? p.getBytes() : new byte[]{});
                    } else {
                        bytes = p.getBytes();
                    }
                }
                if (oid == null) {
                    throw new EncryptionError.DeserializationError("ASN Object is corrupt during decryption");
                }
                switch (oid) { // Finally we save to their respective variables
                    case "1.2.999.6.9.1.3":
                        encryptedMessage = bytes;
                        break;

                    case "1.2.999.6.9.1.2":
                        iv = bytes;
                        break;

                    case "1.2.999.6.9.1.1":
                        senderPublicKeyBytes = bytes;
                        break;

                    case "1.2.999.6.9.1.4":
                        hmac = bytes;
                        break;
                }
            }
        }

        // All five parts must be present; a missing one fails before any key work is done.
        if (messageOid == null || encryptedMessage == null || iv == null ||
                senderPublicKeyBytes == null || hmac == null) {
            throw new EncryptionError.DeserializationError("Failed to deserialize E2e ASN Object correctly");
        }

        //Calculate the shared secret from this data:
        final Key senderPublicKey = parsePublicKeyBytes(senderPublicKeyBytes);
        // The device's private key against the sender's ephemeral public key reproduces the 32
        // bytes the sender derived in encrypt.
        final Key recipientPrivateKey = getECKeyPair().getPrivateKey();
        encryptedSecret = createSharedSecret(recipientPrivateKey, senderPublicKey);

        com.mellarel.security.mobileaccess.Util.Assert(encryptedSecret.length == 32);

        // The MAC is checked with bytes 16 to 31 before anything is decrypted, so a tampered
        // message is rejected without touching the cipher.
        if (!verifyMac(encryptedMessage, iv, senderPublicKeyBytes, hmac, Arrays.copyOfRange(encryptedSecret, 16, 32))) {
            throw new EncryptionError.SignatureVerificationError("HMAC verification failed. Aborting decryption");
        }

        // Bytes 0 to 15 form the AES-128 key, matching the split in encrypt.
        byte[] aesKey = Arrays.copyOfRange(encryptedSecret, 0, 16);
        final SecretKeySpec encryptionKey = new SecretKeySpec(aesKey, "AES");
        return decryptUsingAES(encryptedMessage, encryptionKey, iv);
    }

    /**
     * Collects the matches first, deletes them from the database, then removes them from memory.
     * Removing during the loop would throw ConcurrentModificationException. If the database delete
     * fails, the in-memory list is left unchanged and the error is both emitted and thrown.
     */
    void deleteKeysForCredential(MobileCredential credential) throws EncryptionError {
        final List<SiteE2eKey> keysToRemove = new ArrayList<>();

        for (SiteE2eKey key : mSiteE2eKeys) {
            if (key.getCredentialId().equals(credential.getId())) {
                keysToRemove.add(key);
            }
        }

        try (Database db = mOpenDatabase.openDatabase()) {
            // Credential ids are Base64 in memory but raw bytes in the database, hence the decode.
            db.deleteSiteE2eKeysForCredential(Util.decodeBase64(credential.getId()));
        } catch (Exception e) {
            LOG.warn("Failed to delete Site E2e Keys linked to deleted mobile credential {}", credential);
            final EncryptionError.DeleteKeyFailure error = new EncryptionError.DeleteKeyFailure(e);
            mErrorSubject.onNext(error);
            throw error;
        }

        mSiteE2eKeys.removeAll(keysToRemove);
    }

    /**
     * Produces a byte array of encrypted data with AES/CBC cipher. This is encrypted using a
     * shared secret created from the Sender's private key and the recipient's public key. This
     * ciphertext is signed with a HMAC using the shared secret.
     */
    byte[] encrypt(byte[] payload, Key recipientPublicKey) throws Exception, EncryptionError {
        // A new random IV per call, placed in the message so decrypt can use it.
        final byte[] iv = getRandomBytes();

        final AsnObject ivAsn = AsnObject.sequence(
                AsnObject.ofOid("1.2.999.6.9.1.2"),
                AsnObject.bitString(iv)
        );

        //Generate new KeyPair for sender side per usage
        final ECKeyPair senderKeypair = generateECKeypair();
        final byte[] sharedSecret = createSharedSecret(senderKeypair.getPrivateKey(), recipientPublicKey);

        com.mellarel.security.mobileaccess.Util.Assert(sharedSecret.length == 32);

        final byte[] aesKey = Arrays.copyOfRange(sharedSecret, 0, 16);
        final SecretKeySpec encryptionKey = new SecretKeySpec(aesKey, "AES");
        final byte[] encrypted = encryptUsingAES(payload, encryptionKey, iv);

        final AsnObject encryptedAsn = AsnObject.sequence(
                AsnObject.ofOid("1.2.999.6.9.1.3"),
                AsnObject.bitString(encrypted)
        );

        final ECPublicKey senderPublicKey = senderKeypair.getPublicKey();
        final AsnObject senderPublicKeyAsn = AsnObject.sequence(
                AsnObject.ofOid("1.2.999.6.9.1.1"),
                AsnObject.bitString(senderPublicKey.getQ().getEncoded(false)));

        // The MAC uses bytes 16 to 31 of the shared secret as its key, keeping it separate from
        // the AES key in bytes 0 to 15.
        final byte[] hmac = hmac(Arrays.copyOfRange(sharedSecret, 16, 32),
                ArrayUtils.concat(encrypted, iv, senderPublicKey.getQ().getEncoded(false)));

        final AsnObject hmacAsn = AsnObject.sequence(
                AsnObject.ofOid("1.2.999.6.9.1.4"),
                AsnObject.bitString(hmac)
        );

        // Written in the order ciphertext, IV, sender point, MAC, although decrypt accepts the
        // parameter sequences in any order.
        return AsnObject.sequence(
                AsnObject.ofOid("1.2.999.6.9.1"),
                encryptedAsn, ivAsn, senderPublicKeyAsn, hmacAsn
        ).encode();
    }

    /*
     * Encrypts the data with our own device public key
     */
    byte[] encryptForInternal(byte[] payload) throws EncryptionError, Exception {
        // Encrypts to the device's own public key, so only this device's stored private key can
        // decrypt the result.
        return encrypt(payload, getECKeyPair().getPublicKey());
    }

    String getDevicePublicKeyAsHex(final MobileCredential credential) throws EncryptionError {
        // The compressed encoding is a 0x02 or 0x03 prefix followed by the 32-byte X coordinate;
        // dropping the prefix leaves X, shown as 32 spaced hex pairs.
        byte[] devicePublicKeyRawBytes = getECKeyPair().getPublicKey().getQ().getEncoded(true);
        com.mellarel.security.mobileaccess.Util.Assert(devicePublicKeyRawBytes.length == 33);
        //Trim the prefix Byte:
        byte[] result = Arrays.copyOfRange(devicePublicKeyRawBytes, 1, 33);
        return toSpacedHexString(result);
    }

    /**
     * Gets the public encryption key previously assigned to the device
     *
     * @return the uncompressed encoding of the device's public key.
     */
    byte[] getOurPublicKey() throws EncryptionError {
        // Uncompressed form: 0x04 followed by X and Y, 65 bytes.
        return getECKeyPair().getPublicKey().getQ().getEncoded(false);
    }

    @Override
    public ChildServiceType getServiceType() {
        return ChildServiceType.E2E_ENCRYPTION;
    }

    Observable<EncryptionError> getSiteE2eKeyErrors() {
        // Replays a constructor load failure ahead of live errors for each new subscriber.
        return mLoadError == null ? mErrorSubject : mErrorSubject.startWith(mLoadError);
    }

    Observable<SiteE2eKeyUpdateEvent> getSiteE2eKeyUpdates() {
        // New subscribers first receive the current keys as one addition event with no removals,
        // then live changes; with no keys they receive live changes only.
        if (!mSiteE2eKeys.isEmpty()) {
            // emit the keys we have stored and any further updates
            return Observable.merge(Observable.just(new SiteE2eKeyUpdateEvent(
                    mSiteE2eKeys, Collections.<SiteE2eKey>emptyList())), mChangeSubject);
        }
        return mChangeSubject;
    }

    /**
     * Uses the first key for the credential and drops its first byte before formatting bytes 1 to
     * 32 as spaced hex; returns null when the credential has no key.
     */
    String getSitePublicKeyAsHex(final MobileCredential credential) {
        int index = -1;
        for (int i = 0; i < mSiteE2eKeys.size(); i++) {
            if (mSiteE2eKeys.get(i).getCredentialId().equals(credential.getId())) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return null;
        }
        //Trim the prefix Byte:
        byte[] result = Arrays.copyOfRange(mSiteE2eKeys.get(index).getSiteE2eKey(), 1, 33);
        return toSpacedHexString(result);
    }

    @Override
    public void onAfterSave(MobileCredential credential, Object result) {
        //Notify listeners of the update
        @SuppressWarnings("unchecked") final List<SiteE2eKeyUpdate> updates = (List<SiteE2eKeyUpdate>) result;
        final List<SiteE2eKey> updatedKeys = new ArrayList<>();
        // Only additions still present in memory after save are reported, matched on both Base64
        // key value and credential id; removals come from mRemovedSiteE2eKeys as filled by the
        // latest save.
        for (final SiteE2eKeyUpdate update : updates) {
            if (update.updateType == CloudItemUpdateType.ADD_OR_UPDATE) {
                for (final SiteE2eKey siteKey : mSiteE2eKeys) {
                    // Ensure the actual site key has been added, it may have been removed already
                    // (if a delete operation happened in the same update)
                    if (Util.encodeBase64(siteKey.getSiteE2eKey()).equals(update.siteE2eKey) &&
                            siteKey.getCredentialId().equals(credential.getId())) {
                        updatedKeys.add(siteKey);
                        break;
                    }
                }
            }
        }
        mChangeSubject.onNext(new SiteE2eKeyUpdateEvent(updatedKeys, mRemovedSiteE2eKeys));

        // To avoid E2e Keys potentially not being generated, try to get the keys so that
        // the E2e Encryption is as ready as possible
        try {
            // Called only to warm the device key pair; failure is logged and not rethrown, so
            // saving still completes.
            getECKeyPair();
        } catch (EncryptionError | Exception e) {
            LOG.error("Failed to generate or obtain E2e Keys. E2e services may be unavailable.", e);
        }
    }

    @Override
    public void onError(MobileCredential credential, Throwable error) {
        // A missing credential on the cloud removes its site keys; deleteKeysForCredential has
        // already emitted its own error on failure, so nothing further is sent.
        if (error instanceof CloudNetworkConnectionError.MobileCredentialNotFound) {
            try {
                deleteKeysForCredential(credential);
            } catch (Exception | EncryptionError e) {
                return;  // already logged an error
            }
            LOG.info("Associated Site Keys deleted for credential {}", credential);
            return;
        }

        // Other errors go to the error subject, with non-EncryptionError throwables wrapped as
        // Unexpected.
        EncryptionError encryptionError;
        if (error instanceof EncryptionError) {
            encryptionError = (EncryptionError) error;
        } else {
            encryptionError = new EncryptionError.Unexpected(error);
        }

        mErrorSubject.onNext(encryptionError);
    }

    /* Handles posting the cloud device's public key back to the cloud. */
    Observable<Void> postE2ePublicKeyToCloud(CloudSession session, byte[] publicKeyBytes) {
        // Builds {"e2ePublicKey": <Base64 key>} for the request body.
        final JSONObject e2ePublicKeyJson;
        try {
            final String devicePublicKey = Util.encodeBase64(publicKeyBytes);
            e2ePublicKeyJson = new JSONObject().put("e2ePublicKey", devicePublicKey);
        } catch (Exception e) {
            // Should never happen!
            throw new FatalError("Cannot build e2ePublicKey JSON object!", e);
        }

        final E2eFeature e2e = session.getEntrypoint().e2e;
        // Without the e2e feature on the entrypoint, nothing is posted and the observable emits a
        // single null, like a successful post.
        if (e2e == null) {
            LOG.trace("Cloud doesn't support new format e2e");
            return Observable.just(null);
        }

        return postE2ePublicKeyInternal(session, e2e.updateKey.href, e2ePublicKeyJson);
    }

    @Override
    public Object save(Database database, MobileCredential credential, MobileCredentialUpdate credentialUpdate) {
        // Cleared on every save, including one with no updates, so onAfterSave never reports
        // removals from an earlier save.
        mRemovedSiteE2eKeys.clear();
        if (credentialUpdate.siteE2eKeys.isEmpty()) {
            return Collections.emptyList();
        }

        for (final SiteE2eKeyUpdate siteE2eKeyUpdate : credentialUpdate.siteE2eKeys) {
            // Recomputed for each update, so a DELETE followed by an ADD_OR_UPDATE in the same
            // batch finds no key and appends a new one.
            int existingKeyIndex = -1;
            for (int i = 0; i < mSiteE2eKeys.size(); i++) {
                if (mSiteE2eKeys.get(i).getCredentialId().equals(credential.getId())) {
                    existingKeyIndex = i; break;
                }
            }
            if (siteE2eKeyUpdate.updateType == CloudItemUpdateType.ADD_OR_UPDATE) {
                try {
                    // The database gets the raw credential id bytes while memory keeps the Base64
                    // id; both hold the decoded site key bytes.
                    database.addSiteE2eKey(new Database.SiteE2eKey(
                            Util.decodeBase64(credential.getId()),
                            Base64.decode(siteE2eKeyUpdate.siteE2eKey, Base64.NO_WRAP)));

                    final SiteE2eKey siteE2eKey = new SiteE2eKey(credential.getId(),
                            Base64.decode(siteE2eKeyUpdate.siteE2eKey, Base64.NO_WRAP));
                    LOG.info("Site E2E Key received for credential {}", credential.getId());
                    // Replaces the credential's first existing key, or appends when it has none.
                    if (existingKeyIndex >= 0) {
                        mSiteE2eKeys.set(existingKeyIndex, siteE2eKey);
                    } else {
                        mSiteE2eKeys.add(siteE2eKey);
                    }
                } catch (Exception e) {
                    LOG.error("Error trying to add Site E2e key to the database", e);
                    onError(credential, new EncryptionError.AddKeyFailure(e));
                }
            } else if (siteE2eKeyUpdate.updateType == CloudItemUpdateType.DELETE) {
                try {
                    // Deletes every database key for the credential but only the first in-memory
                    // match, and records that one for onAfterSave.
                    database.deleteSiteE2eKeysForCredential(Util.decodeBase64(credential.getId()));
                    LOG.info("Site E2E Key removed from credential {}", credential.getId());
                    if (existingKeyIndex != -1) {
                        SiteE2eKey removedKey = mSiteE2eKeys.remove(existingKeyIndex);
                        mRemovedSiteE2eKeys.add(removedKey);
                    }
                } catch (Exception e) {
                    LOG.error("Error trying to delete Site E2e Key from database",e);
                    onError(credential, new EncryptionError.DeleteKeyFailure(e));
                }
            }
        }
        // Returns the update list unchanged, for onAfterSave to interpret.
        return credentialUpdate.siteE2eKeys;
    }

    /**
     * Revocation needs no key changes here, so the method is empty.
     */
    @Override
    public void onSharedCredentialsRevoked(Collection<RevokedSharedCredential> revokedCredentials) {
        // nothing to do here, but required to implement the interface
    }
}
