/*
 * Implements FidoService by keeping FIDO credentials in a local database and routing registration,
 * authentication and deregistration to the standalone PIN, fingerprint or silent authenticators,
 * or to NokNokFidoWrapper. Calls to register and deregister add or delete database rows, then push
 * the resulting credential availability into a process-wide subject that
 * credentialAvailabilityChanged exposes. Authentication goes through authenticate, which picks a
 * path from the first requested AAID. authenticateForReader wraps authenticate and marks the
 * application as authenticating while subscribed. Static helpers convert between TLV byte arrays
 * and UAF-style JSON requests and responses.
 */
package com.mellarel.security.mobileaccess;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import rx.subjects.BehaviorSubject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.mellarel.security.libtlv.TlvNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Each public method opens its own Database through mDatabase and closes it before returning, so
 * no connection is held between calls.
 */
class DefaultFidoService implements FidoService {

    /**
     * AAID string that generateAuthenticationRequest treats like "0041#A003" when it filters
     * credentials against the authenticator-present flag.
     */
    private static final String SILENT_NOKNOK = "0041#A002";

    private static final Logger LOG = LoggerFactory.getLogger(DefaultFidoService.class);

    /**
     * Static, so every instance of this class publishes into and reads from the same subject. A
     * BehaviorSubject replays its latest value to each new subscriber, and it has no value until a
     * register or deregister first calls onNext.
     */
    private static final BehaviorSubject<CredentialAvailability> mCredentialAvailabilitySubject = BehaviorSubject.create();

    private final Context mContext;
    /**
     * In register, this flag is only consulted once a policy cannot use the silent authenticator,
     * and it wins over the two-factor authenticators.
     */
    private final boolean mUseNokNokSdk;
    private final ApplicationState mApplicationState;
    private final DatabaseOpener mDatabase;
    private final TitleAndDescription.Provider mRegistrationDetailsProvider;
    private final TitleAndDescription.Provider mAuthenticationDetailsProvider;

    DefaultFidoService(final Context context,
                       final boolean useNokNokSdk,
                       final ApplicationState applicationState,
                       final DatabaseOpener database,
                       final TitleAndDescription.Provider registrationDetailsProvider,
                       final TitleAndDescription.Provider authenticationDetailsProvider) {
        mContext = context;
        mUseNokNokSdk = useNokNokSdk;
        mApplicationState = applicationState;
        mDatabase = database;
        mRegistrationDetailsProvider = registrationDetailsProvider;
        mAuthenticationDetailsProvider = authenticationDetailsProvider;
    }

    /**
     * The try-with-resources closes the database even when the query throws. register and
     * deregister also call this method to recompute availability after they change rows.
     */
    @Override
    public boolean hasCredentials() {
        try (final Database database = mDatabase.openDatabase()) {
            return database.containsFidoCredentials();
        }
    }

    @Override
    public byte[] findCredentialToUse(final int portalId) {
        try (final Database database = mDatabase.openDatabase()) {
            return database.findMobileCredentialToUse(portalId);
        }
    }

    @Override
    public List<FidoCredential> getCredentials(final byte[] mobileCredentialId) {
        try (final Database database = mDatabase.openDatabase()) {
            return mapFidoCredentials(database.getFidoCredentials(mobileCredentialId));
        }
    }

    /**
     * Converts database rows to FidoCredential objects one for one and keeps their order. An empty
     * list gives an empty list.
     */
    private static ArrayList<FidoCredential> mapFidoCredentials(final List<Database.FidoCredential> credentials) {
        final ArrayList<FidoCredential> fidoCredentials = new ArrayList<>(credentials.size());
        for (int i = 0; i < credentials.size(); ++i) {
            fidoCredentials.add(new FidoCredential(credentials.get(i)));
        }

        return fidoCredentials;
    }

