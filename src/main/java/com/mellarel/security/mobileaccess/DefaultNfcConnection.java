package com.mellarel.security.mobileaccess;

import android.content.Context;

import rx.subjects.PublishSubject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

import com.mellarel.security.libtlv.TlvNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * Handles the communication with an individual NFC reader. <br>
 * Fragments received from the reader are passed to enqueueFragment(), complete TLV packets are
 * published through data(), and outgoing data is queued by send() and taken out again through getResponse().
 */
class DefaultNfcConnection implements NfcConnection
{
    static final Logger LOG = LoggerFactory.getLogger(DefaultNfcConnection.class);

    // Configuration state
    private final Context mContext;
    final BackgroundBroadcastService mBroadcastService;
    final Environment mEnvironment;
    Subscription mAuthenticatorSubscription;
    private final StopWatch m_stopwatch = new StopWatch();

    // De/Fragmenters process the fragmented frames between NFC data transfer limits and the data applications consume.
    private final FidoU2fDefragmenter mDefragmenter = FidoU2fDefragmenter.create(250);
    private final FidoU2fFragmenter mFragmenter = new FidoU2fFragmenter(250);

    // Buffer of data to be sent to the NFC reader, taken out again by getResponse()
    final ArrayDeque<byte[]> mFragmentQueue = new ArrayDeque<>();

    // Everything below here is "state" for the connection.
    private final PublishSubject<NfcConnection.State> mStateChanges = PublishSubject.create();
    final PublishSubject<byte[]> mPublishData = PublishSubject.create();
    private NfcConnection.State mState = NfcConnection.State.Disconnected;
    byte[] mConnectionId;

    // The reader that started this connection
    DefaultReader mConnectingReader;
    private boolean mStartedReturnToReaderActivity;
    private Subscription mDeviceUnlockedReceiverSubscription;
    private boolean mIsSuspended;
    AssociatedConnectionData mAssociatedConnectionData;

