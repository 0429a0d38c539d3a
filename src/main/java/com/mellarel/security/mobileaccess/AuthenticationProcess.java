/*
 * Runs one authentication between the phone and a reader over a GenericConnection, as a
 * StateMachine whose transition handlers do all the work. authenticate() stores the caller's
 * subscriber and fires ConnectionReceived. Each later step is started by a handler that subscribes
 * to connection data, the unlock source or the FIDO service and then triggers the next event from
 * its callback. The handlers share three SerialSubscriptions, the pending result subscriber and a
 * second-factor flag. Every path, whether success, failure, timeout or unsubscribe, ends in the
 * Disconnect transition, which drops all subscriptions, closes the connection and signals the
 * stored subscriber at most once.
 */
package com.mellarel.security.mobileaccess;

import android.content.Context;

import rx.schedulers.Schedulers;

import rx.subscriptions.SerialSubscription;
import rx.subscriptions.Subscriptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.mellarel.security.libtlv.TlvNode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * The authentication process runs all the way from sending a credential to the reader to
 * handling FIDO communication and receiving the final result of the authentication process.
 * Authentication is done in the form of a state machine. The flow is as follows.
 * 1. Connection with the reader received
 * 2. Send credential file
 * 3. Wait for FIDO request
 * 3a. If custom wait to send reply, wait for trigger from elsewhere
 * 4. Process FIDO request, send ping simultaneously
 * 5. Get result and disconnect
 * After error or success the processor is in the Disconnected state.
 */
@SuppressWarnings("WeakerAccess")
class AuthenticationProcess {
    private static final Logger LOG = LoggerFactory.getLogger(AuthenticationProcess.class);

    // How long to wait for the reader's reply to the FIDO response over NFC.
    static final int NFC_RESPONSE_AFTER_FIDO_TIMEOUT_MILLISECONDS = 10000;
    // How long to wait for the reader's reply to the FIDO response over Bluetooth LE.
    static final int BLE_RESPONSE_AFTER_FIDO_TIMEOUT_MILLISECONDS = 5000;
    // How long to wait for the device to be unlocked before answering the FIDO challenge.
    private static final int WAITING_FOR_UNLOCK_TIMEOUT_MILLISECONDS = 10000;
    // How long to wait for the reader's FIDO request after sending the credential.
    private static final int WAITING_FOR_DATA_TIMEOUT_MILLISECONDS = 5000;

    /**
     * Passed to PingHelper.ping as its last two arguments, together with mPingAdjustment. They are
     * used only when the connect reason is AUTO.
     */
    private static final int PING_TIMEOUT = 3000;
    private static final int PING_MAX_THRESHOLD = 120;

    /**
     * States of the authentication state machine
     */
    public enum State {
        /**
         * Entered from Disconnected on ConnectionReceived. The credential has been sent, and the
         * first reader packet is awaited for at most WAITING_FOR_DATA_TIMEOUT_MILLISECONDS.
         */
        WaitingForFidoResponse,
        /**
         * Reached only when an unlock source was set through enablePauseBeforeFidoAuth before the
         * reader's FIDO request arrived.
         */
        WaitingForUnlockBeforeChallengeResponse,
        /**
         * The FIDO service is building the signed response, with pings running alongside for AUTO
         * connections.
         */
        WaitingForChallengeResponse,
        /**
         * The FIDO response has been sent, and the reader's access decision or override response
         * is awaited.
         */
        WaitingForAuthenticationResult,
        /**
         * Both the initial and the terminal state. Disconnect is accepted from every state
         * including this one, so its cleanup handler can run more than once.
         */
        Disconnected
    }

    /**
     * Each event carries a parameter. FidoChallengeReceived and FidoChallengeReceivedWaitForUnlock
     * carry a CredentialAndResponse, FidoChallengeResponseReceived carries the JSON String, and
     * Disconnect carries a Result.Ok, a Result.Fail or nothing.
     */
    public enum Event {
        ConnectionReceived,
        FidoChallengeReceived,
        FidoChallengeReceivedWaitForUnlock,
        FidoChallengeResponseReceived,
        Disconnect
    }

