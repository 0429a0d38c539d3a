/*
 * Gates use of a key stored in the Android key store behind the device keyguard. Both authenticate
 * and register open a host activity and have a keyguard manager prompt the user with the given
 * title and description. Once the prompt emits, they run the base class's matching operation on an
 * IO scheduler and deliver its JSON result on the main thread. The fixed getters supply this
 * authenticator's identifier, key alias and scheme values to the base class. The static deregister
 * removes the stored key by the same alias that getKeyName builds, so the two must stay in step.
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
import rx.functions.Action0;
import rx.functions.Func1;

/**
 *  Keyguard authenticator for FIDO responses.<br>
 *  The user is asked to pass the device keyguard before the key is used.
 */
class FidoAuthenticatorStandaloneKeyguardAuthenticator extends FidoAuthenticatorStandaloneAuthenticator {

    /**
     * Identifier for this authenticator, distinct from the strings the silent and PIN
     * authenticators use.
     */
    static final String AAID_STRING = "0041#A005";
    private static final byte[] AAID_BYTES = AAID_STRING.getBytes(Constants.UTF8);
    public FidoAuthenticatorStandaloneKeyguardAuthenticator(final JSONObject assertionJson, final Context context) throws AuthenticatorException {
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
     * The suffix keeps this alias apart from the silent authenticator's plain appID, so both can
     * hold keys for one appID. For appID "app" the alias is "app/keyguard", and deregister must
     * delete that exact string.
     */
    @Override
    String getKeyName() {
        //Keyguard credentials are bound to the appID.
        return getAppID() + "/keyguard";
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
        return true;
    }

    //Public API

    /**
     * Delete a keyguard authenticator's key from the Android key store.
     *
     * @param appID
     *            Application ID associated with the keyguard authenticator.
     * @throws AuthenticatorException
     *             If there was an unexpected error removing the authenticator.
     */
    @SuppressWarnings("SameParameterValue")
    static void deregister(final String appID) throws AuthenticatorException {
        // The Android key store must be loaded, here with no input stream, before an entry can be
        // removed. Any of the four checked key store failures is wrapped in AuthenticatorException
        // with its cause kept.
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(appID + "/keyguard");
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException ex) {
            throw new AuthenticatorException("Keyguard deregister failed", ex);
        }
    }

    //FidoAuthenticatorStandalone overrides

    @Override
    Observable<JSONObject> authenticate(final TitleAndDescription authenticationDetails) {

        // Holder shared by the closures below: the first flatMap stores the host activity once it
        // has started, and the unsubscribe action reads it. It stays null if the chain is torn
        // down before the activity arrives, and then there is nothing to close.
        final Ref<FidoHostActivity> hostActivity = new Ref<>(null);

        // Nothing runs until subscription; then the host activity is launched and its instance
        // flows into the keyguard prompt.
        return FidoHostActivity.start(getContext())
            .flatMap(new Func1<FidoHostActivity, Observable<?>>() {
                @Override
                public Observable<?> call(final FidoHostActivity host) {
                    hostActivity.set(host);

                    final FidoAuthenticatorKeyguardAuthenticationManager authenticationManager =
                        new FidoAuthenticatorKeyguardAuthenticationManager(host,
                            authenticationDetails.getTitle(),
                            authenticationDetails.getDescription());

                    // When the keyguard cannot be used, the chain fails at once, before any key is
                    // touched, and the error still reaches the subscriber on the main thread.
                    if (!authenticationManager.canAuthenticate()) {
                        return Observable.error(new FidoRegistrationException("Keyguard authentication not available"));
                    }

                    // Any item this emits is taken as a passed prompt; the next step ignores its
                    // value.
                    return authenticationManager.authenticate();
                }
            })
            .observeOn(Clock.wrap(Schedulers.io()))
            .flatMap(new Func1<Object, Observable<JSONObject>>() {
                @Override
                public Observable<JSONObject> call(final Object o) {
                    // Runs on the IO scheduler chosen just above, so the key operation does not
                    // block the main thread. The qualified super reaches the base implementation
                    // rather than this override, which would recurse.
                    return FidoAuthenticatorStandaloneKeyguardAuthenticator.super.authenticate(
                        authenticationDetails);
                }
            })
            .observeOn(Clock.wrap(AndroidSchedulers.mainThread()))
            .doOnUnsubscribe(new Action0() {
                @Override
                public void call() {
                    // Runs when the downstream unsubscribes and closes the host 200 ms later; the
                    // null check covers teardown before the host started.
                    final FidoHostActivity host = hostActivity.get();

                    if (host != null) {
                        host.finish(200);
                    }
                }
            });
     }

    /**
     * Same sequence as authenticate, but the passed keyguard prompt leads to the base class's
     * register instead.
     */
    @Override
    Observable<JSONObject> register(final TitleAndDescription registrationDetails) {

        final Ref<FidoHostActivity> hostActivity = new Ref<>(null);

        return FidoHostActivity.start(getContext())
            .flatMap(new Func1<FidoHostActivity, Observable<?>>() {
                @Override
                public Observable<Void> call(final FidoHostActivity host) {
                    hostActivity.set(host);

                    final FidoAuthenticatorKeyguardAuthenticationManager authenticationManager =
                        new FidoAuthenticatorKeyguardAuthenticationManager(host,
                            registrationDetails.getTitle(),
                            registrationDetails.getDescription());

                    if (!authenticationManager.canAuthenticate()) {
                        return Observable.error(new FidoRegistrationException("Keyguard registration not available"));
                    }

                    return authenticationManager.authenticate();
                }
            })
            .observeOn(Clock.wrap(Schedulers.io()))
            .flatMap(new Func1<Object, Observable<JSONObject>>() {
                @Override
                public Observable<JSONObject> call(final Object o) {
                    return FidoAuthenticatorStandaloneKeyguardAuthenticator.super.register(
                        registrationDetails);
                }
            })
            .observeOn(Clock.wrap(AndroidSchedulers.mainThread()))
            .doOnUnsubscribe(new Action0() {
                @Override
                public void call() {
                    final FidoHostActivity host = hostActivity.get();

                    if (host != null) {
                        host.finish(200);
                    }
                }
            });
    }
}