    DefaultNfcConnection(
        final Context appContext,
        final ApplicationState appState,
        final BackgroundBroadcastService broadcastService,
        final FidoService fidoService,
        final Environment environment,
        final MobileCredentialService mobileCredentialService,
        final NotificationScheduler notificationScheduler)
    {
        // We can initialise everything but we do not start the connection until we receive bytes from the reader
        mContext = appContext;
        mEnvironment = environment;
        mBroadcastService = broadcastService;
        // setState() checks for the main thread, so this constructor must run on the main thread.
        setState(State.ConnectedDiscoveringFacility);

        mDefragmenter.subscribe(new Subscriber<byte[]>()
        {
            @Override
            public void onCompleted()
            {
                mPublishData.onCompleted();
            }

            @Override
            public void onError(final Throwable e)
            {
                mPublishData.onError(e);
            }

            @Override
            public void onNext(final byte[] data)
            {
                // We're on the main thread now
                Util.verifyMainThread();
                // Any unparseable packet drops the connection. close() only requests the
                // disconnect; Disconnecting follows once getResponse() finds the queue empty.
                final TlvNode tlv = FidoTag.parse(data);
                if(tlv == null || tlv.getTag() == null)
                {
                    LOG.info("Unparseable TLV or unknown tag");
                    close();
                    return;
                }

                if(tlv.getTag() == FidoTag.NFC_CONFIG_PACKET)
                {
                    // Any previous connection data is now out of date, and will be created by the new connection.
                    mAssociatedConnectionData = null;
                    setState(State.ConnectedDiscoveringFacility);
                    final byte[] facilityIDBytes = tlv.findChild(FidoTag.NFC_FACILITY_ID).getValueBytes();
                    // Exactly three bytes are needed to fill the low bytes of the int built below.
                    // Any other length drops the connection.
                    if(facilityIDBytes == null || facilityIDBytes.length != 3)
                    {
                        LOG.info("Unparseable NFC_FACILITY_ID or incorrect length");
                        close();
                        return;
                    }

                    // The 3-byte facility id is read as a little-endian int, with a zero byte
                    // added as the top byte. For example, bytes 01 02 03 give 0x00030201 = 197121.
                    // The top byte is always zero, so fid ranges from 0 to 16777215 and is never
                    // negative. The byte order is set before the absolute getInt(0), so it applies
                    // to the read.
                    final int fid = ByteBuffer.allocate(4).put(facilityIDBytes).put((byte)0).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
                    if(!mobileCredentialService.isCredentialRegisteredForFacilityId(fid))
                    {
                        LOG.info("NFC Ignoring reader with unknown facility id {}", fid);
                        close();
                        return;
                    }

                    // Extract the data
                    final byte[] doorNameBytes = tlv.findChild(FidoTag.NFC_DOOR_NAME).getValueBytes();
                    final byte[] connectionId = tlv.findChild(FidoTag.NFC_CONNECTION_ID).getValueBytes();
                    // A missing flag or any value other than 1 counts as single factor.
                    final boolean isTwoFactor = Byte.valueOf((byte)1).equals(tlv.findChild(FidoTag.NFC_SECOND_FACTOR).getByte(0));

                    // Validate the configuration
                    if(isTwoFactor && !mEnvironment.isScreenOn() && !mEnvironment.isDeviceLocked())
                    {
                        // A two-factor reader is refused only when the screen is off and the
                        // device is unlocked. A locked device, or a screen that is on, is let
                        // through.
                        LOG.debug("Don't allow NFC to connect to two factor mode readers if the device screen is off " +
                            "but not locked");
                        close();
                        return;
                    }
                    else if(doorNameBytes == null)
                    {
                        LOG.info("NFC Ignoring Invalid config packet");
                        close();
                        return;
                    }

                    // We do not need to start the connection here, this will be done when the authenticate() observable is subscribed

                    // We have a connection id
                    mConnectionId = connectionId;

                    // The raw name is null padded to fill the buffer of size 26.
                    int i = doorNameBytes.length - 1;
                    // Walk back over the trailing zero padding. For example, "Door A" followed by
                    // 20 zeros stops at i = 5, so 6 bytes are copied. An all-zero name leaves i =
                    // -1 and gives an empty door name.
                    while(i >= 0 && doorNameBytes[i] == 0)
                    {
                        i--;
                    }

                    // Copy the non-null bytes of the string into a new array & decode it.
                    final byte[] nonNull = new byte[Math.min(26, i + 1)];
                    // Math.min caps the copied name at 26 bytes even if the reader sent more.
                    System.arraycopy(doorNameBytes, 0, nonNull, 0, nonNull.length);
                    final String doorName = new String(nonNull, StandardCharsets.UTF_8);

                    // The connection id may be absent. In that case mConnectionId stays null,
                    // isSuspendable() returns false and resume() does nothing.
                    if(connectionId != null)
                    {
                        LOG.trace("NFC Config Packet: ConnectionId={}, DoorName={}, FacilityId={}, IsTwoFactor={}",
                            Util.byteArrayToHexString(connectionId), doorName, fid, isTwoFactor);
                    }

                    // Connect up a Reader to hold the device name/door name to show to users as "advertising"
                    mConnectingReader = DefaultReader.ForNfc(getDeviceId(), doorName, isTwoFactor);
                    final ConnectReason reason = ConnectReason.AUTO;
                    final AuthenticationRequest authRequest = new AuthenticationRequest(reason, ReaderAction.requestAccess);
                    mBroadcastService.broadcastReaderUpdate(mConnectingReader);
                    mBroadcastService.broadcastDeviceConnectionStateChanged(mConnectingReader, reason, ReaderConnectionState.CONNECTING, null);
                    mBroadcastService.broadcastDeviceConnectionStateChanged(mConnectingReader, reason, ReaderConnectionState.CONNECTED, null);

                    // Set up the connection data for this reader
                    mAssociatedConnectionData = new AssociatedConnectionData(
                            authRequest.getConnectReason(),
                            authRequest.getAction(),
                            new BluetoothAdvertisement
                                .BluetoothReaderParameters(fid));

                    // Drop any authentication still running for a previous config packet
                    if(mAuthenticatorSubscription != null)
                    {
                        // The queue is cleared before the old authentication is dropped, so no
                        // leftover fragments from it reach the reader ahead of the new
                        // acknowledgement.
                        mFragmentQueue.clear();
                        mAuthenticatorSubscription.unsubscribe();
                        mAuthenticatorSubscription = null;
                    }

                    // The state is set before the acknowledgement is queued. The empty array takes
                    // the front of the queue, so the reader receives one empty response before any
                    // fragments produced by the authentication.
                    setState(State.ConnectedAwaitingFidoResult);

                    // Acknowledge the config packet with an empty response
                    mFragmentQueue.add(new byte[0]);

                    final AuthenticationProcess authProcess = new AuthenticationProcess(
                        mContext,
                        DefaultNfcConnection.this,
                        fidoService,
                        mConnectingReader,
                        AuthenticationProcess.NFC_RESPONSE_AFTER_FIDO_TIMEOUT_MILLISECONDS,
                        0);
                    // The pause is set up only when the environment asks for a notification at
                    // packet time. The condition is checked again when the pause is subscribed,
                    // because the device may have been unlocked in between.
                    if (isTwoFactor && mEnvironment.needNotificationToLaunchForTwoFactor(ConnectionType.NFC))
                    {
                      authProcess.enablePauseBeforeFidoAuth(Observable.<Void>unsafeCreate(new Observable.OnSubscribe<Void>()
                      {
                        @Override
                        public void call(final Subscriber<? super Void> subscriber)
                        {
                          if (mEnvironment.needNotificationToLaunchForTwoFactor(ConnectionType.NFC))
                          {
                            notificationScheduler.scheduleUnlockNotification(
                                mConnectingReader,
                                new Runnable1<Boolean>()
                                {
                                  @Override
                                  public void call(final Boolean unlocked)
                                  {
                                    // A false result turns into UnlockRequired. That reaches
                                    // onError below, which broadcasts DISCONNECTED and queues the
                                    // drop command.
                                    if (!unlocked)
                                    {
                                      subscriber.onError(new ReaderConnectionError.UnlockRequired());
                                    }
                                    else
                                    {
                                      subscriber.onNext(null);
                                      subscriber.onCompleted();
                                    }
                                  }
                                });
                            }
                            else
                            {
                              subscriber.onNext(null);
                              subscriber.onCompleted();
                            }
                          }
                        }));
                      }
                      else
                      {
                        // INITIALISING is broadcast here only when there is no unlock pause.
                        mBroadcastService.broadcastDeviceConnectionStateChanged(
                          mConnectingReader,
                          reason,
                          ReaderConnectionState.INITIALISING,
                          null);
                      }

                    mAuthenticatorSubscription = authProcess
                            .authenticate()
                            .doAfterTerminate(new Action0()
                            {
                                @Override
                                public void call()
                                {
                                }
                            }).subscribe(new NextErrorSubscriber<AuthenticationResult>()
                            {
                                @Override
                                public void onError(final Throwable e)
                                {
                                    mBroadcastService.broadcastDeviceConnectionStateChanged(mConnectingReader,
                                      ConnectReason.AUTO,
                                      ReaderConnectionState.DISCONNECTED,
                                      extractReaderConnectionError(e));

                                    LOG.error("NFC Authenticator error", e);
                                    // Drop the connection when authentication fails.
                                    mFragmentQueue.clear();
                                    mFragmentQueue.push(NfcBackgroundService.DROP_CONNECTION);
                                }

                                @Override
                                public void onNext(AuthenticationResult
                                        authenticationResult)
                                {
                                    mBroadcastService.broadcastDeviceConnectionStateChanged(mConnectingReader,
                                      ConnectReason.AUTO,
                                      ReaderConnectionState.DISCONNECTED,
                                      authenticationResult);
                                    appState.backoffAutoConnectionsFor(1000L);
                                    LOG.info("NFC auth result: {}", authenticationResult);
                                }
                            });
                    }
                    else
                    {
                        // All other data is forwarded on to the subscriber. No requirements on contents
                        LOG.info("NFC Packet: Tag={}", tlv.getTag());
                        // The whole TLV encoding is forwarded, not just its value bytes.
                        mPublishData.onNext(data);
                    }
                }
        });
    }

