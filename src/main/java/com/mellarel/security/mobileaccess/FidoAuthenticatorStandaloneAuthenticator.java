/*
 * Base for authenticators that answer UAF registration and authentication requests on the device
 * itself. The constructor reads appID from the request header and derives a facility ID and the
 * Base64url final-challenge parameters. register() creates a key pair in the Android keystore
 * under getKeyName(), builds a registration assertion and wraps it in a response; authenticate()
 * does the same with an authentication assertion. Subclasses supply the AAID, assertion scheme,
 * algorithm, encoding, version, key name and key-encryption flag that the assertion builders read,
 * and failures reach the caller as an AuthenticatorException through Observable.error.
 */
package com.mellarel.security.mobileaccess;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Calendar;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

abstract class FidoAuthenticatorStandaloneAuthenticator {
    private static final Logger LOG = LoggerFactory.getLogger(FidoAuthenticatorStandaloneAuthenticator.class);
    private final JSONObject mRequest;
    private final Context mContext;
    private final String mAppID;
    private final String mFacilityID;
    private final String mFinalChallengeParams;

    FidoAuthenticatorStandaloneAuthenticator(JSONObject request, Context context)
            throws AuthenticatorException {
        mRequest = request;
        mContext = context;
        try {
            JSONObject header = request.getJSONObject("header");
            mAppID = header.getString("appID");
            // appID must be longer than 12 characters; the facility ID is everything after the
            // first 12, so a 20-character appID gives its last 8.
            if (mAppID.length() <= 12) {
                throw new AuthenticatorException("Cannot extract facility ID from appID", null);
            }
            mFacilityID = mAppID.substring(12);
            // Fields go in the order appID, challenge, channelBinding, facetID; the Base64url form
            // of this exact string is SHA-256 hashed into the assertion's final challenge, so
            // changing it changes what gets signed.
            String finalChallengeStr = "{"
                    + "\"appID\":\"" + mAppID + "\""
                    + ",\"challenge\":\"" + request.getString("challenge") + "\""
                    + ",\"channelBinding\":{}"
                    + ",\"facetID\":\"" + Util.getApplicationFacetId(context) + "\"}";
            mFinalChallengeParams = Util.encodeBase64UrlSafe(finalChallengeStr.getBytes(Constants.UTF8));
        } catch (JSONException e) {
            throw new AuthenticatorException("Unable to initialise authenticator, cannot parse request", e);
        }
    }

    /**
     * Turns a DER ECDSA signature SEQUENCE { INTEGER r, INTEGER s } into 64 bytes r then s, each
     * right-aligned in 32 bytes. Reading starts at offset 3, past the sequence tag, a one-byte
     * length and r's INTEGER tag, so it relies on short-form lengths.
     */
    private byte[] convertDERtoRAW(byte[] der) {
        byte[] raw = new byte[64];
        int pos = 3;
        int rLen = der[pos++];
        // A 33-byte r carries a leading zero sign byte: pos skips it and 32 bytes are copied. A
        // 31-byte r is copied into raw[1..31], leaving raw[0] zero.
        if (rLen > 32) {
            pos += rLen - 32;
            rLen = 32;
        }
        System.arraycopy(der, pos, raw, 32 - rLen, rLen);
        // Skips r's bytes and then s's INTEGER tag, landing on s's length.
        pos += rLen + 1;
        int sLen = der[pos++];
        if (sLen > 32) {
            pos += sLen - 32;
            sLen = 32;
        }
        System.arraycopy(der, pos, raw, 64 - sLen, sLen);
        return raw;
    }