    /**
     * Each request becomes one inner Observable, and flatMap merges them, so responses can arrive
     * in any order. Every response is parsed, its credential is stored under mobileCredentialId,
     * and it is then emitted. An empty request list completes without emitting anything.
     */
    @Override
    public Observable<FidoRegistrationResponse> register(final byte[] mobileCredentialId,
                                                         final String readerName,
                                                         final List<FidoRegistrationRequest> fidoRegistrationRequests,
                                                         final SecondFactorAuthenticationType secondFactorAuthenticationType) {
        return Observable.from(fidoRegistrationRequests)
                .flatMap(new Func1<FidoRegistrationRequest, Observable<JSONObject>>() {
                    @Override
                    public Observable<JSONObject> call(final FidoRegistrationRequest fidoRegistrationRequest) {
                        final JSONObject json = fidoRegistrationRequest.toJson();
                        final FidoAuthenticatorPolicy policy = fidoRegistrationRequest.getPolicy();

                        // The order of checks sets priority. Silent comes first, then the
                        // NokNokFidoWrapper flag, then PIN or fingerprint. A policy that allows
                        // none of these ends in FatalError.
                        if (policy.canUseSilentAuthenticator()) {
                            final TitleAndDescription titleAndDescription = mRegistrationDetailsProvider.create(readerName);
                            try {
                                return new FidoAuthenticatorStandaloneSilentAuthenticator(json, mContext).register(titleAndDescription);
                            } catch (final AuthenticatorException e) {
                                return Observable.error(new FidoRegistrationException("Silent registration failed: " + e.getMessage()));
                            }
                        } else if (mUseNokNokSdk) {
                            // The single request is wrapped in a JSON array, and any escaped slash
                            // "\/" in the serialized text is turned back into a plain "/" before
                            // the string is handed over.
                            final String request = new JSONArray().put(json).toString().replace("\\/", "/");
                            // The Func2 tells the wrapper which exception type to build from its
                            // message and FidoResult, so failures reach the stream as
                            // FidoRegistrationException.
                            return NokNokFidoWrapper.processFidoRequest(mContext, request, new Func2<String, FidoResult, Exception>() {
                                @Override
                                public Exception call(final String message, final FidoResult fidoResult) {
                                    return new FidoRegistrationException(message, fidoResult);
                                }
                            }, null);
                        } else if (policy.canUseTwoFactorAuthenticator()) {
                            final TitleAndDescription titleAndDescription = mRegistrationDetailsProvider.create(readerName);

                            // The check comes after titleAndDescription is created but before any
                            // authenticator is built. A missing type becomes an error Observable
                            // rather than a throw.
                            if (secondFactorAuthenticationType == null) {
                                return Observable.error(new FidoRegistrationException("Second factor authentication type required"));
                            }

                            try {
                                switch (secondFactorAuthenticationType) {
                                    case PIN:
                                        return new FidoAuthenticatorStandalonePinAuthenticator(json, mContext).register(titleAndDescription);
                                    case FINGERPRINT:
                                        return new FidoAuthenticatorStandaloneFingerprintAuthenticator(json, mContext).register(titleAndDescription);
                                    default:
                                        throw new FatalError("Unknown secondFactorAuthenticationType: " + secondFactorAuthenticationType);
                                }
                            } catch (final AuthenticatorException e) {
                                return Observable.error(new FidoRegistrationException("Registration failed due to: " + e.getMessage()));
                            }
                        } else {
                            throw new FatalError("Unhandled registration request");
                        }
                    }
                })
                .map(new Func1<JSONObject, FidoRegistrationResponse>() {
                    @Override
                    public FidoRegistrationResponse call(final JSONObject json) {
                        try {
                            return new FidoRegistrationResponse(json);
                        } catch (final JSONException e) {
                            // Exceptions.propagate wraps the checked JSONException in an unchecked
                            // one, so map can throw it and RxJava delivers it to onError.
                            throw Exceptions.propagate(e);
                        }
                    }
                })
                .flatMap(new Func1<FidoRegistrationResponse, Observable<FidoRegistrationResponse>>() {
                    @Override
                    public Observable<FidoRegistrationResponse> call(final FidoRegistrationResponse response) {
                        // Only the first assertion of the response is read. Its value is
                        // base64url-decoded and parsed as FIDO TLV to find the key-registration
                        // data.
                        final String assertion = response.getAssertion(0).getValue();
                        final String appId = response.getHeader().getAppId();
                        if (appId == null) {
                            return Observable.error(new FidoRegistrationException("Could not find app ID in credential JSON"));
                        }

                        // Parse out aaid & keyId from TLV structure
                        final TlvNode<FidoTag> root = FidoTag.parse(Util.decodeBase64UrlSafe(assertion));
                        if (root == null) {
                            return Observable.error(new FidoRegistrationException("Unable to extract assertion from response"));
                        }

                        // The AAID and key ID both sit under the KRD child. A null value for
                        // either one stops the flow before anything is written to the database.
                        final TlvNode<FidoTag> krd = root.findChild(FidoTag.KRD);
                        final byte[] aaid = krd.findChild(FidoTag.AAID).getValueBytes();
                        final byte[] keyId = krd.findChild(FidoTag.KEYID).getValueBytes();
                        if (aaid == null || keyId == null) {
                            return Observable.error(new FidoRegistrationException("Unable to extract aaid or keyId from response"));
                        }

                        // The row ties the new key to the caller's mobile credential and to the
                        // header appID, so getCredentials and deregister can find it later.
                        try (final Database database = mDatabase.openDatabase()) {
                            database.addFidoCredential(new Database.FidoCredential(
                                    mobileCredentialId,
                                    appId,
                                    aaid,
                                    keyId));
                        }

                        // This runs after the try block has closed the database, because
                        // hasCredentials opens a fresh connection to count rows.
                        mCredentialAvailabilitySubject.onNext(hasCredentials() ? CredentialAvailability.AVAILABLE : CredentialAvailability.UNAVAILABLE);

                        return Observable.just(response);
                    }
                });
    }

