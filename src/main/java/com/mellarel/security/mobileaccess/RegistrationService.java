/*
 * Registers a mobile credential from an invitation URI and reports the result to a
 * RegistrationListener. start fetches the invitation JSON. A register.href sends it straight to
 * transitionToRegistration. A confirm.href alone first goes through transitionToSmsVerification,
 * which posts the user's code and on HTTP 200 continues with that code. transitionToRegistration
 * chooses the second-factor type, either none, PIN or the user's pick. registerFidoCredentials
 * then removes any existing credential for the same facility and calls registerCredentials.
 * registerCredentials creates the credential, posts it with our end-to-end public key, stores the
 * returned session URI, and deletes the local credential if any step fails.
 */
package com.mellarel.security.mobileaccess;

import java.util.function.Predicate;
import java.util.Optional;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * A service class for registering mobile credentials with the cloud.
 */
class RegistrationService {
    private static final Logger LOG = LoggerFactory.getLogger(RegistrationService.class);

    private final NetworkService mNetwork;
    private final MobileCredentialService mMobileCredentialService;
    private final Environment mEnvironment;
    /**
     * When true, the second-factor selection is skipped for every invitation and registration runs
     * with a null authentication type.
     */
    private final boolean mUseNokNokSdk;
    /**
     * Sent as the smsAppHash query parameter, but only on the initial invitation GET.
     */
    private final String mSmsRetrieverHash;
    /**
     * Supplies the public key that registerCredentials adds to the registration body as e2eKey.
     */
    private final E2eEncryptionService mE2eEncryptionService;

    RegistrationService(NetworkService network, MobileCredentialService mobileCredentialService, Environment environment, boolean useNokNokSdk, String smsRetrieverHash, E2eEncryptionService e2eEncryptionService) {
        mNetwork = network;
        mMobileCredentialService = mobileCredentialService;
        mEnvironment = environment;
        mUseNokNokSdk = useNokNokSdk;
        mSmsRetrieverHash = smsRetrieverHash;
        mE2eEncryptionService = e2eEncryptionService;
    }