    private KeyPair generateKeyPair() throws GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        try {
            // AndroidKeyStore must be loaded with a null stream before entries can be deleted or
            // read.
            keyStore.load(null);
        } catch (IOException e) {
            // Should never happen, init initial stream is null.
            throw new GeneralSecurityException(e);
        }
        // Deleting first makes re-registration replace any key under the same alias.
        keyStore.deleteEntry(getKeyName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    getKeyName(),
                    KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setDigests(KeyProperties.DIGEST_SHA256);
            // StrongBox is tried only on Android P or later when the feature is present; if
            // initialising or generating fails, the same builder is retried below without
            // StrongBox.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                    getContext().getPackageManager().hasSystemFeature(
                            "android.hardware.strongbox_keystore")) {
                LOG.debug("Generating Keypair using Strongbox.");
                builder.setIsStrongBoxBacked(true);
                try {
                    generator.initialize(builder.build());
                    return generator.generateKeyPair();
                } catch (Exception e) {
                    LOG.error("Unable to generate key using Strongbox. Generating without.", e);
                    builder.setIsStrongBoxBacked(false);
                }
            } else {
                LOG.debug("Generating Keypair. Phone does not support Strongbox.");
            }

            generator.initialize(builder.build());
            return generator.generateKeyPair();
        }

        // Below SDK 23.
        final Calendar start = Calendar.getInstance();
        // KeyPairGeneratorSpec needs certificate subject, serial and validity; validity here runs
        // 20 years from now.
        final Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 20);

        KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(getContext())
                .setAlias(getKeyName())
                .setKeyType(KeyProperties.KEY_ALGORITHM_EC)
                .setKeySize(256)
                .setSubject(new X500Principal(String.format(Locale.US, "CN=%s, OU=%s",
                        getKeyName(), getContext().getPackageName())))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime());

        if (isKeyEncryptionRequired()) {
            builder.setEncryptionRequired();
        }

        KeyPairGeneratorSpec spec = builder.build();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore"); // yes, really RSA
        generator.initialize(spec);
        return generator.generateKeyPair();
    }

    private KeyStore.PrivateKeyEntry loadPrivateKeyEntry() throws GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        try {
            keyStore.load(null);
        } catch (IOException e) {
            // Should never happen, init initial stream is null.
            throw new GeneralSecurityException(e);
        }
        // getEntry gives null when no entry has this alias, such as before register() or after the
        // key is deleted; that becomes a GeneralSecurityException.
        KeyStore.PrivateKeyEntry privateKeyEntry =
                (KeyStore.PrivateKeyEntry) keyStore.getEntry(getKeyName(), null);
        if (privateKeyEntry == null) {
            throw new GeneralSecurityException("Failed to load key");
        }
        return privateKeyEntry;
    }

    /**
     * The response echoes the request header, adds fcParams, and holds a one-element assertions
     * array.
     */
    private JSONObject respond(String assertion) throws JSONException {
        JSONObject assertion01 = new JSONObject();
        assertion01.put("assertionScheme", getAssertionScheme());
        assertion01.put("assertion", assertion);

        JSONArray assertions = new JSONArray();
        assertions.put(assertion01);

        JSONObject response = new JSONObject();
        response.put("header", mRequest.getJSONObject("header"));
        response.put("fcParams", getFinalChallengeParams());
        response.put("assertions", assertions);

        return response;
    }

    Observable<JSONObject> authenticate(final TitleAndDescription authenticationDetails) {
        try {
            String authAssertion = FidoAuthenticatorAuthAssertion.build(this);
            JSONObject response = respond(authAssertion);
            return Observable.just(response);
        } catch (GeneralSecurityException | JSONException e) {
            return Observable.error(new AuthenticatorException("Authentication failed", e));
        }
    }

    String getAppID() {
        return mAppID;
    }

    abstract byte[] getAAID();

    abstract String getAssertionScheme();

    abstract int getAuthenticationAlgorithm();

    Context getContext() {
        return mContext;
    }

    String getFacilityID() {
        return mFacilityID;
    }

    String getFinalChallengeParams() {
        return mFinalChallengeParams;
    }

    abstract String getKeyName();

    /**
     * The key ID is the UTF-8 bytes of the Base64url text of the key name, not the raw name.
     */
    byte[] getKeyID() {
        return Util.encodeBase64UrlSafe(getKeyName().getBytes(Constants.UTF8))
                .getBytes(Constants.UTF8);
    }

    abstract int getPublicKeyEncoding();

    abstract int getVersion();

    /**
     * SHA-256 over the UTF-8 bytes of the string; used for the final challenge.
     */
    byte[] hash(String plaintext) throws GeneralSecurityException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        return messageDigest.digest(plaintext.getBytes(Constants.UTF8));
    }

    Observable<JSONObject> register(final TitleAndDescription registrationDetails) {
        try {
            // The key is made first because the assertion embeds its public key and is signed with
            // its private key through sign().
            KeyPair keyPair = generateKeyPair();
            String regAssertion = FidoAuthenticatorRegAssertion.build(
                    this, keyPair.getPublic());
            JSONObject response = respond(regAssertion);
            return Observable.just(response);
        } catch (GeneralSecurityException | JSONException e) {
            return Observable.error(new AuthenticatorException("Registration failed", e));
        }
    }

    abstract boolean isKeyEncryptionRequired();

    /**
     * Loads the private key under getKeyName() on every call; Signature returns DER, which is
     * converted to the 64 raw bytes the TLV carries.
     */
    byte[] sign(byte[] dataToSign) throws GeneralSecurityException {
        PrivateKey privateKey = loadPrivateKeyEntry().getPrivateKey();
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(privateKey);
        signature.update(dataToSign);
        return convertDERtoRAW(signature.sign());
    }
}