    /* Internal state for this class */
    private final StateMachine<State, Event> mStateMachine;
    // Subscription that is used for every state where the phone needs to wait for the reader
    // to send data to the phone.
    private final SerialSubscription mReusableDisposable = new SerialSubscription();
    /**
     * Watches connection state changes from the first state until Disconnected. Calling set() on a
     * SerialSubscription unsubscribes whatever it held before.
     */
    private final SerialSubscription mDisconnectSubscription = new SerialSubscription();
    /**
     * Holds the wait for the unlock source, so that Disconnect can cancel a pending unlock wait.
     */
    private final SerialSubscription mDeviceUnlockedSubscription = new SerialSubscription();
    // The subscriber waiting for the final result of the authentication
    private Subscriber<? super AuthenticationResult> mAuthenticationResultSubscriber;
    /**
     * Null means the FIDO challenge is answered at once. The field is read only when the reader's
     * request arrives, so it decides the route for that request.
     */
    private Observable<Void> mDeviceUnlockedSource;

    private final GenericConnection mConnection;
    private final FidoService mFidoService;
    private final Reader mReader;
    /**
     * Applied only to the wait for the reader's reply after the FIDO response is sent. The
     * first-packet and unlock waits use the fixed constants instead.
     */
    private final int mReceiveReplyAfterFidoAuthenticationTimeoutMilliseconds;
    private final int mPingAdjustment;
    /**
     * Reset at the start of each run and set from the generated authentication request. When true,
     * an Ok result at disconnect is turned into FidoSecondFactorRequiredError.
     */
    private boolean mIsMissingRequiredSecondFactor;