    private static URI appendQueryParams(URI href, Integer confirmationCode, String smsAppHash) {
        StringBuilder sb = new StringBuilder();
        sb.append(href.getScheme());
        sb.append("://");
        sb.append(href.getHost());
        // getPort returns -1 when the URI has no explicit port, so the port is written only when
        // one was given.
        if (href.getPort() > 0) {
            sb.append(":");
            sb.append(href.getPort());
        }
        if (href.getPath() != null && !href.getPath().isEmpty()) {
            sb.append(href.getPath());
        }
        final String kQueryParamPrefix = "?";
        String separator = kQueryParamPrefix;
        // Once any parameter is present, later ones must be joined with "&" instead of "?".
        if (href.getQuery() != null && !href.getQuery().isEmpty()) {
            sb.append(kQueryParamPrefix);
            sb.append(href.getQuery());
            separator = "&";
        }
        if (confirmationCode != null) {
            sb.append(separator);
            sb.append("confirmationCode=");
            sb.append(confirmationCode);
            separator = "&";
        }
        if (smsAppHash != null) {
            sb.append(separator);
            sb.append("smsAppHash=");
            try {
                // Only the hash is URL-encoded. The confirmation code is an Integer and needs no
                // encoding.
                sb.append(URLEncoder.encode(smsAppHash, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new FatalError("Can't URLEncode smsAppHash of " + smsAppHash);
            }
        }
        String suff = sb.toString();
        try {
            return new URI(suff);
        } catch (URISyntaxException e) {
            throw new FatalError("Can't append confirmationCode to URI", e);
        }
    }

    /**
     * Status 410 is let through as a normal response so that start can report InvitationGone.
     * Other failing codes arrive in start's onError.
     */
    private Observable<JsonHttpResponse> getInvitation(URI invitationUri) {
        return mNetwork.get(appendQueryParams(invitationUri, null, mSmsRetrieverHash), NetworkService.REQUEST_SENSITIVE)
                .lift(new ExpectSuccessStatusCodeOr<JsonHttpResponse>(410));
    }

    /**
     * A CANCELED result from either FIDO exception maps to UserCancelledRegistration.
     * USER_NOT_ENROLLED is mapped only for registration exceptions. Anything else becomes
     * Unexpected, carrying the throwable's message.
     */
    private static RegistrationError mapFidoCredentialError(Throwable throwable) {
        FidoRegistrationException fidoException;
        FidoAuthenticationException authenticationException;
        if (throwable instanceof FidoRegistrationException) {
            fidoException = (FidoRegistrationException) throwable;
            if(fidoException.getResult() == FidoResult.CANCELED)
            {
                return new RegistrationError.UserCancelledRegistration();
            }
            if(fidoException.getResult() == FidoResult.USER_NOT_ENROLLED)
            {
                return new RegistrationError.UserNotEnrolled();
            }
        }
        if (throwable instanceof FidoAuthenticationException) {
            authenticationException = (FidoAuthenticationException) throwable;
            if (authenticationException.getResult() == FidoResult.CANCELED) {
                return new RegistrationError.UserCancelledRegistration();
            }
        }
        return new RegistrationError.Unexpected(throwable.getMessage());
    }

    private Observable<JsonHttpResponse> registerCredentials(final URI registerHref, final Integer confirmationCode, final InvitationResponse invitationResponse, final SecondFactorAuthenticationType secondFactorAuthenticationType) {
        // Decoded up front because the same id is needed later to attach the session URI and to
        // delete the credential on failure.
        final byte[] credentialId = Util.decodeBase64(invitationResponse.getId());
        final byte[] e2eKey;
        try {
            // The key is read eagerly, so a failure is thrown from this method as a FatalError
            // instead of travelling through the returned Observable.
            e2eKey = mE2eEncryptionService.getOurPublicKey();
        } catch (EncryptionError encryptionError) {
            throw new FatalError("e2eEncryptionService.getOurPublicKeyForTransport should never fail at this point");
        }

        // The returned chain creates the credential, posts it, and stores the session URI. Results
        // are delivered on the main thread through Clock.wrap.
        return mMobileCredentialService.registerCredential(invitationResponse, secondFactorAuthenticationType)
                .flatMap(new Func1<JSONObject, Observable<JsonHttpResponse>>() {
                    @Override
                    public Observable<JsonHttpResponse> call(JSONObject json) {
                        try {
                            // The key is Base64-encoded into the JSON that registerCredential
                            // produced, so the server receives it together with the credential
                            // data.
                            json.put("e2eKey", Util.encodeBase64(e2eKey));
                        } catch (JSONException e) {
                            throw new FatalError("can't append e2eKey to json response", e);
                        }
                        // The confirmationCode is null on the direct path and set on the SMS path.
                        // Any non-success status turns into an error, which triggers the cleanup
                        // below.
                        return mNetwork.post(appendQueryParams(registerHref, confirmationCode, null), json, NetworkService.REQUEST_SENSITIVE)
                                .lift(new ExpectSuccessStatusCode<JsonHttpResponse>());
                    }
                })
                .flatMap(new Func1<JsonHttpResponse, Observable<JsonHttpResponse>>() {
                    @Override
                    public Observable<JsonHttpResponse> call(final JsonHttpResponse confirmationResponse) {
                        JSONWrapper jsonResponse = new JSONWrapper(confirmationResponse.getJson());
                        final URI sessionUri= jsonResponse.get("session").get("href").asURI();

                        // A missing session href is not an error here. The response passes through
                        // unchanged, and the success handler in registerFidoCredentials checks the
                        // session URI again.
                        if (sessionUri == null) {
                            LOG.warn("The Contoso Hosted Service did not respond with a session.href property");
                            return Observable.just(confirmationResponse);
                        }
                        // Maps the Void completion back to the HTTP response so that subscribers
                        // always receive the confirmation response.
                        return mMobileCredentialService.setSessionUriById(credentialId, sessionUri).map(new Func1<Void, JsonHttpResponse>() {
                            @Override
                            public JsonHttpResponse call(Void aVoid) {
                                return confirmationResponse;
                            }
                        });
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure in any earlier step deletes the local credential. The delete
                        // runs without waiting or checking its result, and the original error
                        // still reaches the subscriber.
                        mMobileCredentialService.deleteMobileCredential(credentialId)
                                .subscribe();
                    }
                })
                .observeOn(Clock.wrap(AndroidSchedulers.mainThread()));
    }

    /**
     * Builds the success and error handlers first, then starts registration. If a credential for
     * the same facility already exists, registration starts only after that credential has been
     * deleted successfully.
     */
    private void registerFidoCredentials(final InvitationResponse invitationResponse, final Integer confirmationCode, final RegistrationListener registrationListener, SecondFactorAuthenticationType secondFactorAuthenticationType) {
        final Action1<JsonHttpResponse> onRegistrationResponseReceived = new Action1<JsonHttpResponse>() {
            @Override
            public void call(JsonHttpResponse response) {
                JSONWrapper wrapper = new JSONWrapper(response.getJson());
                RegistrationResponse registrationResponse = new RegistrationResponse(wrapper);
                URI sessionUri = registrationResponse.getSessionUri();
                // A response with no session URI cannot produce a usable credential, so it is
                // reported as Unexpected.
                if (sessionUri == null) {
                    registrationListener.onRegistrationCompleted(null, new RegistrationError.Unexpected("registrationResponse did not return session href"));
                } else {
                    // The new credential takes the current time as its creation date, starts with
                    // an empty list and a false flag, and copies the invitation's id and facility
                    // fields.
                    DefaultMobileCredential mobileCredential = new DefaultMobileCredential(invitationResponse.getId(), invitationResponse.getFacilityId(), invitationResponse.getFacilityName(), sessionUri, new Date(), invitationResponse.isSecondFactor(), registrationResponse.getExtraData(), false, new ArrayList<>());
                    registrationListener.onRegistrationCompleted(mobileCredential, null);
                }
            }
        };

        final Action1<Throwable> onRegistrationError = new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                registrationListener.onRegistrationCompleted(null, mapFidoCredentialError(e));
            }
        };

        // Revoked credentials are included, so a revoked credential for the same facility is also
        // replaced. findFirst means at most one existing credential is deleted per registration.
        Optional<MobileCredential> existingSameSiteCredential = mMobileCredentialService.getMobileCredentials(MobileCredentialFilter.INCLUDE_REVOKED).stream()
                .filter(new Predicate<MobileCredential>() {
                    @Override
                    public boolean test(MobileCredential mobileCredential) {
                        return mobileCredential.getFacilityId() == invitationResponse.getFacilityId();
                    }
                }).findFirst();
        if (existingSameSiteCredential.isPresent()) {
            final MobileCredential duplicate = existingSameSiteCredential.get();
            // The delete completes asynchronously, and registration continues only inside this
            // callback.
            MobileAccessProvider.getInstance().deleteMobileCredential(duplicate, DeleteOption.DEFAULT, new CredentialDeleteListener() {
                @Override
                public void onCredentialDeleteCompleted(MobileCredential credential, Throwable throwable) {
                    if (throwable == null) {
                        registerCredentials(invitationResponse.getRegisterHref(), confirmationCode, invitationResponse, secondFactorAuthenticationType).subscribe(onRegistrationResponseReceived, onRegistrationError);
                    } else {
                        LOG.error("Failed to delete duplicate credential (site = {}) on the cloud.", duplicate.getFacilityName(), throwable);
                        // Network failures keep their own error type. For other errors the cause's
                        // message is preferred, falling back to the throwable's own message when
                        // there is no cause.
                        if (throwable instanceof CloudNetworkConnectionError.NetworkFailure) {
                            registrationListener.onRegistrationCompleted(null, new RegistrationError.NetworkFailure(throwable));
                        } else {
                            Throwable cause = throwable.getCause();
                            registrationListener.onRegistrationCompleted(null, new RegistrationError.Unexpected(cause != null ? cause.getMessage() : throwable.getMessage()));
                        }
                    }
                }
            });

        } else {
            registerCredentials(invitationResponse.getRegisterHref(), confirmationCode, invitationResponse, secondFactorAuthenticationType).subscribe(onRegistrationResponseReceived, onRegistrationError);
        }
    }

