/*
 * Gates use of a key in the Android key store behind a PIN the user chooses. Register has a PIN
 * manager run its register step for the facility ID before the base class's register runs, and
 * authenticate has it run its authenticate step before the base class's authenticate. Both flows
 * launch a host activity for the manager, move the key operation to an IO scheduler and deliver
 * the JSON result on the main thread. They also close the activity when the chain is unsubscribed.
 * The static deregister removes both the PIN data for the facility and the key under the alias
 * getKeyName builds.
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
 *  Authenticator for FIDO responses to be calculated with a key
 *  whose access is backed by a user-selectable PIN.
 */
class FidoAuthenticatorStandalonePinAuthenticator extends FidoAuthenticatorStandaloneAuthenticator {

    /**
     * Distinct from the keyguard and silent identifiers, so the three authenticators report
     * different AAID bytes.
     */
    static final String AAID_STRING = "0041#A006";
    private static final byte[] AAID_BYTES = AAID_STRING.getBytes(Constants.UTF8);

    FidoAuthenticatorStandalonePinAuthenticator(final JSONObject assertionJson, final Context context) throws AuthenticatorException {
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
     * For appID "app" the alias is "app/pin"; deregister deletes that exact string, so a change
     * here must be made there too.
     */
    @Override
    String getKeyName() {
        //PIN credentials are bound to the appID.
        return getAppID() + "/pin";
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
     * Delete a PIN authenticator's PIN data and its key from the Android key store.
     *
     * @param appID
     *            Application ID associated with the PIN authenticator.
     * @param context
     *            Android context APIs
     *
     * @throws AuthenticatorException
     *             If there was an unexpected error removing the authenticator.
     */
    @SuppressWarnings("SameParameterValue")
    static void deregister(final String appID, final Context context) throws AuthenticatorException {
        //The facility ID follows a 12-character prefix in the appID.
        if (appID.length() <= 12) {
            // An appID of 12 characters or fewer has nothing after the prefix. For a 20-character
            // appID, substring(12) keeps the last 8 characters as the facility ID. The null cause
            // marks a failed check rather than a wrapped exception.
            throw new AuthenticatorException("Cannot extract facility ID from appID", null);
        }

        // PIN data is removed first; if this throws, the key store entry below is left in place.
        FidoAuthenticatorPinAuthenticationManager.deregister(
            appID.substring(12),
            context);

        // Same key store removal as the other authenticators, loaded with no input stream first,
        // but using the "/pin" alias.
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(appID + "/pin");
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException ex) {
            throw new AuthenticatorException("PIN deregister failed", ex);
        }
    }

    //FidoAuthenticatorStandalone overrides

    @Override
    Observable<JSONObject> authenticate(final TitleAndDescription authenticationDetails) {

        // Holder shared between the flatMap that receives the host activity and the unsubscribe
        // action that closes it. It stays null if teardown happens before the activity starts.
        final Ref<FidoHostActivity> hostActivity = new Ref<>(null);

        return FidoHostActivity.start(getContext())
            .flatMap(new Func1<FidoHostActivity, Observable<?>>() {
                @Override
                public Observable<?> call(final FidoHostActivity host) {
                    hostActivity.set(host);

                    // Built once per host activity, with the facility ID from the base class
                    // passed alongside the prompt text.
                    final FidoAuthenticatorPinAuthenticationManager authenticationManager =
                        new FidoAuthenticatorPinAuthenticationManager(host,
                            authenticationDetails.getTitle(),
                            authenticationDetails.getDescription(),
                            getFacilityID());

                    // Fails the chain before any key use when the manager reports it cannot
                    // authenticate; the error still reaches the subscriber on the main thread.
                    if (!authenticationManager.canAuthenticate()) {
                        return Observable.error(new FidoAuthenticationException("PIN authentication not available"));
                    }

                    return authenticationManager.authenticate();
                }
            })
            .observeOn(Clock.wrap(Schedulers.io()))
            .flatMap(new Func1<Object, Observable<JSONObject>>() {
                @Override
                public Observable<JSONObject> call(final Object o) {
                    // The qualified super runs the base implementation, not this override. It runs
                    // on the IO scheduler chosen above, so the key operation stays off the main
                    // thread.
                    return FidoAuthenticatorStandalonePinAuthenticator.super.authenticate(authenticationDetails);
                }
            })
            .observeOn(Clock.wrap(AndroidSchedulers.mainThread()))
            .doOnUnsubscribe(new Action0() {
                @Override
                public void call() {
                    // Closes the host 200 ms after the downstream unsubscribes; null means the
                    // activity never arrived.
                    final FidoHostActivity host = hostActivity.get();

                    if (host != null) {
                        host.finish(200);
                    }
                }
            });
    }

    @Override
    Observable<JSONObject> register(final TitleAndDescription registrationDetails) {

        final Ref<FidoHostActivity> hostActivity = new Ref<>(null);

        return FidoHostActivity.start(getContext())
            .flatMap(new Func1<FidoHostActivity, Observable<?>>() {
                @Override
                public Observable<?> call(final FidoHostActivity host) {
                    hostActivity.set(host);

                    final FidoAuthenticatorPinAuthenticationManager authenticationManager =
                        new FidoAuthenticatorPinAuthenticationManager(host,
                            registrationDetails.getTitle(),
                            registrationDetails.getDescription(),
                            getFacilityID());

                    // Registration uses canRegister and register rather than the authenticate
                    // pair, so the manager's step here differs from the one in authenticate.
                    if (!authenticationManager.canRegister()) {
                        return Observable.error(new FidoRegistrationException("PIN registration not available"));
                    }

                    return authenticationManager.register();
                }
            })
            .observeOn(Clock.wrap(Schedulers.io()))
            .flatMap(new Func1<Object, Observable<JSONObject>>() {
                @Override
                public Observable<JSONObject> call(final Object o) {
                    // Reached only after the manager's register emits; the emitted value itself is
                    // ignored.
                    return FidoAuthenticatorStandalonePinAuthenticator.super.register(registrationDetails);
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