    /** Takes an exception and turns it into an appropriate ReaderConnectionError, falling back to Unexpected if no
     * matching cases are found */
    static ReaderConnectionError extractReaderConnectionError(final Throwable e)
    {
        if (e instanceof ReaderConnectionError)
        {
            return (ReaderConnectionError)e;
        }
        if (e instanceof FidoAuthenticationException)
        {
            final FidoAuthenticationException ex = (FidoAuthenticationException)e;
            final FidoResult fidoResult = ex.getResult();
            if (fidoResult != null)
            {
                switch (fidoResult)
                {
                case CANCELED:
                    return new ReaderConnectionError.UserCancelled();

                case NO_MATCH:
                case KEY_DISAPPEARED_PERMANENTLY:
                case USER_NOT_ENROLLED:
                    return new ReaderConnectionError.InvalidatedCredential();

                default:
                    return new ReaderConnectionError.Unexpected(ex);
                }
            }
        }
        if (e instanceof FidoSecondFactorRequiredError)
        {
            return new ReaderConnectionError.SecondFactorRequired();
        }
        return new ReaderConnectionError.Unexpected(e);
    }

    private static Observable<GenericConnection.State> mapToGenericStateChanges(
        final Observable<NfcConnection.State> stateChanges)
    {
        return stateChanges
                .map(new Func1<NfcConnection.State, GenericConnection.State>()
                {
                    @Override
                    public GenericConnection.State call(final NfcConnection.State state)
                    {
                        switch (state)
                        {
                            case Disconnected:
                                return GenericConnection.State.Disconnected;

                            case Connecting:
                                return GenericConnection.State.Connecting;

                            case ConnectedDiscoveringFacility:
                            case ConnectedAwaitingFidoResult:
                                return GenericConnection.State.Connected;

                            case DisconnectRequested:
                            case Disconnecting:
                                return GenericConnection.State.Disconnecting;
                        }

                        // This is reached only if NfcConnection.State gains a value that the
                        // switch does not map.
                        throw new FatalError("Unhandled case for " + state);
                    }
                });
    }