    /**
     * Sends an empty POST. 404, 409 and 410 pass as responses so the caller can map each one to a
     * specific SMS verification error.
     */
    private Observable<JsonHttpResponse> respondWithConfirmationCode(URI smsConfirmHref, int confirmationCode) {
        return mNetwork.post(appendQueryParams(smsConfirmHref, confirmationCode, null), null, NetworkService.REQUEST_SENSITIVE)
                .lift(new ExpectSuccessStatusCodeOr<JsonHttpResponse>(404, 409, 410));
    }

    /**
     * InvitationResponse parsing and every branch below run inside the try, so a RegistrationError
     * thrown by any of them is passed to the listener instead of escaping.
     */
    private void transitionToRegistration(JSONObject json, Integer confirmationCode, final RegistrationListener registrationListener) {
        try {
            final InvitationResponse invitationResponse = new InvitationResponse(json);

            // Invitations without a second factor, or a true mUseNokNokSdk, register with a null
            // type and the user is not asked.
            if(!invitationResponse.isSecondFactor() || mUseNokNokSdk) {
                registerFidoCredentials(invitationResponse, confirmationCode, registrationListener, null);
                return;
            }

            // Without enrolled biometrics, PIN is the only choice, so it is chosen without asking.
            if (!mEnvironment.isBiometricsEnrolled()) {
                registerFidoCredentials(invitationResponse, confirmationCode, registrationListener, SecondFactorAuthenticationType.PIN);
                return;
            }

            // Registration continues only when the selector's select is called. A false selection
            // is reported as a cancellation, and a missing type as Unexpected.
            registrationListener.onAuthenticationTypeSelectionRequested(new SecondFactorAuthenticationTypeSelector() {
                @Override
                public void select(boolean selected, SecondFactorAuthenticationType secondFactorAuthenticationType) {
                    if(!selected) {
                        registrationListener.onRegistrationCompleted(null, new RegistrationError.UserCancelledRegistration());
                    }else if(secondFactorAuthenticationType == null) {
                        registrationListener.onRegistrationCompleted(null, new RegistrationError.Unexpected("Expecting a SecondFactorAuthenticationType when selection completes"));
                    } else {
                        registerFidoCredentials(invitationResponse, confirmationCode, registrationListener, secondFactorAuthenticationType);
                    }
                }
            });
        }catch(RegistrationError registrationError) {
            registrationListener.onRegistrationCompleted(null, registrationError);
        }
    }