    /**
     * Only registers transitions, so no data is sent or received until authenticate() is
     * subscribed. The context is captured solely to resolve the application facet id in the first
     * handler.
     */
    AuthenticationProcess(
            final Context context,
            final GenericConnection connection,
            final FidoService fidoService,
            Reader reader,
            int receiveReplyAfterFidoAuthenticationTimeoutMilliseconds,
            final int pingAdjustment) {
        // Starting in Disconnected is what lets the ConnectionReceived transition, whose only
        // source state is Disconnected, begin a run.
        State initialState = State.Disconnected;
        mStateMachine = new StateMachine<>(initialState);

        mConnection = connection;
        mFidoService = fidoService;
        mReader = reader;
        mReceiveReplyAfterFidoAuthenticationTimeoutMilliseconds = receiveReplyAfterFidoAuthenticationTimeoutMilliseconds;
        mPingAdjustment = pingAdjustment;

        // These stopwatches only feed timing log lines. The first covers the time from sending the
        // credential to receiving the FIDO request, and the second covers the time from sending
        // the FIDO response to receiving the final result.
        final StopWatch credentialAndFidoChallengeWatch = new StopWatch(false);
        final StopWatch responseAndAuthenticationResultWatch = new StopWatch(false);

        // Waiting for fido challenge response then sends fido next request
        mStateMachine.transitionTo(State.WaitingForFidoResponse).from(initialState)
                .withEvent(Event.ConnectionReceived)
                .handler(new StateMachine.TransitionAction<State>() {
                    // Runs on ConnectionReceived. It chooses the credential for the advertised
                    // facility, arms the listeners for the reader's reply and disconnect, and then
                    // sends the credential followed by the facet id.
                    @Override
                    public void call(Object param, State to) {
                        LOG.debug("WaitingForFidoResponse");
                        // Cleared so that a flag left over from an earlier run on this instance
                        // cannot turn this run's success into a second-factor error.
                        mIsMissingRequiredSecondFactor = false;

                        AssociatedConnectionData connectionData = connection.getAssociatedConnectionData();
                        BluetoothAdvertisement.BluetoothReaderParameters params = connectionData.getManufacturerSpecificData();
                        ReaderAction connectAction = connectionData.getConnectAction();

                        final int facilityId = params.getFacilityId();
                        // If no credential matches the facility, the run fails with
                        // CouldNotFindUserId before any listener is attached or any byte is sent.
                        final byte[] credentialId = mFidoService.findCredentialToUse(facilityId);
                        if (credentialId == null) {
                            LOG.warn("fidoService.findCredentialToUse for facility id {} returned no results", facilityId);
                            mStateMachine.trigger(Event.Disconnect, new Result.Fail(new AuthenticationException.CouldNotFindUserId()));
                            return;
                        }

                        // Start receiving data from the reader
                        // Will be disposed when state exited.
                        //@formatter:off
                        mReusableDisposable.set(connection.data()
                                .timeout(WAITING_FOR_DATA_TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS, Clock.wrap(Schedulers.computation()))
                                .observeOn(Clock.wrap(AndroidSchedulers.mainThread()))
                                .subscribe(new NextErrorSubscriber<byte[]>() {
                            // Only the first packet is handled. Replacing the subscription with an
                            // empty one on the next line cancels both the timeout and any later
                            // deliveries to this subscriber.
                            @Override
                            public void onNext(byte[] data) {
                                mReusableDisposable.set(Subscriptions.empty());
                                final TlvNode<FidoTag> fidoResponse = FidoTag.parse(data);
                                // Fails the run when the bytes do not parse as a TLV node or carry
                                // a tag that FidoTag does not know.
                                if (fidoResponse == null || fidoResponse.getTag() == null) {
                                    LOG.error("Error parsing TLV data or unknown tag");
                                    mStateMachine.trigger(Event.Disconnect, new Result.Fail(new AuthenticationException.InvalidResponseReceived("Buffer of incorrect size")));
                                    return;
                                }

                                // An authentication request continues the FIDO exchange. An access
                                // decision at this stage ends the run directly with that decision
                                // and skips the FIDO exchange. Any other tag fails the run.
                                switch (fidoResponse.getTag()) {
                                    case CUSTOM_FIDO_AUTH_REQUEST:
                                        if (fidoResponse.getChildren() == null) {
                                            mStateMachine.trigger(Event.Disconnect, new Result.Fail(new AuthenticationException.InvalidResponseReceived("Expected FIDO response")));
                                            return;
                                        }
                                        // Chooses whether to pause for the unlock source or answer
                                        // at once. Both events carry the same
                                        // CredentialAndResponse.
                                        if (mDeviceUnlockedSource != null) {
                                            mStateMachine.trigger(Event.FidoChallengeReceivedWaitForUnlock, new CredentialAndResponse(credentialId, fidoResponse));
                                        } else {
                                            mStateMachine.trigger(Event.FidoChallengeReceived, new CredentialAndResponse(credentialId, fidoResponse));
                                        }
                                        return;
                                    case CUSTOM_ACCESS_DECISION:
                                    case CUSTOM_MOBILE_READER_ACCESS_DECISION:
                                        mStateMachine.trigger(Event.Disconnect, getAccessDecisionResult(fidoResponse));
                                        return;
                                    default:
                                        mStateMachine.trigger(Event.Disconnect, new Result.Fail(new AuthenticationException.InvalidResponseReceived("Expected FIDO response")));
                                        break;
                                }
                            }

                            // Receives the timeout after WAITING_FOR_DATA_TIMEOUT_MILLISECONDS, as
                            // well as any error from the data stream.
                            @Override
                            public void onError(Throwable t) {
                                mStateMachine.trigger(Event.Disconnect, new Result.Fail(new AuthenticationException.ErrorAfterSendingUserId(t)));
                            }
                        }));

                        // A Disconnecting state at any time before Disconnected fails the run.
                        // This subscription is released only by the Disconnect handler.
                        mDisconnectSubscription.set(connection.getStateChanges()
                                .observeOn(Clock.wrap(AndroidSchedulers.mainThread()))
                                .subscribe(new Action1<GenericConnection.State>() {
                                    @Override
                                    public void call(GenericConnection.State value) {
                                        if (value == GenericConnection.State.Disconnecting) {
                                            mStateMachine.trigger(Event.Disconnect, new Result.Fail(new AuthenticationException.ErrorAfterSendingUserId(new IllegalStateException("Connection disconnected"))));
                                        }
                                    }
                                }));
                        //@formatter:on

                        credentialAndFidoChallengeWatch.start();
                        // The connect action turns the credential id into the bytes of the first
                        // command. The facet id is sent next, wrapped in a
                        // CUSTOM_FIDO_FACET_ID_NO_NEWLINE TLV.
                        connection.send(connectAction.resolveCommandBytes(credentialId));
                        // String.getBytes() with no argument encodes in the platform default
                        // charset.
                        final byte[] facetIdBytes = Util.getApplicationFacetId(context).getBytes();
                        connection.send(FidoTag.create(FidoTag.CUSTOM_FIDO_FACET_ID_NO_NEWLINE, facetIdBytes).toBytes());
                    }
                });

        mStateMachine.transitionTo(State.WaitingForUnlockBeforeChallengeResponse)
                .from(State.WaitingForFidoResponse)
                .withEvent(Event.FidoChallengeReceivedWaitForUnlock)
                .handler(new StateMachine.TransitionAction<State>() {
                    // Subscribes to the unlock source and forwards the stored challenge once the
                    // device reports that it is unlocked.
                    @Override
                    public void call(final Object param, State to) {
                        // The transition is chosen only when the source is non-null, so this check
                        // catches a source cleared between the event and this handler.
                        if (mDeviceUnlockedSource == null) {
                            throw new FatalError("Entered state WaitingForUnlockBeforeChallengeResponse without an unlockSource!");
                        }
                        // The timeout runs on the main-thread scheduler. If the source does not
                        // emit within WAITING_FOR_UNLOCK_TIMEOUT_MILLISECONDS, onError fails the
                        // run with ErrorWaitingForDeviceUnlock.
                        mDeviceUnlockedSubscription.set(mDeviceUnlockedSource
                                .timeout(WAITING_FOR_UNLOCK_TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS, Clock.wrap(AndroidSchedulers.mainThread()))
                                .subscribe(new Subscriber<Void>() {
                                    @Override
                                    public void onCompleted() {
                                        //not needed
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        mStateMachine.trigger(Event.Disconnect, new Result.Fail(new AuthenticationException.ErrorWaitingForDeviceUnlock(t)));
                                    }

                                    @Override
                                    public void onNext(Void ignored) {
                                        // The subscription is dropped before triggering, so only
                                        // the first unlock emission advances the machine.
                                        mDeviceUnlockedSubscription.set(Subscriptions.empty());
                                        // Passes on the unchanged CredentialAndResponse, which the
                                        // WaitingForChallengeResponse handler requires.
                                        mStateMachine.trigger(Event.FidoChallengeReceived, param);
                                    }
                                }));
                    }
                });

        mStateMachine.transitionTo(State.WaitingForChallengeResponse)
                .from(State.WaitingForFidoResponse, State.WaitingForUnlockBeforeChallengeResponse)
                .withEvent(Event.FidoChallengeReceived)
                .handler(new StateMachine.TransitionAction<State>() {
                    // Turns the reader's request into a FIDO authentication request and runs it
                    // through the FIDO service. The result is then forwarded as
                    // FidoChallengeResponseReceived.
                    @Override
                    public void call(Object param, State to) {
                        LOG.debug("WaitingForChallenge");
                        // A wrong parameter type is a programming error, so it throws instead of
                        // disconnecting.
                        if (!(param instanceof CredentialAndResponse)) {
                            throw new FatalError("Incorrect data passed to the WaitingForChallengeResponse State");
                        }
                        final CredentialAndResponse credentialAndResponse = (CredentialAndResponse) param;
                        final byte[] credentialId = credentialAndResponse.credentialId;
                        final TlvNode<FidoTag> fidoResponse = credentialAndResponse.response;

                        LOG.info("Sent credential and received FIDO challenge in: {} ms",
                                credentialAndFidoChallengeWatch.finish());

                        AssociatedConnectionData connectionData = connection.getAssociatedConnectionData();
                        BluetoothAdvertisement.BluetoothReaderParameters params = connectionData.getManufacturerSpecificData();
                        final int facilityCode = params.getFacilityId();

                        // The connect action decides which bytes, derived from the credential id,
                        // are bound into the request as the channel or user id.
                        final byte[] channelIdOrUserId = connectionData.getConnectAction().resolveChallengeBytes(credentialId);
                        final List<FidoCredential> credentials = fidoService.getCredentials(credentialId);
                        try {
                            // A FidoParsingError thrown here is caught below and ends the run with
                            // InvalidFidoResponse.
                            final FidoJsonResult fidoJsonResult = DefaultFidoService.generateAuthenticationRequest(fidoResponse.toBytes(), channelIdOrUserId, credentials);
                            // Only recorded here. It takes effect in the Disconnected handler,
                            // where it replaces a successful result.
                            mIsMissingRequiredSecondFactor = fidoJsonResult.isMissingRequiredSecondFactor();
                            //@formatter:off
                            final Observable<Long> pingSource;

                            // Only AUTO connections ping. Otherwise a single 0 stands in for the
                            // ping, because combineLatest emits nothing until both sources have
                            // emitted at least once.
                            if (connectionData.getConnectReason() == ConnectReason.AUTO)
                                pingSource = PingHelper.ping(connection, Clock.wrap(AndroidSchedulers.mainThread()),
                                        new Random(), mPingAdjustment, PING_MAX_THRESHOLD, PING_TIMEOUT);
                            else
                                pingSource = Observable.just(0L);

                            // Combine the ping with the FIDO authentication, keeping only the FIDO response
                            mReusableDisposable.set(Observable.combineLatest(pingSource,
                                            mFidoService.authenticateForReader(fidoJsonResult.getJsonString(), facilityCode, mReader),
                                            new Func2<Long, String, String>() {
                                                // For example, if the ping emits 42 and the FIDO
                                                // service then emits a JSON string, the combined
                                                // stream emits that string and drops the 42.
                                                @Override
                                                public String call(Long pingResult, String fidoResponse) {
                                                    // Ignore the ping result and pass along the response
                                                    return fidoResponse;
                                                }
                                            })
                                    .observeOn(Clock.wrap(AndroidSchedulers.mainThread()))
                                    .subscribe(new NextErrorSubscriber<String>() {
                                        @Override
                                        public void onNext(String response) {
                                            // The callback is expected on the main thread after
                                            // observeOn.
                                            Util.verifyMainThread();
                                            // Unsubscribing the combined stream also stops the
                                            // ping. Without this, a later ping emission would
                                            // re-emit the same response and trigger the event a
                                            // second time.
                                            mReusableDisposable.set(Subscriptions.empty());
                                            mStateMachine.trigger(Event.FidoChallengeResponseReceived, response);
                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            // Fails the run on an error from either the ping or
                                            // the FIDO service.
                                            mStateMachine.trigger(Event.Disconnect, new Result.Fail(new AuthenticationException.InvalidFidoResponse(t)));
                                        }
                                    }));
                            //@formatter:on
                        } catch (FidoParsingError e) {
                            mStateMachine.trigger(Event.Disconnect, new Result.Fail(new AuthenticationException.InvalidFidoResponse(e)));
                        }
                    }
                });

        mStateMachine.transitionTo(State.WaitingForAuthenticationResult)
                .from(State.WaitingForChallengeResponse)
                .withEvent(Event.FidoChallengeResponseReceived)
                .handler(new StateMachine.TransitionAction<State>() {
                    // Arms the listener for the reader's final reply and then sends the FIDO
                    // response as a CUSTOM_FIDO_AUTH_RESPONSE TLV.
                    @Override
                    public void call(Object fidoChallengeResponse, State to) {
                        LOG.debug("WaitingForAccessDecision");
                        // The event must carry the JSON String produced by the FIDO service.
                        if (!(fidoChallengeResponse instanceof String)) {
                            throw new FatalError("Incorrect data passed to the WaitingForAccessDecision State");
                        }
                        // Attached before the send below. This wait uses the configured timeout
                        // rather than a fixed constant.
                        mReusableDisposable.set(connection.data()
                                .timeout(mReceiveReplyAfterFidoAuthenticationTimeoutMilliseconds, TimeUnit.MILLISECONDS, Clock.wrap(AndroidSchedulers.mainThread()))
                                .subscribe(new Subscriber<byte[]>() {
                                    @Override
                                    public void onCompleted() {
                                        //not needed
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        mStateMachine.trigger(Event.Disconnect, new Result.Fail(new AuthenticationException.ErrorWaitingForAccessDecision(t)));
                                    }

                                    @Override
                                    public void onNext(byte[] fidoResponse) {
                                        // Only the first reply is handled, and the timeout is
                                        // cancelled with it.
                                        mReusableDisposable.set(Subscriptions.empty());
                                        TlvNode<FidoTag> fidoTlvNode = FidoTag.parse(fidoResponse);
                                        // This checks only for a parse failure. A missing or
                                        // unknown tag is handled inside getResult.
                                        if (fidoTlvNode == null) {
                                            LOG.error("Error parsing TLV data");
                                            mStateMachine.trigger(Event.Disconnect, new Result.Fail(new AuthenticationException.InvalidResponseReceived("Buffer of incorrect size")));
                                            return;
                                        }

                                        // Every parsed reply ends the run. getResult decides
                                        // whether it ends as Ok or Fail.
                                        mStateMachine.trigger(Event.Disconnect, getResult(fidoTlvNode));
                                    }
                                }));
                        // Started only on this path, so the Disconnected handler logs this timing
                        // only for runs that reached this state.
                        responseAndAuthenticationResultWatch.start();
                        try {
                            // Any failure in conversion, in the empty-array assertion or in
                            // sending disconnects with InvalidFidoResponse. That disconnect also
                            // disposes the reply listener armed above.
                            final byte[] responseJsonBytes = DefaultFidoService.authenticationResponseJsonToByteArray((String) fidoChallengeResponse);
                            Util.Assert(responseJsonBytes.length != 0, "Invalid JSON Authentication Response byte array");
                            final TlvNode<FidoTag> returnedFidoResponse = FidoTag.create(FidoTag.CUSTOM_FIDO_AUTH_RESPONSE, responseJsonBytes);
                            connection.send(returnedFidoResponse.toBytes());
                        } catch (Exception e) {
                            mStateMachine.trigger(Event.Disconnect, new Result.Fail(new AuthenticationException.InvalidFidoResponse(e)));
                        }
                    }
                });

        mStateMachine.transitionTo(State.Disconnected)
                .from(
                        State.WaitingForFidoResponse,
                        State.WaitingForUnlockBeforeChallengeResponse,
                        State.WaitingForChallengeResponse,
                        State.WaitingForAuthenticationResult,
                        State.Disconnected
                )
                .withEvent(Event.Disconnect)
                .handler(new StateMachine.TransitionAction<State>() {
                    // The single exit for every run. It releases all three subscriptions, closes
                    // the connection and reports the result carried by the event.
                    @Override
                    public void call(Object transitionParam, State to) {
                        LOG.debug("Entering Disconnected State");
                        // Clearing all three subscriptions here means that no stray timeout or
                        // late data can trigger events after the run has ended.
                        mDisconnectSubscription.set(Subscriptions.empty());
                        mReusableDisposable.set(Subscriptions.empty());
                        mDeviceUnlockedSubscription.set(Subscriptions.empty());
                        // Called on every Disconnect, including a repeated Disconnect while
                        // already Disconnected.
                        connection.close();
                        // Any other parameter, including none from cleanup, leaves the subscriber
                        // unsignalled.
                        if (transitionParam instanceof Result.Ok) {
                            Result.Ok result = (Result.Ok) transitionParam;
                            LOG.debug("Disconnected with success result");
                            // Not running when the run ended on an access decision in the first
                            // state, because this stopwatch starts only after the FIDO response is
                            // sent.
                            if (responseAndAuthenticationResultWatch.isRunning()) {
                                LOG.info("Sent FIDO response and received authentication result in: {} ms",
                                        responseAndAuthenticationResultWatch.finish());
                            }
                            // When the generated request reported a missing second factor, even an
                            // Ok decision reaches the caller as an error.
                            if (mIsMissingRequiredSecondFactor) {
                                AuthenticationProcess.this.signalErrorResultToSubscriber(new FidoSecondFactorRequiredError());
                            } else {
                                AuthenticationProcess.this.signalAuthenticationResultToSubscriber(result.authenticationResult);
                            }
                        } else if (transitionParam instanceof Result.Fail) {
                            Result.Fail result = (Result.Fail) transitionParam;
                            AuthenticationProcess.this.signalErrorResultToSubscriber(result.authenticationError);
                        }
                    }
                });
    }