    /**
     * Every call emits to listeners, even when the state has not changed. It must run on the main
     * thread.
     */
    final void setState(final NfcConnection.State state)
    {
        Util.verifyMainThread();
        LOG.info("NFC setState to {}", state);
        mState = state;
        mStateChanges.onNext(mState);
    }

    @Override
    public void close()
    {
        // This only requests the disconnect; nothing is unsubscribed here. getResponse() moves to
        // Disconnecting once the queued data has been sent.
        setState(State.DisconnectRequested);
    }

    @Override
    public Observable<byte[]> data()
    {
        return mPublishData;
    }

    @Override
    public String getDeviceId()
    {
        return "nfc";
    }


    @Override
    public void disconnect()
    {
        // Subscriptions are released after the state change. The stopwatch is read only if it was
        // started, so this is safe to call more than once.
        setState(State.Disconnecting);

        if(m_stopwatch.isRunning())
        {
            final long lifeTime = m_stopwatch.finish();
            LOG.trace("NFC connection lifetime was {}ms", lifeTime);
        }

        if(mDeviceUnlockedReceiverSubscription != null)
        {
            mDeviceUnlockedReceiverSubscription.unsubscribe();
            mDeviceUnlockedReceiverSubscription = null;
        }
        if(mAuthenticatorSubscription != null)
        {
            mAuthenticatorSubscription.unsubscribe();
            mAuthenticatorSubscription = null;
        }
    }

    /**
     * Data received from the reader is placed into the defragmenter, which outputs a TLV coded
     * object when it receives the last fragment of a frame.
     *
     * @param data The fragmented data received from NFC
     */
    void enqueueFragment(byte[] data)
    {
        Util.verifyMainThread();
        try
        {
            // Frames are parsed by the subscriber set up in the constructor, on the main thread. A
            // bad fragment sequence drops the connection.
            mDefragmenter.enqueueFragment(data);
        }
        catch(FrameInvalidFragmentsException e)
        {
            LOG.error("NFC Failed to queue fragment from reader", e);
            close();
        }
    }