    /**
     * Hands the listener a verifier. Each call to checkVerificationCode reads confirm.href again
     * from the stored invitation JSON and posts the entered code.
     */
    private void transitionToSmsVerification(final JSONObject invitationWaitingForSmsResponseJson, final SmsRegistrationListener registrationListener) {
        registrationListener.onSmsVerificationCodeRequested(new SmsCodeVerifier() {
            @Override
            public void checkVerificationCode(int verificationCode, final SmsVerificationResultListener smsVerificationListener) {
                JSONWrapper wrapper = new JSONWrapper(invitationWaitingForSmsResponseJson);
                String confirmSmsHref = wrapper.get("confirm").get("href").asString();
                if (confirmSmsHref == null) {
                    smsVerificationListener.onSmsVerificationError(new SmsVerificationError.Unexpected("confirmSmsHref is null"));
                } else {
                    try {
                        URI confirmSmsUri = new URI(confirmSmsHref);
                        respondWithConfirmationCode(confirmSmsUri, verificationCode).subscribe(new NextErrorSubscriber<JsonHttpResponse>() {
                            @Override
                            public void onError(Throwable e) {
                                smsVerificationListener.onSmsVerificationError(new SmsVerificationError.Unexpected(e));
                            }

                            @Override
                            public void onNext(JsonHttpResponse jsonHttpResponse) {
                                SmsVerificationResultListener smsVerificationResultListener = smsVerificationListener;

                                SmsVerificationError validationError;
                                // 200 means the code was accepted, 404 an expired invitation, 409
                                // a wrong code and 410 too many SMS messages. Any other code
                                // becomes Unexpected.
                                switch (jsonHttpResponse.getStatusCode()) {
                                    case 200:
                                        validationError = null;
                                        break;

                                    case 404:
                                        validationError = new SmsVerificationError.InvitationExpired();
                                        break;

                                    case 409:
                                        validationError = new SmsVerificationError.VerificationCodeIncorrect();
                                        break;


                                    case 410:
                                        validationError = new SmsVerificationError.TooManySmsMessagesSent();
                                        break;

                                    default:
                                        validationError = new SmsVerificationError.Unexpected("Unhandled HTTP status code " + jsonHttpResponse.getStatusCode());
                                        break;
                                }

                                // Success is reported before the body is checked, so a null body
                                // can follow onSmsVerificationSucceeded with an error call on the
                                // same listener.
                                if (validationError == null) {
                                    smsVerificationListener.onSmsVerificationSucceeded();

                                    JSONObject json = jsonHttpResponse.getJson();
                                    if (json == null) {
                                        smsVerificationResultListener.onSmsVerificationError(new SmsVerificationError.Unexpected("Confirmation response returned null JSON"));
                                    } else {
                                        // The verified code is passed on as confirmationCode, so
                                        // the later register POST also carries it as a query
                                        // parameter.
                                        transitionToRegistration(json, verificationCode, registrationListener);
                                    }
                                } else {
                                    smsVerificationResultListener.onSmsVerificationError(validationError);
                                }
                            }
                        });

                    } catch (URISyntaxException e) {
                        // Both a missing and a malformed confirm href are reported to the
                        // verification listener, not to the registration listener.
                        smsVerificationListener.onSmsVerificationError(new SmsVerificationError.Unexpected("confirmSmsHref was not a valid URI"));
                    }
                }
            }
        });
    }