    /**
     * Exceptions from opening or querying the database are turned into an error Observable, so
     * callers always receive a stream rather than a throw.
     */
    @Override
    public Observable<Void> deregister(final int portalId) {
        try (final Database database = mDatabase.openDatabase()) {

            return deregister(mapFidoCredentials(database.getFidoCredentials(portalId)));
        } catch (final Throwable ex) {
            return Observable.error(ex);
        }
    }

    @Override
    public Observable<Void> deregister(final byte[] mobileCredentialId) {
        try (final Database database = mDatabase.openDatabase()) {

            return deregister(mapFidoCredentials(database.getFidoCredentials(mobileCredentialId)));
        } catch (final Throwable ex) {
            return Observable.error(ex);
        }
    }

    /**
     * This only assembles cold Observables, one per credential. No authenticator is touched and no
     * row is deleted until the returned Observable is subscribed.
     */
    private Observable<Void> deregister(final List<FidoCredential> credentials) {
        final List<Observable<FidoCredential>> credentialOps = new ArrayList<>();

        for (final FidoCredential fidoCredential : credentials) {
            // The stored AAID bytes are read as UTF-8 text, so the switch can compare them with
            // the AAID strings the authenticators use.
            final String aaid = new String(fidoCredential.getAaid(), StandardCharsets.UTF_8);
            final String appId = fidoCredential.getAppId();
            final String keyId = Util.encodeBase64UrlSafe(fidoCredential.getKeyId());
            switch (aaid) {
                case "0041#A006":
                    credentialOps.add(Observable.unsafeCreate(new Observable.OnSubscribe<FidoCredential>() {
                        @Override
                        public void call(final Subscriber<? super FidoCredential> subscriber) {
                            try {
                                FidoAuthenticatorStandalonePinAuthenticator.deregister(appId, mContext);
                                subscriber.onNext(fidoCredential);
                                subscriber.onCompleted();
                            } catch (final AuthenticatorException e) {
                                subscriber.onError(e);
                            }
                        }
                    }));
                    break;
                case "0041#A004":
                    credentialOps.add(Observable.unsafeCreate(new Observable.OnSubscribe<FidoCredential>() {
                        @Override
                        public void call(final Subscriber<? super FidoCredential> subscriber) {
                            try {
                                // The fingerprint authenticator is deregistered under the appID
                                // with "/fingerprint" appended, while the PIN and silent paths use
                                // the appID unchanged.
                                FidoAuthenticatorStandaloneFingerprintAuthenticator.deregister(appId + "/fingerprint");
                                subscriber.onNext(fidoCredential);
                                subscriber.onCompleted();
                            } catch (final AuthenticatorException e) {
                                subscriber.onError(e);
                            }
                        }
                    }));
                    break;
                case "0041#A003":
                    credentialOps.add(Observable.unsafeCreate(new Observable.OnSubscribe<FidoCredential>() {
                        @Override
                        public void call(final Subscriber<? super FidoCredential> subscriber) {
                            try {
                                FidoAuthenticatorStandaloneSilentAuthenticator.deregister(appId);
                                subscriber.onNext(fidoCredential);
                                subscriber.onCompleted();
                            } catch (final AuthenticatorException e) {
                                subscriber.onError(e);
                            }
                        }
                    }));
                    break;
                default:
                    // Other AAIDs are deregistered through the NokNok SDK
                    final String requestJson = "[{\"header\":{\"op\":\"Dereg\",\"upv\":{\"major\":1,\"minor\":0},\"appID\":\"" + fidoCredential.getAppId() + "\"},\"authenticators\":" +
                            "[{\"aaid\":\"" + new String(fidoCredential.getAaid()) + "\",\"keyID\":\"" + keyId + "\"}]" +
                            "}]";
                    credentialOps.add(NokNokFidoWrapper.processFidoRequest(mContext, requestJson, new Func2<String, FidoResult, Exception>() {
                        @Override
                        public Exception call(final String message, final FidoResult fidoResult) {
                            return new FidoDeregistrationException(message, fidoResult);
                        }
                    }, null).map(new Func1<JSONObject, FidoCredential>() {
                        @Override
                        public FidoCredential call(final JSONObject jsonObject) {
                            return fidoCredential;
                        }
                    }));
                    break;
            }
        }

        // On subscription, all operations are merged and run together. Each credential's row is
        // deleted as soon as its own deregistration emits. Completion sends one null item and then
        // recomputes availability. If any operation fails, the error is forwarded; merge then
        // drops the rest, but rows already deleted stay deleted.
        return Observable.unsafeCreate(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // Adding the merged subscription to the outer subscriber means that unsubscribing
                // downstream also cancels any pending authenticator operations.
                subscriber.add(Observable.merge(credentialOps).subscribe(new Subscriber<FidoCredential>() {
                    @Override
                    public void onCompleted() {
                        // With an empty credential list, merge completes at once. The caller still
                        // gets a single null and availability is still republished.
                        subscriber.onNext(null);
                        subscriber.onCompleted();

                        final CredentialAvailability availability = hasCredentials() ? CredentialAvailability.AVAILABLE : CredentialAvailability.UNAVAILABLE;

                        mCredentialAvailabilitySubject.onNext(availability);
                    }

                    @Override
                    public void onError(final Throwable e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onNext(final FidoCredential fidoCredential) {
                        // The delete runs inside onNext, so a row is only removed after its
                        // authenticator reports success.
                        try (final Database database = mDatabase.openDatabase()) {
                            database.deleteFidoCredential(fidoCredential.getCredentialId());
                        }
                    }
                }));
            }
        });
    }

    @Override
    public Observable<CredentialAvailability> credentialAvailabilityChanged() {
        // distinctUntilChanged stops repeats. For example, two deregistrations in a row that both
        // leave credentials reach a subscriber as a single AVAILABLE.
        return mCredentialAvailabilitySubject.asObservable().distinctUntilChanged();
    }

    /**
     * Only the first request in the array decides the path. defer puts all the work off until
     * subscription, which must happen on the main thread. The shared stopWatch restarts on each
     * subscription and is read when an item is emitted.
     */
    @Override
    public Observable<JSONObject> authenticate(final JSONArray authenticationRequests, final int portalId, final String authenticationSourceName) {
        final StopWatch stopWatch = new StopWatch(false);

        // The first element is wrapped when this method is called, so a malformed array shows up
        // before subscription and not inside the stream.
        final JSONWrapper authenticationRequest = new JSONWrapper(authenticationRequests).get(0); // TODO: Handle multiple authenticators
        return Observable.defer(new Func0<Observable<JSONObject>>() {
            @Override
            public Observable<JSONObject> call() {
                Util.verifyMainThread();

                stopWatch.start();

                final JSONObject json = (JSONObject) authenticationRequest.get();
                // This follows policy.accepted[0][0].aaid[0], the nesting that
                // createPolicyUsingAaid produces.
                final JSONWrapper requestedPolicy = authenticationRequest.get("policy").get("accepted");
                final String aaid = requestedPolicy.get(0).get(0).get("aaid").get(0).asString();
                if (aaid == null) {
                    return Observable.error(new FidoAuthenticationException("Unable to extract aaid from request"));
                }

                // The title and description are built even when the default branch goes on to
                // ignore them.
                final TitleAndDescription titleAndDescription = mAuthenticationDetailsProvider.create(authenticationSourceName);

                switch (aaid) {
                    case "0041#A003":
                        try {
                            return new FidoAuthenticatorStandaloneSilentAuthenticator(json, mContext).authenticate(titleAndDescription);
                        } catch (final AuthenticatorException e) {
                            return Observable.error(new FidoAuthenticationException("Authentication failed due to: " + e.getMessage()));
                        }
                    case "0041#A004":
                        try {
                            return new FidoAuthenticatorStandaloneFingerprintAuthenticator(json, mContext).authenticate(titleAndDescription);
                        } catch (final AuthenticatorException e) {
                            return Observable.error(new FidoAuthenticationException("Authentication failed due to: " + e.getMessage()));
                        }
                    case "0041#A006":
                        try {
                            return new FidoAuthenticatorStandalonePinAuthenticator(json, mContext).authenticate(titleAndDescription);
                        } catch (final AuthenticatorException e) {
                            return Observable.error(new FidoAuthenticationException("Authentication failed due to: " + e.getMessage()));
                        }
                    // The default branch sends the whole request array, not only the first
                    // element. Its Action0 posts setIsAuthenticating(false) to the main looper,
                    // which keeps the state change on the main thread whichever thread the wrapper
                    // calls back on.
                    default: // Other AAIDs go through the NokNok SDK
                        return NokNokFidoWrapper.processFidoRequest(mContext, authenticationRequests.toString(), new Func2<String, FidoResult, Exception>() {
                            @Override
                            public Exception call(final String message, final FidoResult fidoResult) {
                                return new FidoAuthenticationException(message, fidoResult);
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                // Reset the authenticating state on the main thread
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mApplicationState.setIsAuthenticating(false);
                                    }
                                });
                            }
                        });
                }
            }
        }).doOnNext(new Action1<Object>() {
            @Override
            public void call(final Object jsonObject) {
                // The elapsed time is logged once for each emitted response, and this must run on
                // the main thread as well.
                Util.verifyMainThread();

                LOG.info("Completed authentication in {} ms", stopWatch.finish());
            }
        });
    }

    /**
     * The JSON string is parsed before subscription, so a JSONException comes back as an error
     * Observable. The authenticating flag is set on subscribe and cleared on unsubscribe, both on
     * the main thread.
     */
    @Override
    public Observable<String> authenticateForReader(final String authenticationRequestsJson, final int portalId, final Reader reader) {
        try {
            final JSONArray authenticationRequests = new JSONArray(authenticationRequestsJson);
            final JSONWrapper authenticationRequestDictionary = new JSONWrapper(authenticationRequests.get(0));

            return authenticate(authenticationRequests, portalId, reader.getName())
                    .map(new Func1<JSONObject, String>() {
                        @Override
                        public String call(final JSONObject jsonObject) {
                            // The single response is wrapped in an array so that it matches the
                            // shape parseAuthenticationResponseForFcParamsOptimisation and
                            // authenticationResponseJsonToByteArray expect.
                            final String authenticationResponse = new JSONArray().put(jsonObject).toString();

                            final String appId = authenticationRequestDictionary.get("header").get("appID").asString();

                            final String challenge = authenticationRequestDictionary.get("challenge").asString();

                            // The shortened response is only tried when the request carried both
                            // an appID and a challenge. An empty string from the helper means the
                            // full response is returned.
                            if (appId != null && challenge != null) {
                                final String authenticationResponseForFcParamsOptimisation = parseAuthenticationResponseForFcParamsOptimisation(mContext, authenticationResponse, challenge, appId);

                                if (!authenticationResponseForFcParamsOptimisation.isEmpty()) {
                                    return authenticationResponseForFcParamsOptimisation;
                                }
                            }

                            return authenticationResponse;
                        }
                    })
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            Util.verifyMainThread();
                            mApplicationState.setIsAuthenticating(true);
                        }
                    })
                    .doOnUnsubscribe(new Action0() {
                        @Override
                        public void call() {
                            Util.verifyMainThread();
                            mApplicationState.setIsAuthenticating(false);
                        }
                    });
        } catch (final JSONException e) {
            return Observable.error(e);
        }
    }

    /**
     * Four bytes give eight hex digits, which are split as the first four, "#", then the last
     * four. Any other length, such as three or five bytes, returns null.
     */
    static String strippedAaidHexBytesToAaidString(final byte[] strippedAaidBytes) {
        final String aaidHex = Util.byteArrayToHexString(strippedAaidBytes);
        if (aaidHex.length() != 8) return null;

        return aaidHex.substring(0, 4) + "#" + aaidHex.substring(4, 8);
    }

    /**
     * Writes up to three parts in a fixed order: the fcParams bytes as a CUSTOM_CHALLENGE_FINAL
     * TLV, the version TLV, and the raw assertion bytes. Any part whose JSON is missing is
     * skipped, so absent fields give a shorter array, or an empty one.
     */
    static byte[] authenticationResponseJsonToByteArray(final String authenticationResponseJson) {
        final ByteArrayOutputStream authenticationResponse = new ByteArrayOutputStream();

        try {
            final JSONWrapper authenticationResponseJsonWrapper = new JSONWrapper(authenticationResponseJson);
            final JSONWrapper authenticationResponseDictionaryJsonWrapper = authenticationResponseJsonWrapper.get(0);

            // TLV: Challenge
            final String challenge = authenticationResponseDictionaryJsonWrapper.get("fcParams").asString();
            if (challenge != null) {
                authenticationResponse.write(FidoTag.create(FidoTag.CUSTOM_CHALLENGE_FINAL, Util.decodeBase64UrlSafe(challenge)).toBytes());
            }

            // TLV: Version (Major and Minor)
            final JSONWrapper protocolVersion = authenticationResponseDictionaryJsonWrapper.get("header").get("upv");
            final Integer protocolVersionMajor = protocolVersion.get("major").asInteger();
            final Integer protocolVersionMinor = protocolVersion.get("minor").asInteger();

            if (protocolVersionMajor != null && protocolVersionMinor != null) {
                // The version value is four bytes, major then minor, each a little-endian short.
                // For example, upv 1.0 becomes 01 00 00 00.
                authenticationResponse.write(FidoTag.create(FidoTag.CUSTOM_VERSION, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort(protocolVersionMajor.shortValue())
                        .putShort(protocolVersionMinor.shortValue()).array()).toBytes());
            }

            // Assertion (already a TLV structure)
            final String assertion = authenticationResponseDictionaryJsonWrapper.get("assertions").get(0).get("assertion").asString();
            if (assertion != null) {
                authenticationResponse.write(Util.decodeBase64UrlSafe(assertion));
            }
        } catch (final IOException e) {
            throw new FatalError("Failed to convert Authentication Response JSON to byte array", e);
        }

        return authenticationResponse.toByteArray();
    }

    /**
     * @throws FatalError if there is any error constructing the JSON policy.
     */
    private static JSONArray createPolicyUsingAaid(final String aaid) {
        try {
            return new JSONArray().put(
                    new JSONArray().put(
                            new JSONObject().put("aaid", new JSONArray().put(aaid))));
        } catch (final JSONException e) {
            throw new FatalError("can't createPolicyUsingAaid: " + aaid, e);
        }
    }

    /**
     * Generate Authentication Request JSON from a TLV byte array.
     *
     * @param fidoAuthenticationRequest TLV request containing version, challenge and policy data.
     * @param clientDataAaid            bytes appended to the challenge.
     * @param fidoCredentials           the first one supplies the {@code appId} for the Fido JSON.
     * @return FidoJsonResult
     * @throws FidoParsingError if there is an error parsing the TLV structure passed in.
     */
    static FidoJsonResult generateAuthenticationRequest(final byte[] fidoAuthenticationRequest,
                                                        final byte[] clientDataAaid,
                                                        final List<FidoCredential> fidoCredentials) throws FidoParsingError {
        if (fidoAuthenticationRequest.length == 0) {
            throw new FidoParsingError(FidoParsingError.Code.INVALID_DATA);
        }

        if (fidoCredentials.isEmpty()) {
            throw new FidoParsingError(FidoParsingError.Code.INVALID_REGISTRATION);
        }

        // This is set to true in one place only: the simple-policy branch when no credential
        // matches the flag.
        boolean useNokNokImplementation = false;

        final FidoCredential fidoCredential = fidoCredentials.get(0); // TODO: Handle multiple authenticators
        final TlvNode<FidoTag> authenticationRequest = FidoTag.parse(fidoAuthenticationRequest);
        if (authenticationRequest == null) {
            throw new FidoParsingError(FidoParsingError.Code.INVALID_DATA);
        }

        final JSONObject authenticationRequestDictionary = new JSONObject();

        try {
            // Version
            final TlvNode<FidoTag> version = authenticationRequest.findChild(FidoTag.CUSTOM_VERSION);
            // Major and minor are read as shorts at byte offsets 0 and 2 of the version value. If
            // either read fails, the result is INVALID_VERSION.
            final Short protocolVersionMajor = version.getShort(0);
            final Short protocolVersionMinor = version.getShort(2);

            if (protocolVersionMajor == null || protocolVersionMinor == null) {
                throw new FidoParsingError(FidoParsingError.Code.INVALID_VERSION);
            }

            final JSONObject protocolVersionJson = new JSONObject();
            protocolVersionJson.put("major", protocolVersionMajor);
            protocolVersionJson.put("minor", protocolVersionMinor);

            // Header
            final JSONObject header = new JSONObject();
            header.put("upv", protocolVersionJson);
            header.put("op", "Auth");
            header.put("appID", fidoCredential.getAppId());

            authenticationRequestDictionary.put("header", header);

            // Challenge
            final byte[] fcChallenge = authenticationRequest.findChild(FidoTag.CUSTOM_CHALLENGE).getValueBytes();
            if (fcChallenge != null) {
                // The TLV challenge must be 8 to 64 bytes inclusive. For example, 7 bytes throws,
                // while 32 bytes are accepted, have clientDataAaid appended, and are
                // base64url-encoded. Without a challenge TLV, no "challenge" key is written.
                if (fcChallenge.length < 8 || fcChallenge.length > 64) {
                    throw new FidoParsingError(FidoParsingError.Code.INVALID_CHALLENGE);
                }
                final byte[] challenge = ArrayUtils.concat(fcChallenge, clientDataAaid);
                authenticationRequestDictionary.put("challenge", Util.encodeBase64UrlSafe(challenge));
            }

            // Policy
            final TlvNode<FidoTag> simplePolicy = authenticationRequest.findChild(FidoTag.CUSTOM_SIMPLE_POLICY);
            final TlvNode<FidoTag> simplePolicyWithAaid = authenticationRequest.findChild(FidoTag.CUSTOM_SIMPLE_POLICY_WITH_AAID);

            // When both policy TLVs are present, the simple policy wins. Its value must be exactly
            // 6 bytes, with an int readable at offset 0.
            if (!simplePolicy.isEmpty()) { // Simple policy / Authenticator Flags
                final Integer authenticatorFlags = simplePolicy.getInt(0);
                if (simplePolicy.getLength() != 6 || authenticatorFlags == null) {
                    throw new FidoParsingError(FidoParsingError.Code.INVALID_POLICY);
                }

                final boolean authenticatorPresent = (authenticatorFlags & 0x0200) != 0; // Bit 9 of the authenticator flags

                final List<String> aaids = new ArrayList<>();
                for (final FidoCredential fc : fidoCredentials) {
                    final String aaid = new String(fc.getAaid());
                    final boolean isNoKnokAuthenticator = "0041#A003".equals(aaid) || SILENT_NOKNOK.equals(aaid);
                    // When the present bit is set, only "0041#A003" and SILENT_NOKNOK credentials
                    // are kept; when it is clear, only the others are. For example, flags 0x0200
                    // with credentials [A006, A003] keep only A003.
                    if (authenticatorPresent && isNoKnokAuthenticator || !authenticatorPresent && !isNoKnokAuthenticator) {
                        aaids.add(aaid);
                    }
                }

                // Only the first matching AAID goes into the policy. With no match, the policy
                // falls back to "0041#A003" and the result is flagged for NokNokFidoWrapper.
                if (aaids.size() > 0) {
                    authenticationRequestDictionary.put("policy", new JSONObject().put("accepted", createPolicyUsingAaid(aaids.get(0))));
                } else {
                    authenticationRequestDictionary.put("policy", new JSONObject().put("accepted", createPolicyUsingAaid("0041#A003")));
                    useNokNokImplementation = true; // default to A003
                }

            } else if (!simplePolicyWithAaid.isEmpty()) { // Simple policy with AAID
                // In this branch, an AAID value of the wrong length is logged and no "policy" key
                // is written. The same happens when neither policy TLV is present.
                final byte[] aaidBytes = simplePolicyWithAaid.getValueBytes();
                if (aaidBytes != null) {
                    final String aaid = strippedAaidHexBytesToAaidString(aaidBytes);
                    if (aaid != null) {
                        authenticationRequestDictionary.put("policy", new JSONObject().put("accepted", createPolicyUsingAaid(aaid)));
                    } else {
                        LOG.error("Unable to parse AAID");
                    }
                }
            }

            // The single dictionary is wrapped in brackets, so the output is a one-element JSON
            // array string like the input authenticate takes.
            final String authenticationRequestJson = "[" + authenticationRequestDictionary.toString() + "]";

            return new FidoJsonResult(authenticationRequestJson, useNokNokImplementation);
        } catch (final JSONException e) {
            throw new FatalError("Failed to convert Authentication Request byte array to JSON", e);
        }
    }

    /**
     * Returns the authentication response without fcParams if they match the expected value, otherwise an empty string.
     */
    private static String parseAuthenticationResponseForFcParamsOptimisation(final Context context, final String authenticationResponseJson, final String challenge, final String appId) {
        try {
            // The expected fcParams JSON is built by hand so that the field order is fixed.
            final String expectedFcParams = Util.encodeBase64UrlSafe(
                    ("{\"appID\":\"" + appId + "\",\"challenge\":\"" + challenge + "\",\"channelBinding\":{},\"facetID\":\"" + Util.getApplicationFacetId(context) + "\"}").getBytes());
            final JSONWrapper rootAuthenticationResponse = new JSONWrapper(authenticationResponseJson);
            final String actualFcParams = rootAuthenticationResponse.get(0).get("fcParams").asString();

            if (actualFcParams == null) {
                return "";
            }
            if (actualFcParams.contentEquals(expectedFcParams)) {
                final Object assertions = rootAuthenticationResponse.get(0).get("assertions").get();
                final Object header = rootAuthenticationResponse.get(0).get("header").get();

                return new JSONArray().put(new JSONObject()
                        .put("assertions", assertions)
                        .put("header", header))
                        .toString();
            }
            LOG.info("Full fcParams send due to no match.\nExpected: " + expectedFcParams + "\nActual: " + actualFcParams);
        } catch (final Exception e) {
            throw new FatalError("parseAuthenticationResponseForFcParamsOptimisation()");
        }
        return "";
    }
}
