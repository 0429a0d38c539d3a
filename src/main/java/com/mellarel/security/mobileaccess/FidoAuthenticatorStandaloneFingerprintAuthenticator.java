/*
 * Fingerprint-gated variant of the standalone authenticator, with fixed AAID, TLV scheme,
 * algorithm, encoding and version values and a key named after the appID. register() and
 * authenticate() both start the host activity and require a successful fingerprint check through
 * the fingerprint manager. Only then do they run the base-class key and assertion work on the io
 * scheduler, delivering the response on the main thread. The static deregister() deletes the
 * keystore entry with a given name.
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

class FidoAuthenticatorStandaloneFingerprintAuthenticator
        extends FidoAuthenticatorStandaloneAuthenticator {
    /**
     * Must match AAID_STRING; this byte form is what goes into the assertion's AAID tag.
     */
    private static final byte[] AAID_BYTES = "0041#A004".getBytes(Constants.UTF8);
    static final String AAID_STRING = "0041#A004";

    FidoAuthenticatorStandaloneFingerprintAuthenticator(JSONObject request, Context context)
            throws AuthenticatorException {
        super(request, context);
    }

    /**
     * Takes the full key alias, which getKeyName() builds as appID + "/fingerprint"; keystore load
     * or delete failures are wrapped in AuthenticatorException.
     */
    static void deregister(String keyName)
            throws AuthenticatorException {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(keyName);
        } catch (KeyStoreException
                | IOException
                | NoSuchAlgorithmException
                | CertificateException e) {
            throw new AuthenticatorException("Fingerprint deregister failed", e);
        }
    }

    /**
     * Starts the host activity and runs the fingerprint prompt. After that it switches to the
     * Schedulers.io() scheduler to build and sign the assertion, and then delivers the result on the main
     * thread.
     */
    @Override
    Observable<JSONObject> authenticate(final TitleAndDescription authenticationDetails) {
        return FidoHostActivity.start(getContext())
                .flatMap(new Func1<FidoHostActivity, Observable<?>>() {
                    @Override
                    public Observable<?> call(FidoHostActivity fidoHostActivity) {
                        FidoAuthenticatorFingerprintAuthenticationManager authenticator =
                                new FidoAuthenticatorFingerprintAuthenticationManager(
                                        fidoHostActivity,
                                        authenticationDetails.getTitle(),
                                        authenticationDetails.getDescription());
                        // If the device cannot do fingerprint authentication the chain ends with
                        // an error before any keystore work.
                        if (!authenticator.canAuthenticate()) {
                            return Observable.error(new FidoRegistrationException("Fingerprint authentication not available"));
                        }
                        return authenticator.authenticate();
                    }
                })
                .observeOn(Clock.wrap(Schedulers.io()))
                .flatMap(new Func1<Object, Observable<JSONObject>>() {
                    @Override
                    public Observable<JSONObject> call(Object authenticated) {
                        // Runs on the io scheduler so signing and assertion building stay off the
                        // main thread; the qualified super call reaches the base implementation,
                        // whereas an unqualified call would land back in this override.
                        return FidoAuthenticatorStandaloneFingerprintAuthenticator.super.authenticate(authenticationDetails);
                    }
                })
                .observeOn(Clock.wrap(AndroidSchedulers.mainThread()));
    }

    @Override
    byte[] getAAID() {
        return AAID_BYTES;
    }

    @Override
    String getAssertionScheme() {
        return "UAFV1TLV";
    }

    @Override
    int getAuthenticationAlgorithm() {
        return 0x0001;
    }

    @Override
    String getKeyName() {
        // An appID "A" gives the alias "A/fingerprint".
        return getAppID() + '/' + "fingerprint";
    }

    @Override
    int getPublicKeyEncoding() {
        return 0x0100;
    }

    @Override
    int getVersion() {
        return 0x0001;
    }

    @Override
    boolean isKeyEncryptionRequired() {
        // On pre-M devices this makes the generated key require encryption through
        // setEncryptionRequired().
        return true;
    }

    @Override
    Observable<JSONObject> register(final TitleAndDescription registrationDetails) {
        return FidoHostActivity.start(getContext())
                .flatMap(new Func1<FidoHostActivity, Observable<?>>() {
                    @Override
                    public Observable<?> call(FidoHostActivity fidoHostActivity) {
                        FidoAuthenticatorFingerprintAuthenticationManager authenticator =
                                new FidoAuthenticatorFingerprintAuthenticationManager(
                                        fidoHostActivity,
                                        registrationDetails.getTitle(),
                                        registrationDetails.getDescription());
                        // Registration is gated on a successful fingerprint authentication, the
                        // same check authenticate() uses.
                        if (!authenticator.canAuthenticate()) {
                            return Observable.error(new FidoRegistrationException("Fingerprint registration not available"));
                        }
                        return authenticator.authenticate();
                    }
                })
                .observeOn(Clock.wrap(Schedulers.io()))
                .flatMap(new Func1<Object, Observable<JSONObject>>() {
                    @Override
                    public Observable<JSONObject> call(Object authenticated) {
                        // Runs the base register(), which creates the key pair and the signed
                        // registration assertion.
                        return FidoAuthenticatorStandaloneFingerprintAuthenticator.super.register(registrationDetails);
                    }
                })
                .observeOn(Clock.wrap(AndroidSchedulers.mainThread()));
    }
}