    /**
     * Start the registration process for an invitation. The outcome is reported through the registrationListener.
     *
     * @param invitationUri         The URI of the invitation
     * @param registrationListener  Receives the result of the registration
     */
    void start(URI invitationUri, final RegistrationListener registrationListener) {
        // Entry point. Failures are split into invitation not found (404), other status codes,
        // network-level exceptions and anything else.
        getInvitation(invitationUri)
                .subscribe(new NextErrorSubscriber<JsonHttpResponse>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof InvalidHttpStatusCodeException) {
                            InvalidHttpStatusCodeException statusCodeException = (InvalidHttpStatusCodeException) throwable;
                            if (statusCodeException.getStatusCode() == 404) {
                                registrationListener.onRegistrationCompleted(null, new RegistrationError.InvitationNotFound());
                            } else {
                                registrationListener.onRegistrationCompleted(null, new RegistrationError.Unexpected("Unexpected status code returned " + statusCodeException.getStatusCode()));
                            }
                        } else if (throwable instanceof UnknownHostException || throwable instanceof SocketException || throwable instanceof SSLException) {
                            registrationListener.onRegistrationCompleted(null, new RegistrationError.NetworkFailure(throwable));
                        } else {
                            registrationListener.onRegistrationCompleted(null, new RegistrationError.Unexpected("Unexpected"));
                        }
                    }

                    @Override
                    public void onNext(JsonHttpResponse response) {
                        // Asserts that the response is handled on the main thread before any
                        // listener callback is made.
                        Util.verifyMainThread();
                        // 410 is the one failing status that getInvitation lets through as a
                        // response.
                        if (response.getStatusCode() == 410) {
                            registrationListener.onRegistrationCompleted(null, new RegistrationError.InvitationGone());
                            return;
                        }
                        JSONObject json = response.getJson();
                        if (json == null) {
                            registrationListener.onRegistrationCompleted(null, new RegistrationError.Unexpected());
                            return;
                        }
                        JSONWrapper rootResponse = new JSONWrapper(json);
                        String registerHref = rootResponse.get("register").get("href").asString();
                        // A register href takes priority. The SMS path is used only when
                        // register.href is absent and confirm.href is present.
                        if (registerHref != null) {
                            transitionToRegistration(json, null, registrationListener);
                        } else if (rootResponse.get("confirm").get("href").get() != null) {
                            // The SMS flow needs the SmsRegistrationListener callbacks, so a plain
                            // listener cannot complete it and gets an Unexpected error.
                            if (registrationListener instanceof SmsRegistrationListener) {
                                SmsRegistrationListener smsRegistrationListener = (SmsRegistrationListener) registrationListener;
                                transitionToSmsVerification(json, smsRegistrationListener);
                            } else {
                                registrationListener.onRegistrationCompleted(null, new RegistrationError.Unexpected("No SmsRegistrationListener"));
                            }
                        } else {
                            registrationListener.onRegistrationCompleted(null, new RegistrationError.Unexpected("Contoso Hosted Service returned an unexpected response"));
                        }
                    }
                });
    }
}