    /**
     * Decodes a 1- or 2-byte access decision. Byte 0 is the decision, and byte 1, if present, is
     * the access mode. For example, {d} uses AccessMode.ACCESS's value as the mode, while {d, 2}
     * uses mode 2. A null value or any other length gives a Fail.
     */
    private Result getAccessDecisionResult(TlvNode<FidoTag> node) {
        byte[] value = node.getValueBytes();
        if (value == null) {
            return new Result.Fail(new AuthenticationException.InvalidResponseReceived("No response body on final FIDO response"));
        } else if (value.length != 1 && value.length != 2) {
            return new Result.Fail(new AuthenticationException.InvalidAccessDecision(Util.byteArrayToHexString(value)));
        }

        // A byte widens to int with its sign kept, so a second byte of 0xFF yields mode -1.
        int accessMode = value.length == 2 ? value[1] : AccessMode.ACCESS.getValue();

        // Returns null when the decision and mode do not form a known result. In that case the
        // whole node, as hex, goes into the error.
        AccessResult accessResult = AccessResult.parse(value[0], accessMode);
        if (accessResult != null) {
            LOG.debug(accessResult.getAccessDecision().toString());
            return new Result.Ok(new AuthenticationResult.AccessDecision(accessResult));
        } else {
            LOG.debug("Unknown access decision returned with value: {}", value[0]);
            return new Result.Fail(new AuthenticationException.InvalidResponseReceived(Util.byteArrayToHexString(node.toBytes())));
        }
    }