    @Override
    public AssociatedConnectionData getAssociatedConnectionData()
    {
        // The value is null until a config packet has been accepted, and it is reset to null
        // whenever a new config packet arrives.
        final AssociatedConnectionData result = mAssociatedConnectionData;
        if(result == null)
        {
            throw new FatalError("It is an error to call getAssociatedConnectionData before it is available");
        }

        return result;
    }

    int getFragmentQueueSize()
    {
        return mFragmentQueue.size();
    }

    /**
     * Returns the next queued fragment that should be sent back to the reader. An array with a
     * length of 0 means there is no data to send.
     */
    byte[] getResponse()
    {
        Util.verifyMainThread();
        // A call in Disconnected state is treated as the reader still polling, so the connection
        // moves to Disconnecting.
        if(mState == NfcConnection.State.Disconnected)
        {
            setState(NfcConnection.State.Disconnecting);
        }

        // If there is no data to send then return an empty array
        if(mFragmentQueue.size() == 0)
        {
            // A requested disconnect waits until every queued fragment has been handed out. An
            // empty array tells the reader there is nothing to send.
            if(mState == State.DisconnectRequested)
            {
                LOG.debug("NFC getResponse called when state is DisconnectRequested");
                setState(NfcConnection.State.Disconnecting);
            }
            return new byte[0];
        }

        return mFragmentQueue.remove();
    }

    @Override
    public Observable<GenericConnection.State> getStateChanges()
    {
        return mapToGenericStateChanges(mStateChanges);
    }

    boolean isSuspendable()
    {
        // Suspension is only possible while the FIDO result is pending on a connection that has an
        // id.
        return mConnectionId != null && mState == State.ConnectedAwaitingFidoResult;
    }

    /**
     * Resumes a suspended connection
     */
    void resume()
    {
        if(mConnectionId == null)
        {
            LOG.warn("NFC Attempt to resume a connection without a stored connectionID!");
            return;
        }

        LOG.info("NFC resuming connection with id {}", Util.byteArrayToHexString(mConnectionId));
        mIsSuspended = false;
        // Clearing this flag lets the next suspension send its own return-to-reader broadcast.
        mStartedReturnToReaderActivity = false;

        // Let listeners know the device has returned to the reader
        mBroadcastService.broadcastNfcReturnedToReader(mConnectingReader);

        // Build the resume command followed by the connection id
        final ByteBuffer bb = ByteBuffer.allocate(mConnectionId.length + 1);
        // The buffer holds one extra byte for the command, placed before the id. For example, a
        // 4-byte id gives a 5-byte array.
        bb.put(NfcBackgroundService.RESUME_CONNECTION);
        bb.put(mConnectionId);

        // Put the resume command at the front of the queue
        mFragmentQueue.addFirst(bb.array());
    }

    /**
     * Queues data to be sent back to the NFC reader. If the connection is suspended, a broadcast
     * is sent once to request that the user returns to the reader.
     *
     * @param data all data sent back to the NFC client, only one packet can be sent back at a time
     */
    @Override
    public void send(final byte[] data)
    {
        Util.verifyMainThread();

        // The broadcast fires at most once per suspension; resume() resets the flag.
        if(mIsSuspended && mContext != null && !mStartedReturnToReaderActivity)
        {
            mStartedReturnToReaderActivity = true;
            // Request that the user returns to the reader
            mBroadcastService.broadcastReturnToReaderRequired(mConnectingReader);
        }

        // Place the data in the fragmentation queue
        mFragmentQueue.addAll(mFragmenter.getFragmentedFrames(data));
    }

    /**
     * Marks the connection as suspended.
     */
    void suspend()
    {
        LOG.info("NFC suspending connection with id {}", mConnectionId == null
            ? "null" : Util.byteArrayToHexString(mConnectionId));
        // Only a flag is set here; queued data is kept and still sent after resume().
        mIsSuspended = true;
    }
}
