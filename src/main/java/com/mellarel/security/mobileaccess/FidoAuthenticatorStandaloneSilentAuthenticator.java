/*
 * Uses a key in the Android key store with no prompt and no activity. Authenticate and register
 * each seed a single item, switch to the IO scheduler, run the base class's matching operation
 * there and deliver its JSON result on the main thread. The key alias is the appID itself, and key
 * encryption is reported as not required, unlike the keyguard and PIN variants. The static
 * deregister deletes the key store entry under that same alias.
 */
package com.mellarel.security.mobileaccess;

import android.content.Context;

import rx.schedulers.Schedulers;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Silent authenticator for FIDO responses, calculated without any user interaction.
 */
class FidoAuthenticatorStandaloneSilentAuthenticator extends FidoAuthenticatorStandaloneAuthenticator {

    static final String AAID_STRING = "0041#A003";
    private static final byte[] AAID_BYTES = AAID_STRING.getBytes(Constants.UTF8);

    FidoAuthenticatorStandaloneSilentAuthenticator(final JSONObject assertionJson, final Context context) throws AuthenticatorException {
        super(assertionJson, context);
    }

    @Override
    int getVersion() {
        return 1;
    }

    @Override
    byte[] getAAID() {
        return AAID_BYTES;
    }

    /**
     * The alias has no suffix, so for appID "app" it is "app"; deregister deletes this exact
     * alias.
     */
    @Override
    String getKeyName() {
        return getAppID();
    }

    @Override
    int getPublicKeyEncoding() {
        return 256;
    }

    @Override
    int getAuthenticationAlgorithm() {
        return 1;
    }

    @Override
    String getAssertionScheme() {
        return "UAFV1TLV";
    }

    @Override
    boolean isKeyEncryptionRequired() {
        // Returns false where the keyguard and PIN authenticators return true; the base class
        // reads this flag.
        return false;
    }

    //Public API

    /**
     * Delete a silent authenticator's key from the Android key store.
     *
     * @param appID
     *            Application ID associated with the silent authenticator.
     * @throws AuthenticatorException
     *             If there was an unexpected error removing the authenticator.
     */
    @SuppressWarnings("SameParameterValue")
    static void deregister(final String appID) throws AuthenticatorException {
        // The key store is loaded with no input stream before use. Any of its four checked
        // failures is wrapped in AuthenticatorException with the cause kept.
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(appID);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException ex) {
            throw new AuthenticatorException("Silent deregister failed", ex);
        }
    }

    //FidoAuthenticatorStandalone overrides

    @Override
    Observable<JSONObject> authenticate(final TitleAndDescription authenticationDetails) {

        // The single seed item only starts the work once subscribed. observeOn then moves the base
        // class's call onto the IO scheduler, so a caller on the main thread is not blocked.
        return Observable.just(null)
            .observeOn(Schedulers.io())
            .flatMap(new Func1<Object, Observable<JSONObject>>() {
                @Override
                public Observable<JSONObject> call(final Object o) {
                    // The qualified super reaches the base implementation instead of recursing
                    // into this override.
                    return FidoAuthenticatorStandaloneSilentAuthenticator.super.authenticate(
                        authenticationDetails);
                }
            })
            .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    Observable<JSONObject> register(final TitleAndDescription registrationDetails) {

        // Same scheduling as authenticate, wrapping the base class's register.
        return Observable.just(null)
            .observeOn(Schedulers.io())
            .flatMap(new Func1<Object, Observable<JSONObject>>() {
                @Override
                public Observable<JSONObject> call(final Object o) {
                    return FidoAuthenticatorStandaloneSilentAuthenticator.super.register(
                        registrationDetails);
                }
            })
            .observeOn(AndroidSchedulers.mainThread());
    }
}