    /**
     * Maps the reader's final reply to a Result. Access decisions are decoded as in the first
     * state, override responses become Override or Enumerate, and anything else fails.
     */
    private Result getResult(TlvNode<FidoTag> node) {
        // An empty node or an unknown tag fails the run, as a reply without a body.
        if (node.isEmpty() || node.getTag() == null) {
            // Not allowed to be no child node
            return new Result.Fail(new AuthenticationException.InvalidResponseReceived("No response body on final FIDO response"));
        }

        switch (node.getTag()) {
            case CUSTOM_ACCESS_DECISION:
            case CUSTOM_MOBILE_READER_ACCESS_DECISION:
                return getAccessDecisionResult(node);

            // Success requires the first byte of the CUSTOM_OVERRIDE_SUCCEEDED child to equal 1.
            // For example, {1} gives true, while {0}, {2} or an empty value gives false.
            case CUSTOM_OVERRIDE_RESPONSE:
                boolean result = false;
                final TlvNode<FidoTag> successNode = node.findChild(FidoTag.CUSTOM_OVERRIDE_SUCCEEDED);
                final byte[] successNodeValue = successNode.getValueBytes();
                if (successNodeValue != null && successNodeValue.length > 0) {
                    result = successNodeValue[0] == 1;
                }

                List<ReaderAction> actionList = null;
                AssociatedConnectionData connectionData = mConnection.getAssociatedConnectionData();
                ReaderAction connectAction = connectionData.getConnectAction();
                // Only an ENUMERATE connect action with child nodes produces Enumerate. It
                // collects each CUSTOM_OVERRIDE_DETAIL child that ReaderAction.create accepts, so
                // the list can be empty. Any other connect action gives Override.
                if (connectAction.getType() == ReaderActionType.ENUMERATE && node.getChildren() != null) {
                    actionList = new ArrayList<>();
                    for (final TlvNode<FidoTag> childNode : node.getChildren()) {
                        if (FidoTag.CUSTOM_OVERRIDE_DETAIL.equals(childNode.getTag())) {
                            ReaderAction readerAction = ReaderAction.create(childNode);
                            if (readerAction != null) {
                                actionList.add(readerAction);
                            }
                        }
                    }
                }

                if (actionList != null) {
                    return new Result.Ok(new AuthenticationResult.Enumerate(result, actionList));
                } else {
                    return new Result.Ok(new AuthenticationResult.Override(result));
                }
            default:
                // Returned an unrecognized data type
                return new Result.Fail(new AuthenticationException.InvalidResponseReceived(Util.byteArrayToHexString(node.toBytes())));
        }
    }

