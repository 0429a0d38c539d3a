/*
 * Runs PIN creation and PIN checks through one shared PIN-entry fragment, and keeps a PBKDF2 hash
 * of the PIN in private shared preferences under keys derived from a caller-given prefix.
 * register() shows the fragment, asks for the PIN twice, and on a match stores the hash, salt,
 * algorithm and iteration count. authenticate() reads those four values back, hashes each entered
 * PIN with them and compares. Both methods turn the fragment's onPinEntered stream into a
 * single-result Observable: a null PIN means cancel, a rejected entry emits nothing so the stream
 * waits for the next entry, and first() ends it at the first success or error.
 */
package com.mellarel.security.mobileaccess;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.functions.Func1;

class FidoAuthenticatorPinAuthenticationManager {
    private static final Logger LOG = LoggerFactory.getLogger(FidoAuthenticatorPinAuthenticationManager.class);
    private static final String SHARED_PREFERENCES = "com.mellarel.security.mobileaccess.pinauthenticationmanager";
    /**
     * Handed to the fragment as the PIN length it requires.
     */
    private static final int REQUIRED_PIN_LENGTH = 4;
    private static final String HASH_ALGORITHM = "PBKDF2withHmacSHA1";
    /**
     * Bits of PBKDF2 output; also sizes the salt, 256 / 8 = 32 bytes.
     */
    private static final int HASH_OUTPUT_LENGTH = 256;
    private static final int HASH_ITERATIONS = 1000;
    private static final int MAX_AUTHENTICATION_ATTEMPTS = 3;

    private final FidoAuthenticatorPinAuthenticationFragment mPinAuthenticationFragment
            = new FidoAuthenticatorPinAuthenticationFragment();
    /**
     * Lives as long as this manager instance, so wrong entries add up across every authenticate()
     * call made on it.
     */
    private int mAuthenticationAttempts = 0;
    private final FragmentManager mFragmentManager;
    private final SharedPreferences mSharedPreferences;
    private final String mPinHashKey;
    private final String mPinSaltKey;
    private final String mPinAlgorithmKey;
    private final String mPinIterationsKey;