    /**
     * Bundles the chosen credential id with the parsed reader request, so that both travel as one
     * event parameter through the optional unlock wait.
     */
    private static class CredentialAndResponse {
        final byte[] credentialId;
        final TlvNode<FidoTag> response;

        CredentialAndResponse(byte[] credentialId, TlvNode<FidoTag> response) {
            this.credentialId = credentialId;
            this.response = response;
        }
    }

    /**
     * The field is cleared before the callbacks run, so each subscriber receives at most one
     * terminal signal. The cleanup action, or a later Disconnect, then finds null and does
     * nothing.
     */
    private void signalAuthenticationResultToSubscriber(final AuthenticationResult result) {
        if (mAuthenticationResultSubscriber != null) {
            final Subscriber<? super AuthenticationResult> subscriber = mAuthenticationResultSubscriber;
            mAuthenticationResultSubscriber = null;
            subscriber.onNext(result);
            subscriber.onCompleted();
        }
    }

    /**
     * Uses the same clear-first pattern as the success path. onError alone ends the stream.
     */
    private void signalErrorResultToSubscriber(final Throwable throwable) {
        if (mAuthenticationResultSubscriber != null) {
            final Subscriber<? super AuthenticationResult> subscriber = mAuthenticationResultSubscriber;
            mAuthenticationResultSubscriber = null;
            subscriber.onError(throwable);
        }
    }

    // Starts the authentication process when subscribed.
    // Emits a single result followed by completion, or an error.
    // Unsubscribing before the end disconnects.
    public Observable<AuthenticationResult> authenticate() {
        // Each subscription overwrites the stored subscriber, so only the latest subscriber
        // receives the result.
        return Observable.unsafeCreate(new Observable.OnSubscribe<AuthenticationResult>() {
            @Override
            public void call(Subscriber<? super AuthenticationResult> subscriber) {
                mAuthenticationResultSubscriber = subscriber;
                // Starts a run only from Disconnected. A subscription that arrives mid-run just
                // takes over as the receiver of that run's result.
                if (mStateMachine.getCurrentState() == State.Disconnected) {
                    mStateMachine.trigger(Event.ConnectionReceived);
                }
                // Runs on unsubscribe. The subscriber is dropped first, and Disconnect is sent
                // without a parameter, so the Disconnected handler tears everything down but
                // signals no one.
                final Action0 cleanup = new Action0() {
                    @Override
                    public void call() {
                        mAuthenticationResultSubscriber = null;
                        if (mStateMachine.getCurrentState() != State.Disconnected) {
                            mStateMachine.trigger(Event.Disconnect);
                        }
                    }
                };
                // Ties the subscriber's unsubscription to the cleanup above, so cancelling the
                // returned Observable ends a run that is still active.
                subscriber.add(Subscriptions.create(cleanup));
            }
        });
    }

    // When set, the FIDO challenge is only answered after the given source emits
    void enablePauseBeforeFidoAuth(final Observable<Void> unlockSource) {
        // Nothing clears this value. Once set, every later run on this instance waits for the
        // source before answering the challenge.
        mDeviceUnlockedSource = unlockSource;
    }
}