    FidoAuthenticatorPinAuthenticationManager(Activity host, String title, String description, String keyPrefix) {
        mFragmentManager = host.getFragmentManager();
        mPinAuthenticationFragment.title = title;
        mPinAuthenticationFragment.description = description;
        mPinAuthenticationFragment.requiredPinLength = REQUIRED_PIN_LENGTH;

        mSharedPreferences = host.getSharedPreferences(
                SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
        // With keyPrefix "p" the entries are "p/pin/hash", "p/pin/salt", "p/pin/algorithm" and
        // "p/pin/iterations", so several prefixes can share one preferences file.
        mPinHashKey = keyPrefix + "/pin/hash";
        mPinSaltKey = keyPrefix + "/pin/salt";
        mPinAlgorithmKey = keyPrefix + "/pin/algorithm";
        mPinIterationsKey = keyPrefix + "/pin/iterations";
    }

    /**
     * Removes the same four keys the constructor builds, without needing an Activity; the suffixes
     * here must stay identical to the constructor's or entries are left behind. apply() writes
     * asynchronously.
     */
    static void deregister(String keyPrefix, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .remove(keyPrefix + "/pin/hash")
                .remove(keyPrefix + "/pin/salt")
                .remove(keyPrefix + "/pin/algorithm")
                .remove(keyPrefix + "/pin/iterations")
                .apply();
    }

    /**
     * Returns HASH_OUTPUT_LENGTH / 8 = 32 random bytes.
     */
    private byte[] generateSalt() {
        SecureRandom secureRandom = new SecureRandom();
        byte[] salt = new byte[HASH_OUTPUT_LENGTH / 8];
        secureRandom.nextBytes(salt);
        return salt;
    }

    /**
     * Derives HASH_OUTPUT_LENGTH bits (32 bytes) from the PIN characters; taking algorithm and
     * iterations as arguments lets authenticate() reuse the values saved at registration instead
     * of the current constants. Throws if the provider does not know the algorithm name.
     */
    private byte[] hash(String algorithm, int iterations, byte[] salt, String pin)
            throws GeneralSecurityException {
        return SecretKeyFactory
                .getInstance(algorithm)
                .generateSecret(new PBEKeySpec(pin.toCharArray(), salt, iterations, HASH_OUTPUT_LENGTH))
                .getEncoded();
    }

    Observable<Void> authenticate() {
        // A missing registration is thrown synchronously as FatalError rather than sent as an
        // Observable error, so callers should check canAuthenticate() first.
        if (!canAuthenticate()) {
            throw new FatalError("No pin registered");
        }

        final String fetchedHashedPin = mSharedPreferences.getString(mPinHashKey, null);
        final String fetchedSalt = mSharedPreferences.getString(mPinSaltKey, null);
        final String pinAlgorithm = mSharedPreferences.getString(mPinAlgorithmKey, null);
        final int pinIterations = mSharedPreferences.getInt(mPinIterationsKey, 0);
        // canAuthenticate() checks only hash and salt, so a record lacking algorithm or iterations
        // is caught here and reported as an Observable error, before the fragment is shown.
        if (null == fetchedHashedPin ||
                null == fetchedSalt ||
                null == pinAlgorithm ||
                0 == pinIterations) {
            LOG.error("Unable to fetch shared preferences");
            return Observable.error(new FidoAuthenticationException(
                    "Unable to get shared preferences for PIN authentication"));
        }
        final byte[] pinHash = Base64.decode(fetchedHashedPin, Base64.DEFAULT);
        final byte[] pinSalt = Base64.decode(fetchedSalt, Base64.DEFAULT);

        // The fragment is added to the host container before the stream is returned; the
        // Observable finishes only after the user enters a correct PIN, cancels, or runs out of
        // attempts.
        mPinAuthenticationFragment.feedbackMessage = R.string.ggl_pin_enter;
        mFragmentManager.beginTransaction().add(R.id.ggl_host_activity_fragment_container,
                mPinAuthenticationFragment).commit();
        return mPinAuthenticationFragment.onPinEntered
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String pin) {
                        // The fragment emits null when the user cancels.
                        if (null == pin) {
                            return Observable.error(new FidoAuthenticationException("Cancelled",
                                    FidoResult.CANCELED));
                        }

                        final byte[] hashedPin;
                        try {
                            hashedPin = hash(pinAlgorithm, pinIterations, pinSalt, pin);
                        } catch (GeneralSecurityException e) {
                            LOG.error("Cannot hash pin", e);
                            return Observable.error(new FidoAuthenticationException(
                                    "Unable to hash PIN for authentication"));
                        }

                        // Compares the stored 32-byte hash with the one just derived using the
                        // stored salt.
                        if (Arrays.equals(pinHash, hashedPin)) {
                            // Correct PIN confirmed!
                            return Observable.just(null);
                        }
                        // Example with MAX_AUTHENTICATION_ATTEMPTS 3: the first and second wrong
                        // PINs return empty so first() keeps waiting, and the third ends the
                        // stream with an error.
                        mAuthenticationAttempts++;
                        mPinAuthenticationFragment.showVerifyPinFailed();
                        if (mAuthenticationAttempts >= MAX_AUTHENTICATION_ATTEMPTS) {
                            return Observable.error(new FidoAuthenticationException(
                                    "Unable to authenticate, user exceeded maximum PIN attempts"));
                        }
                        return Observable.empty();
                    }
                }).first();
    }

    /**
     * Algorithm and iterations are not checked here; authenticate() verifies them itself.
     */
    boolean canAuthenticate() {
        return mSharedPreferences.contains(mPinHashKey) && mSharedPreferences.contains(mPinSaltKey);
    }

    Observable<Void> register() {
        if (!canRegister()) {
            throw new FatalError("Unable to register");
        }
        mPinAuthenticationFragment.feedbackMessage = R.string.ggl_pin_create;
        mFragmentManager.beginTransaction().add(R.id.ggl_host_activity_fragment_container,
                mPinAuthenticationFragment).commit();
        // One-element array holding the first entry's hash, so the anonymous Func1 can change it
        // between emissions while the captured reference stays final; null means the next PIN is a
        // first entry.
        final byte[][] storedHashedPin = new byte[1][];
        // Made once per register() call so both entries hash with the same salt; a new salt per
        // entry would make the two hashes differ.
        final byte[] salt = generateSalt();
        return mPinAuthenticationFragment.onPinEntered
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String pin) {
                        if (null == pin) {
                            return Observable.error(new FidoRegistrationException("Cancelled", FidoResult.CANCELED));
                        }
                        final byte[] hashedPin;
                        try {
                            hashedPin = hash(HASH_ALGORITHM, HASH_ITERATIONS, salt, pin);
                        } catch (GeneralSecurityException e) {
                            LOG.error("Cannot hash pin", e);
                            return Observable.error(new FidoRegistrationException("Unable to hash PIN for registration"));
                        }
                        // First entry: keep its hash, switch the fragment to its confirm prompt,
                        // and emit nothing so first() waits for the second entry.
                        if (null == storedHashedPin[0]) {
                            mPinAuthenticationFragment.showVerifyPin();
                            storedHashedPin[0] = hashedPin;
                            return Observable.empty();
                        }
                        // Matching second entry: the Base64 hash and salt are saved together with
                        // the algorithm and iteration count used, which authenticate() later reads
                        // back.
                        if (Arrays.equals(storedHashedPin[0], hashedPin)) {
                            // Confirmed!
                            final String encodedHash = Base64.encodeToString(hashedPin, Base64.DEFAULT);
                            final String encodedSalt = Base64.encodeToString(salt, Base64.DEFAULT);
                            mSharedPreferences.edit()
                                    .putString(mPinHashKey, encodedHash)
                                    .putString(mPinSaltKey, encodedSalt)
                                    .putString(mPinAlgorithmKey, HASH_ALGORITHM)
                                    .putInt(mPinIterationsKey, HASH_ITERATIONS)
                                    .apply();
                            return Observable.just(null);
                        }
                        // Mismatch: show the failure, return to the create prompt and clear the
                        // first hash so the user starts again; registration has no attempt limit.
                        mPinAuthenticationFragment.showVerifyPinFailed();
                        mPinAuthenticationFragment.showFeedback(R.string.ggl_pin_create);
                        storedHashedPin[0] = null;
                        return Observable.empty();
                    }
                }).first();
    }

    /**
     * Always true in this class.
     */
    boolean canRegister() {
        return true;
    }
}
