/*
 * Runs a Bluetooth reader-access flow as a state machine. Scans, in foreground or background mode,
 * turn advertisements into peripheral handles that are broadcast as readers and can start an
 * automatic connection. A connection then moves through connecting, enabling notifications and
 * authentication to Disconnected, which leads back to scanning or to Idle. Screen on/off
 * broadcasts, app foreground/background events, facility-id changes and mobile-access state
 * changes decide which scan runs. The handlers share mCurrentTransaction, mPeripheralHandles and
 * several serial subscriptions, each replaced as states change, and a repeating sweep drops
 * readers whose last update has grown stale.
 */
package com.mellarel.security.mobileaccess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;

import rx.subscriptions.SerialSubscription;
import rx.subscriptions.Subscriptions;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Action2;

/**
 * Main Bluetooth connection manager class implementation.
 *
 * @see BluetoothStateMachine
 * @see BluetoothConnectionTransaction
 * @see DefaultBluetoothConnectionManager.State
 * @see DefaultBluetoothConnectionManager.Event
 */
class DefaultBluetoothConnectionManager implements BluetoothConnectionManager {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultBluetoothConnectionManager.class);

    /**
     * Minimum gap in milliseconds between reader-update broadcasts for one handle. scan compares
     * now minus the handle's last updated time against it, so an advertisement 200 ms after the
     * last broadcast only refreshes the handle's fields without a broadcast.
     */
    private static final long ADVERTISEMENT_UPDATE_UI = 300;
    /**
     * Timeout in milliseconds applied to connectTo. If no connection is emitted within 6 s, the
     * timeout error reaches onError and becomes a disconnect carrying ErrorEstablishingConnection.
     */
    private static final long CONNECTION_TIMEOUT = 6000;
    /**
     * Covers the whole authenticate observable. An overrun arrives as an error and ends in a
     * Disconnect carrying DisconnectReason.Error.
     */
    private static final long AUTHENTICATION_TIMEOUT = 30 * 1000;

    /**
     * A handle counts as expired at a sweep when its last updated time is more than 5 s old.
     */
    private static final long EXPIRED_DEVICE_TIMEOUT_MILLISECONDS = 5 * 1000;
    /**
     * Sweep period. With the 5 s expiry, an update at t=0 survives the sweep at 3 s and is removed
     * at 6 s, while an update just before a sweep lingers until about 8 s.
     */
    private static final long EXPIRED_DEVICE_SWEEP_INTERVAL_MILLISECONDS = 3 * 1000;
    /**
     * Period of the interval in setBackgroundScanRestartTimer, which re-issues the background scan
     * every 28 minutes.
     */
    private static final int BACKGROUND_SCAN_RESTART_DELAY_MINUTES = 28;

    private final Context mContext;
    private final ActivityMonitoringService mActivityMonitoringService;
    private final BluetoothService mBluetoothService;
    private final FidoService mFidoService;
    private final NotificationScheduler mNotificationScheduler;
    private final Environment mEnvironment;

    private final BackgroundBroadcastService mBroadcastService;
    private final ApplicationState mApplicationState;

    /**
     * Transitions and their handlers are registered in the constructor, and the handlers re-enter
     * the machine by triggering further events.
     */
    private final BluetoothStateMachine mStateMachine = new BluetoothStateMachine(State.Idle);

    /**
     * Non-null from entering Connecting until the Disconnected handler clears it. connectToDevice
     * and the scan callback treat a non-null value as a connection in progress and refuse to start
     * another.
     */
    private BluetoothConnectionTransaction mCurrentTransaction = null;
    /**
     * Keyed by peripheral id. It is filled by scan and emptied by the expiry sweep and
     * internalDisable, and the Connected handler throws a FatalError when the connection's device
     * id is missing from it.
     */
    private final HashMap<String, PeripheralHandle> mPeripheralHandles = new HashMap<>();

    /**
     * Holds receivers and observers that live as long as the manager; dispose is the only place
     * that releases them.
     */
    private final CompositeSubscription mLifetimeSubscriptions = new CompositeSubscription();
    /**
     * Setting a new value unsubscribes the previous scan, so each scan call replaces the running
     * scan instead of adding a second one.
     */
    private final SerialSubscription mBluetoothScanSubscription;
    /**
     * Holds the repeating background rescan. It is cleared on entering Idle and ScanningForeground
     * and re-armed on entering ScanningBackground.
     */
    private final SerialSubscription mBackgroundScanRestartSubscription;
    /**
     * Pending 10 s screen-off switch to background scanning. Screen on, Connecting and Idle all
     * clear it.
     */
    private final SerialSubscription mToBackgroundTimerSubscription;

    private Subscription mDeviceUnlockedReceiverSubscription;
    /**
     * Main-looper handler used only for the expiry sweep in this class. That is what lets
     * stopReaderExpiryTimer remove every callback on it at once.
     */
    private final Handler mMainLooperHandler;

    /**
     * Set while a sweep is posted, so startReaderExpiryTimer never queues a second overlapping
     * sweep.
     */
    private boolean mReaderExpiryTimerEnabled = false;

    /**
     * Expiry sweep. It removes stale handles, broadcasts each as unavailable, and reposts itself
     * while the map was non-empty at the start of the tick.
     */
    private final Runnable readerTimerTickHandler = new Runnable() {
        @Override
        public void run() {
            Util.verifyMainThread();
            final long now = System.currentTimeMillis();
            // The entries are copied into an array first because removing from a HashMap while
            // iterating its entry set would throw ConcurrentModificationException.
            @SuppressLint("UseSparseArrays") final int mapLength = mPeripheralHandles.size();
            @SuppressWarnings("unchecked") final Map.Entry<String, PeripheralHandle>[] mapArray = new Map.Entry[mapLength];
            mPeripheralHandles.entrySet().toArray(mapArray);

            if (mapLength > 0) {
                for (int i = 0; i < mapLength; ++i) {
                    final Map.Entry<String, PeripheralHandle> entry = mapArray[i];

                    String deviceName = entry.getKey();
                    PeripheralHandle handle = entry.getValue();

                    // With now=10 000 and a last update at 4 000, the age is 6 000, which is over
                    // 5 000, so the reader is dropped and reported unavailable.
                    if (now - handle.getLastUpdatedTime() > EXPIRED_DEVICE_TIMEOUT_MILLISECONDS) {
                        mPeripheralHandles.remove(deviceName);
                        mBroadcastService.broadcastReaderUnavailable(new DefaultReader(handle));
                    }
                }
                // The tick reposts even if it just removed every entry. The next tick then sees an
                // empty map and stops the timer.
                mMainLooperHandler.postDelayed(readerTimerTickHandler, EXPIRED_DEVICE_SWEEP_INTERVAL_MILLISECONDS);
            }
            else {
                // Also resets the enabled flag, so a later startReaderExpiryTimer can post the
                // sweep again.
                stopReaderExpiryTimer();
            }
        }
    };

    private final SerialSubscription mBluetoothStateSubscription;
    /**
     * Holds the connection's state-change watcher. It is cleared on Disconnected so a closed
     * connection's later events no longer trigger another disconnect.
     */
    private final SerialSubscription mDisconnectedSubscription;
    /**
     * Carries the one in-flight step of the current state (connect, enable notifications,
     * authenticate). Setting the next step's subscription drops the previous one.
     */
    private final SerialSubscription mReusableSubscription; // use for subscriptions within a single state

    /**
     * Read on every scan and screen event, so a change takes effect at the next transition rather
     * than immediately.
     */
    private BluetoothScanMode mScanMode = BluetoothScanMode.FOREGROUND_ONLY;
    /**
     * Whether the caller asked for scanning, as opposed to mIsEnabled, which tracks whether it is
     * actually running. internalDisable clears only mIsEnabled, so foreground and state-change
     * events can restart scanning later.
     */
    private boolean mShouldBeEnabled = false;
    private boolean mIsEnabled;
    private final BleServiceWrapper mBleServiceWrapper;
    /**
     * Passed to each scan call. It is replaced when the credential service reports a different
     * array.
     */
    private int[] mRegisteredFacilityIds;
    /**
     * Passed unchanged to every AuthenticationProcess.
     */
    private final int mRelayAttackTolerance;

    /**
     * Wires collaborators, registers screen, lifecycle and state-change observers, and defines
     * every state transition. The handlers all run as reactions to those events and to the helper
     * methods below.
     */
    @SuppressWarnings("Convert2MethodRef")
    @SuppressLint("DefaultLocale")
    DefaultBluetoothConnectionManager(Context context,
                                      ActivityMonitoringService activityMonitoringService,
                                      BluetoothService bluetoothService, FidoService fidoService,
                                      MobileCredentialService mobileCredentialService,
                                      NotificationScheduler notificationScheduler, Environment environment,
                                      BackgroundBroadcastService broadcastService, ApplicationState applicationState,
                                      String notificationChannelId, PendingIntent notificationIntent, int relayAttackTolerance) {
        mActivityMonitoringService = activityMonitoringService;
        mBluetoothService = bluetoothService;
        mContext = context;
        mFidoService = fidoService;
        mNotificationScheduler = notificationScheduler;
        mEnvironment = environment;

        mBroadcastService = broadcastService;
        mApplicationState = applicationState;
        mRelayAttackTolerance = relayAttackTolerance;

        mReusableSubscription = new SerialSubscription();
        mBluetoothStateSubscription = new SerialSubscription();
        mDisconnectedSubscription = new SerialSubscription();
        mBackgroundScanRestartSubscription = new SerialSubscription();
        mBluetoothScanSubscription = new SerialSubscription();
        mToBackgroundTimerSubscription = new SerialSubscription();
        mMainLooperHandler = new Handler(Looper.getMainLooper());

        mBleServiceWrapper = new BleServiceWrapper(context);
        mRegisteredFacilityIds = mobileCredentialService.getRegisteredFacilityIds();
        mobileCredentialService.registeredFacilityIdsChanged().subscribe(new Action1<int[]>() {
            @Override
            public void call(int[] registeredFacilityIds) {
                LOG.debug("old facilityIds " + Arrays.toString(mRegisteredFacilityIds) + " and new facilityIds " + Arrays.toString(registeredFacilityIds));
                // Reference comparison: only a different array instance counts as a change
                if (registeredFacilityIds == mRegisteredFacilityIds) {
                    return;
                }
                mRegisteredFacilityIds = registeredFacilityIds;
                // Restarts scanning so the new ids are used. internalDisable drives Disconnected
                // then Stop to reach Idle, which clears the old scan, and
                // triggerScanBasedOnScreenState then starts a fresh one from Idle.
                if (isEnabled()) {
                    internalDisable();
                    triggerScanBasedOnScreenState();
                }
            }
        });

        // Android 8.0 (API 26) and later get a foreground notification for the BLE service
        // wrapper, but only when a channel id was supplied.
        if (Build.VERSION.SDK_INT >= 26 && notificationChannelId != null) {
            mBleServiceWrapper.setForegroundNotification(new ForegroundNotification(
                    notificationChannelId, notificationIntent, R.drawable.ic_ggl_mobile_access_scanning_icon,
                    mContext.getString(R.string.ggl_foreground_notification_title),
                    mContext.getColor(R.color.ggl_foreground_notification_color)));
        }

        mLifetimeSubscriptions.add(
                environment.addBroadcastReceiver(Intent.ACTION_SCREEN_ON, new Action2<Context, Intent>() {
                    @Override
                    public void call(Context context, Intent intent) {
                        Util.verifyMainThread();
                        // Screen on cancels any pending screen-off switch to background scanning.
                        mToBackgroundTimerSubscription.set(Subscriptions.empty());
                        // Returns to foreground scanning when the screen turns on during a
                        // background scan, provided background location permission is granted.
                        if (mScanMode.isBackgroundMode() && mStateMachine.getCurrentState() == State.ScanningBackground
                                && mEnvironment.isBackgroundLocationPermissionsEnabled()) {
                            mStateMachine.trigger(Event.ScanForeground);
                        }
                    }
                }));

        mLifetimeSubscriptions.add(
                environment.addBroadcastReceiver(Intent.ACTION_SCREEN_OFF, new Action2<Context, Intent>() {
                    @Override
                    public void call(Context context, Intent intent) {
                        Util.verifyMainThread();
                        if (mScanMode.isBackgroundMode() && mStateMachine.getCurrentState() == State.ScanningForeground
                                && mEnvironment.isBackgroundLocationPermissionsEnabled()) {
                            // Screen off waits 10 s before switching a foreground scan to
                            // background. Screen on within that window cancels the switch through
                            // mToBackgroundTimerSubscription.
                            mToBackgroundTimerSubscription.set(Observable.timer(10L, TimeUnit.SECONDS, Clock.wrap(AndroidSchedulers.mainThread())).subscribe(
                                    new Action1<Long>() {
                                        @Override
                                        public void call(Long aLong) {
                                            mStateMachine.trigger(Event.ScanBackground);
                                        }
                                    }
                            ));
                        }
                    }
                }));

        mLifetimeSubscriptions.add(
                activityMonitoringService.applicationEnteredForeground().subscribe(new Action1<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        Util.verifyMainThread();
                        // If the caller disabled the manager, returning to the foreground must not
                        // restart scanning.
                        if (!mShouldBeEnabled) {
                            return;
                        }
                        // enable only acts from Idle or Disconnected. The second branch disables
                        // first, because without background permission the background event below
                        // has already stopped scanning.
                        if (mScanMode.isForegroundMode()) {
                            enable(); // re-start the scan in foreground mode
                        } else if (!mEnvironment.isBackgroundLocationPermissionsEnabled()) { // or if we have foreground permissions
                            internalDisable();
                            enable(); // re-start the scan in foreground mode
                        }
                    }
                }));
        mLifetimeSubscriptions.add(
                activityMonitoringService.applicationEnteredBackground().subscribe(new Action1<Activity>() {
                    @Override public void call(Activity activity) {
                        // Stops scanning on going to the background when the mode is
                        // foreground-only or background permission is missing. mShouldBeEnabled is
                        // left true so the foreground event can restart it.
                        if (mScanMode.isForegroundMode() ||
                                !mEnvironment.isBackgroundLocationPermissionsEnabled()) { // or if we have foreground permissions
                           internalDisable();
                        }
                    }
                }));

        mLifetimeSubscriptions.add(mEnvironment.mobileAccessStatesChanged()
                .observeOn(Clock.wrap(AndroidSchedulers.mainThread()))
                .subscribe(new Action1<Collection<MobileAccessState>>() {
                    @Override
                    public void call(Collection<MobileAccessState> mobileAccessStates) {
                        // Only re-evaluates when the caller wants scanning.
                        // triggerScanBasedOnScreenState then starts a scan only from Idle or
                        // Disconnected.
                        if (mShouldBeEnabled) {
                            triggerScanBasedOnScreenState();
                        }
                    }
                })
        );

        // Shared across attempts. It is started on each Connecting entry and finished when
        // authentication succeeds or fails, timing the whole access attempt.
        final StopWatch overallAttemptWatch = new StopWatch();

        // Idle is reached only from Disconnected on Stop. It cancels the scan, the background
        // restart interval and the screen-off timer.
        mStateMachine.transitionTo(State.Idle)
                .from(State.Disconnected).withEvent(Event.Stop).handler(new StateMachine.TransitionAction<State>() {
                    @Override
                    public void call(Object user, State toState) {
                        LOG.info("Idle");
                        mBluetoothScanSubscription.set(Subscriptions.empty());
                        mBackgroundScanRestartSubscription.set(Subscriptions.empty());
                        mToBackgroundTimerSubscription.set(Subscriptions.empty());
                    }
                })
                .transitionTo(State.ScanningForeground).from(State.ScanningBackground, State.Idle, State.Disconnected).withEvent(Event.ScanForeground).handler(new StateMachine.TransitionAction<State>() {
                    @Override
                    public void call(Object o, State state) {
                        LOG.info("Entered Scanning Foreground State");
                        startReaderExpiryTimer();
                        // Coming from Disconnected, the scan subscription was never cleared while
                        // Connecting, so the earlier scan is still running and is left as is.
                        if (state == State.Disconnected) {
                            return;
                        }
                        mBackgroundScanRestartSubscription.set(Subscriptions.empty());

                        // Foreground scanning always uses BACKGROUND_LOW_LATENCY, whatever
                        // mScanMode holds.
                        scan(BluetoothScanMode.BACKGROUND_LOW_LATENCY);
                    }
                })
                .transitionTo(State.ScanningBackground).from(State.ScanningForeground, State.Idle, State.Disconnected).withEvent(Event.ScanBackground).handler(new StateMachine.TransitionAction<State>() {
                    @Override
                    public void call(Object o, State state) {
                        LOG.info("Entered Scanning Background State");
                        startReaderExpiryTimer();
                        // As in the foreground case, a scan kept through the connection attempt is
                        // reused.
                        if (state == State.Disconnected) {
                            return;
                        }
                        mBluetoothScanSubscription.set(Subscriptions.empty());
                        // Arms the 28-minute rescan, then scans with the configured mode.
                        setBackgroundScanRestartTimer();
                        scan(mScanMode);
                    }

                })
                .transitionTo(State.Connecting).from(State.ScanningForeground, State.ScanningBackground).withEvent(Event.AttemptConnection).handler(new StateMachine.TransitionAction<State>() {
                    @Override
                    public void call(Object o, State state) {
                        // The AttemptConnection payload must be the transaction that
                        // triggerConnection passes in.
                        if (!(o instanceof BluetoothConnectionTransaction)) {
                            throw new FatalError("Call to attemptConnection without specifying a BluetoothConnectionTransaction");
                        }

                        // Stored before anything else so connectToDevice and the scan callback see
                        // a transaction in progress from here until Disconnected.
                        mCurrentTransaction = (BluetoothConnectionTransaction) o;

                        final PeripheralHandle peripheralHandle = mCurrentTransaction.getHandle();
                        final AuthenticationRequest request = mCurrentTransaction.getRequest();

                        final BluetoothPeripheral peripheral = peripheralHandle.getPeripheral();
                        final AssociatedConnectionData connectionData = new AssociatedConnectionData(
                                request.getConnectReason(), request.getAction(), peripheralHandle.getBluetoothReaderParameters());

                        final StopWatch connectingWatch = new StopWatch();
                        LOG.debug("Connecting");
                        // Cancels any pending screen-off switch to background scanning.
                        mToBackgroundTimerSubscription.set(Subscriptions.empty());

                        // Pauses the sweep during the attempt, because the Connected handler looks
                        // the handle up in mPeripheralHandles and throws if it has been swept
                        // away.
                        stopReaderExpiryTimer();

                        overallAttemptWatch.start();
                        final DefaultReader reader = new DefaultReader(peripheralHandle);
                        mBroadcastService.broadcastDeviceConnectionStateChanged(reader, mCurrentTransaction.getConnectReason(),
                                ReaderConnectionState.CONNECTING, null);
                        // Connects with the 6 s timeout. An error disconnects with
                        // ErrorEstablishingConnection, and a connection installs a watcher for
                        // remote close and then triggers EnableNotifications.
                        mReusableSubscription.set(mBluetoothService.connectTo(peripheralHandle, connectionData)
                                .timeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS, Clock.wrap(AndroidSchedulers.mainThread()))
                                .subscribe(new NextErrorSubscriber<BluetoothConnection>() {

                                    @Override
                                    public void onError(Throwable error) {
                                        LOG.warn("Connection failed in: {} ms", connectingWatch.finish());
                                        mStateMachine.triggerDisconnect(new DisconnectReason.Error(new DisconnectError.ErrorEstablishingConnection(error), null));
                                    }

                                    @Override
                                    public void onNext(final BluetoothConnection connection) {
                                        LOG.info("Connected in: {} ms", connectingWatch.finish());
                                        // Drops the connect subscription before installing the
                                        // connection watcher and moving to the next state.
                                        mReusableSubscription.set(Subscriptions.empty());
                                        mDisconnectedSubscription.set(connection.getBluetoothStateChanges()
                                                .observeOn(Clock.wrap(AndroidSchedulers.mainThread()))
                                                .subscribe(new Action1<BluetoothConnection.State>() {
                                                    @Override
                                                    public void call(BluetoothConnection.State event) {
                                                        if (event == BluetoothConnection.State.Disconnected) {
                                                            LOG.debug("Disconnected Event:{}", peripheral);
                                                            mStateMachine.triggerDisconnect(
                                                                    new DisconnectReason.Error(new DisconnectError.RemoteClose(), connection));
                                                        }
                                                    }
                                                }));
                                        mStateMachine.triggerEnableNotifications(connection);
                                    }
                                }));
                    }
                })
                .transitionTo(State.EnablingNotifications).from(State.Connecting).withEvent(Event.EnableNotifications).handler(new StateMachine.TransitionAction<State>() {
                    @Override
                    public void call(Object o, State state) {
                        LOG.debug("Enabling Notifications");
                        final StopWatch watch = new StopWatch();
                        if (!(o instanceof BluetoothConnection)) {
                            throw new FatalError("No connection passed to .enablingNotifications state");
                        }
                        final BluetoothConnection connection = (BluetoothConnection) o;
                        // Results are moved to the main thread. Failure disconnects with the raw
                        // error and the live connection so it gets closed, while success triggers
                        // NotificationsEnabled with the same connection.
                        mReusableSubscription.set(connection.enableNotifications().observeOn(Clock.wrap(AndroidSchedulers.mainThread()))
                                .subscribe(new NextErrorSubscriber<Void>() {
                                    @Override
                                    public void onError(Throwable error) {
                                        LOG.info("Enabled notifications failed in: {} ms", watch.finish());
                                        mStateMachine.triggerDisconnect(new DisconnectReason.Error(error, connection));
                                    }

                                    @Override
                                    public void onNext(Void ignore) {
                                        LOG.info("Enabled notifications in: {} ms", watch.finish());
                                        mReusableSubscription.set(Subscriptions.empty());
                                        mStateMachine.trigger(Event.NotificationsEnabled, connection);
                                    }
                                }));
                    }
                })
                .transitionTo(State.Connected).from(State.EnablingNotifications).withEvent(Event.NotificationsEnabled).handler(new StateMachine.TransitionAction<State>() {
                    @Override
                    public void call(Object o, State state) {
                        LOG.debug("Notifications Enabled");
                        if (!(o instanceof BluetoothConnection)) {
                            throw new FatalError("Call to notifications enabled without specifying a connection");
                        }

                        final BluetoothConnection connection = (BluetoothConnection) o;

                        // The transaction set on entering Connecting must still be present. A
                        // disconnect in between would have cleared it.
                        final BluetoothConnectionTransaction transaction = mCurrentTransaction;
                        if (transaction == null) {
                            throw new FatalError("Call to notifications enabled without specifying a BluetoothConnectionTransaction");
                        }

                        // Looked up by the connection's device id, which must match the key scan
                        // stored the handle under.
                        final PeripheralHandle peripheralHandle = mPeripheralHandles.get(connection.getDeviceId());
                        if (peripheralHandle == null) {
                            throw new FatalError("Could not find peripheralHandle for device id " + connection.getDeviceId());
                        }

                        final DefaultReader reader = new DefaultReader(peripheralHandle);

                        mBroadcastService.broadcastDeviceConnectionStateChanged(reader, transaction.getConnectReason(), ReaderConnectionState.CONNECTED, null);

                        // Runs authentication under the 30 s timeout. Both success and failure end
                        // in a Disconnect, carrying Ok with the result or Error with the
                        // exception.
                        mReusableSubscription.set(
                                new AuthenticationProcess(mContext, connection, mFidoService, reader, AuthenticationProcess.BLE_RESPONSE_AFTER_FIDO_TIMEOUT_MILLISECONDS, mRelayAttackTolerance).authenticate()
                                        .timeout(AUTHENTICATION_TIMEOUT, TimeUnit.MILLISECONDS, Clock.wrap(AndroidSchedulers.mainThread()))
                                        .subscribe(new NextErrorSubscriber<AuthenticationResult>() {
                                            @Override
                                            public void onError(Throwable e) {
                                                LOG.error("Overall access attempt failed in: {} ms, error {}", overallAttemptWatch.finish(), e);
                                                mStateMachine.triggerDisconnect(new DisconnectReason.Error(e, connection));
                                            }

                                            @Override
                                            public void onNext(AuthenticationResult r) {
                                                LOG.info("Overall access attempt completed in: {} ms", overallAttemptWatch.finish());
                                                mStateMachine.triggerDisconnect(new DisconnectReason.Ok(r, connection));
                                            }
                                        }));
                    }
                })
                .transitionTo(State.Disconnected).from(State.ScanningForeground, State.ScanningBackground, State.Connecting, State.EnablingNotifications, State.Connected).withEvent(Event.Disconnect).handler(new StateMachine.TransitionAction<State>() {
                            @Override
                            public void call(Object o, State state) {
                                LOG.debug("Disconnected");
                                if (!(o instanceof DisconnectReason)) {
                                    throw new FatalError("Call to disconnect without specifying a disconnectReason");
                                }

                                final DisconnectReason disconnectReason = (DisconnectReason) o;

                                // All three connection-scoped subscriptions are cleared first, so
                                // no late callback from this attempt re-triggers the machine.
                                mDisconnectedSubscription.set(Subscriptions.empty());
                                mBluetoothStateSubscription.set(Subscriptions.empty());
                                mReusableSubscription.set(Subscriptions.empty());

                                final BluetoothConnectionTransaction transaction = mCurrentTransaction;
                                // No transaction exists when the disconnect comes while only
                                // scanning, for example from internalDisable, so nothing is
                                // broadcast for a reader.
                                if (null != transaction) {
                                    mCurrentTransaction = null;
                                    final DefaultReader reader = new DefaultReader(transaction.getHandle());
                                    if (disconnectReason instanceof DisconnectReason.Ok) {
                                        final AuthenticationResult result = ((DisconnectReason.Ok) disconnectReason).authenticationResult;
                                        LOG.debug("Disconnected due to OK result: " + result);
                                        mBroadcastService.broadcastDeviceConnectionStateChanged(reader,
                                                transaction.getRequest().getConnectReason(), ReaderConnectionState.DISCONNECTED, result);
                                        // ApplicationState is asked to hold off automatic
                                        // connections for 10 000 ms. The scan callback checks
                                        // isBleAutoConnectAllowed before auto-connecting.
                                        mApplicationState.backoffAutoConnectionsFor(10000L); // backoff for 10 seconds
                                    } else if (disconnectReason instanceof DisconnectReason.Error) {
                                        final Throwable error = ((DisconnectReason.Error) disconnectReason).error;
                                        LOG.debug("Disconnected due to error: " + error);

                                        final BluetoothConnection connection = disconnectReason.connection;
                                        // Connect errors and disable carry no connection, so only
                                        // connections that were actually opened get closed here.
                                        if (connection != null) {
                                            connection.close();
                                        }

                                        // Only an InvalidFidoResponse wrapping a
                                        // FidoAuthenticationException yields a result. For
                                        // example, NO_MATCH maps to InvalidatedCredential and
                                        // CANCELED to UserCancelled.
                                        final FidoResult fidoResult = tryExtractFidoResult(error);
                                        if (fidoResult != null) {
                                            final ReaderConnectionError readerConnectionError;
                                            switch (fidoResult) {
                                                case NO_MATCH:
                                                case KEY_DISAPPEARED_PERMANENTLY:
                                                case USER_NOT_ENROLLED:
                                                    readerConnectionError = new ReaderConnectionError.InvalidatedCredential();
                                                    break;
                                                case CANCELED:
                                                    readerConnectionError = new ReaderConnectionError.UserCancelled();
                                                    break;
                                                default:
                                                    readerConnectionError = new ReaderConnectionError.Unexpected("Disconnected due to error: " + error.getMessage());
                                                    break;
                                            }
                                            mBroadcastService.broadcastDeviceConnectionStateChanged(reader,
                                                    transaction.getRequest().getConnectReason(), ReaderConnectionState.DISCONNECTED, readerConnectionError);
                                            // Only the FIDO-result branch and the Ok branch apply
                                            // this backoff. Remote close, second-factor and other
                                            // errors do not.
                                            mApplicationState.backoffAutoConnectionsFor(10000L); // backoff for 10 seconds
                                        } else if (error instanceof DisconnectError.RemoteClose) {
                                            mBroadcastService.broadcastDeviceConnectionStateChanged(reader,
                                                    transaction.getRequest().getConnectReason(), ReaderConnectionState.DISCONNECTED, new ReaderConnectionError.RemoteClose());
                                        } else if (error instanceof FidoSecondFactorRequiredError) {
                                            mBroadcastService.broadcastDeviceConnectionStateChanged(reader,
                                                    transaction.getRequest().getConnectReason(), ReaderConnectionState.DISCONNECTED, new ReaderConnectionError.SecondFactorRequired());
                                        } else {
                                            mBroadcastService.broadcastDeviceConnectionStateChanged(reader,
                                                    transaction.getRequest().getConnectReason(), ReaderConnectionState.DISCONNECTED, new ReaderConnectionError.Unexpected(error));
                                        }
                                    } else if (disconnectReason instanceof DisconnectReason.Disabled) {
                                        mBroadcastService.broadcastDeviceConnectionStateChanged(reader,
                                                transaction.getRequest().getConnectReason(), ReaderConnectionState.DISCONNECTED, new ReaderConnectionError.BluetoothDisabled());
                                    } else {
                                        // state machine transition error (!!)
                                        throw new FatalError("Did not receive a valid DisconnectReason with Disconnect event");
                                    }
                                }

                                // Disabled always ends in Stop and Idle. Other reasons resume
                                // scanning when Bluetooth is on and otherwise stop.
                                if (disconnectReason instanceof DisconnectReason.Disabled) {
                                    mStateMachine.trigger(Event.Stop);
                                }
                                else if (mEnvironment.isBluetoothEnabled()) {
                                    triggerScanBasedOnScreenState();
                                } else {
                                    mStateMachine.trigger(Event.Stop);
                                }
                            }
                        });
    }

    /**
     * Starts a connection to a reader seen by scan. It throws when the reader is unknown or
     * another transaction is active, and may first post an unlock notification for second-factor
     * readers.
     */
    @Override
    public void connectToDevice(String identifier, AuthenticationRequest request) throws ReaderConnectionError {
        LOG.info("connectToDevice called");
        // The skeleton only carries the identifier for lookup and error reporting.
        final Reader reader = createSkeletonReader(identifier);

        final PeripheralHandle handle = mPeripheralHandles.get(reader.getId());

        if (null == handle) {
            throw new ReaderConnectionError.ReaderUnavailable(reader.getId());
        }

        // Only one transaction at a time, and mCurrentTransaction stays set until Disconnected.
        if (mCurrentTransaction != null) {
            throw new ReaderConnectionError.TransactionInProgress();
        }

        final ReaderAttributes attributes = new DefaultReader(handle);

        // When a second factor is needed and a notification must launch it, an unlock notification
        // is scheduled. Once it is scheduled, connectToDevice is called again and repeats every
        // check.
        if (attributes.isSecondFactorRequired() && mEnvironment.needNotificationToLaunchForTwoFactor(ConnectionType.BLE)) {
            Observable.unsafeCreate(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(final Subscriber<? super Void> subscriber) {
                    // Re-checked at subscribe time. If no notification is needed any more, the
                    // retry proceeds at once.
                    if (mEnvironment.needNotificationToLaunchForTwoFactor(ConnectionType.BLE)) {
                        mNotificationScheduler.scheduleUnlockNotification(attributes, new Runnable1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                final boolean unlockScheduled = aBoolean;
                                if (!unlockScheduled) {
                                    subscriber.onError(new ReaderConnectionError.UnlockRequired());
                                } else {
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                }
                            }
                        });
                    } else {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                }
            }).subscribe(new NextErrorSubscriber<Void>() {
                @Override
                public void onError(Throwable e) {
                    if (e instanceof ReaderConnectionError.UnlockRequired) {
                        // This rejection is broadcast with ConnectReason.AUTO, whatever reason the
                        // request carried.
                        mBroadcastService.broadcastDeviceConnectionStateChanged(attributes, ConnectReason.AUTO, ReaderConnectionState.DISCONNECTED, (ReaderConnectionError) e);
                    } else {
                        throw new FatalError("unlockedSource received error of incorrect type!", e);
                    }
                }

                @Override
                public void onNext(Void aVoid) {
                    try {
                        // The retry may now fail, for example with TransactionInProgress. That
                        // failure is logged rather than thrown, because no caller is left to
                        // receive it.
                        connectToDevice(identifier, request);
                    } catch (ReaderConnectionError readerConnectionError) {
                        LOG.error("connectToDevice failed after unlock", readerConnectionError);
                    }
                }
            });

        } else {
            // Normal path: announce INITIALISING, then move to Connecting with a new transaction.
            mBroadcastService.broadcastDeviceConnectionStateChanged(reader, request.getConnectReason(), ReaderConnectionState.INITIALISING, null);
            mStateMachine.triggerConnection(new BluetoothConnectionTransaction(handle, request));
        }

    }

    /**
     * Only acts while scanning or connecting. It disconnects with Disabled, which leads to Stop
     * and Idle, then reports every known reader unavailable and forgets it. mShouldBeEnabled is
     * left unchanged.
     */
    private void internalDisable() {
        final State state = mStateMachine.getCurrentState();
        if (state != State.Idle && state != State.Disconnected) {
            mBroadcastService.broadcastConnectionManagerState("DISABLED");
            mIsEnabled = false;
            mStateMachine.triggerDisconnect(new DisconnectReason.Disabled(null));
            // The handles are copied so the map is already empty when the unavailable broadcasts
            // go out.
            final ArrayList<PeripheralHandle> handleList = new ArrayList<>(mPeripheralHandles.values());
            mPeripheralHandles.clear();
            for (final PeripheralHandle handle : handleList) {
                final DefaultReader reader = new DefaultReader(handle);
                mBroadcastService.broadcastReaderUnavailable(reader);
            }
        }
    }

    /**
     * Unlike internalDisable, this also records that scanning is unwanted, so foreground and
     * state-change events will not restart it.
     */
    @Override
    public void disable() {
        mShouldBeEnabled = false;
        internalDisable();
        mBleServiceWrapper.stop();
    }

    @Override
    public void dispose() {
        // Disabling runs first, while the state machine and observers are still alive to carry the
        // Disabled transition.
        disable();
        mLifetimeSubscriptions.unsubscribe();
        if (mDeviceUnlockedReceiverSubscription != null) {
            mDeviceUnlockedReceiverSubscription.unsubscribe();
            mDeviceUnlockedReceiverSubscription = null;
        }
        mStateMachine.dispose();
    }

    @Override
    public void enable() {
        mShouldBeEnabled = true;
        triggerScanBasedOnScreenState();
    }

    @Override
    public BluetoothScanMode getBluetoothBackgroundScanMode() {
        return mScanMode;
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * The BLE service wrapper is only toggled while enabled and when the mode crosses between
     * foreground and background. The running scan is not restarted, and the new mode applies at
     * the next scan decision.
     */
    @Override
    public void setBluetoothBackgroundScanMode(BluetoothScanMode scanMode) {
        if (isEnabled()) {
            if (mScanMode.isForegroundMode() && scanMode.isBackgroundMode()) {
                mBleServiceWrapper.start();
            } else if (mScanMode.isBackgroundMode() && scanMode.isForegroundMode()) {
                mBleServiceWrapper.stop();
            }

        }
        mScanMode = scanMode;
    }

    @Override
    public void setBluetoothConnectionSensitivity(BluetoothConnectionSensitivity sensitivity) {
        mBluetoothService.setBluetoothConnectionSensitivity(sensitivity);
    }

    /**
     * Inputs to BluetoothStateMachine. Each is accepted only from the source states listed in the
     * constructor's transitions.
     */
    public enum Event {
        Stop,
        ScanForeground,
        ScanBackground,
        AttemptConnection,
        EnableNotifications,
        NotificationsEnabled,
        Disconnect
    }

    /**
     * Idle and Disconnected are the rest states from which triggerScanBasedOnScreenState may start
     * scanning.
     */
    public enum State {
        Idle,
        ScanningForeground,
        ScanningBackground,
        Connecting,
        EnablingNotifications,
        Connected,
        Disconnected;
    }

    /**
     * Typed helpers that pair each payload-carrying event with the payload type its transition
     * handler checks for.
     */
    private static final class BluetoothStateMachine extends StateMachine<State, Event> {

        BluetoothStateMachine(State initialState) {
            super(initialState);
        }

        void triggerConnection(BluetoothConnectionTransaction transaction) {
            trigger(Event.AttemptConnection, transaction);
        }

        void triggerDisconnect(DisconnectReason disconnectReason) {
            trigger(Event.Disconnect, disconnectReason);
        }

        void triggerEnableNotifications(BluetoothConnection connection) {
            trigger(Event.EnableNotifications, connection);
        }
    }

    /**
     * Subscribes to advertisements for the registered facility ids. A new peripheral is stored and
     * broadcast, and a known one is refreshed and may trigger an automatic connection. A scan
     * error disables the manager.
     */
    private void scan(BluetoothScanMode scanMode) {
        startReaderExpiryTimer();

        mBluetoothScanSubscription.set(
                mBluetoothService
                        .scan(mRegisteredFacilityIds, scanMode)
                        .subscribe(new Action1<BluetoothAdvertisement>() {
                            @Override
                            public void call(BluetoothAdvertisement advertisement) {
                                Util.verifyMainThread();

                                final BluetoothPeripheral peripheral = advertisement.getPeripheral();
                                // A handle is matched by peripheral id, the same key used to store
                                // it below.
                                final PeripheralHandle existingHandle = mPeripheralHandles.get(peripheral.getId());

                                if (existingHandle != null) {
                                    final String ambiguousName = advertisement.getDeviceName();

                                    existingHandle.setPathLoss(advertisement.getPathLoss());
                                    // A null advertised name is stored as an empty string. On
                                    // first sighting, a null name falls back to the peripheral's
                                    // own name instead.
                                    existingHandle.setName(ambiguousName == null ? "" : ambiguousName);
                                    existingHandle.setRssi(advertisement.getRssi());
                                    existingHandle.setBluetoothReaderParameters(advertisement.getBluetoothReaderParameters());

                                    final DefaultReader reader = new DefaultReader(existingHandle);
                                    final long now = System.currentTimeMillis();
                                    if (now - existingHandle.getLastUpdatedTime() > ADVERTISEMENT_UPDATE_UI) {
                                        mBroadcastService.broadcastReaderUpdate(reader);
                                        existingHandle.setLastUpdatedTime(now);
                                    }

                                    final BluetoothAdvertisement.BluetoothReaderParameters params = advertisement.getBluetoothReaderParameters();

                                    final AuthenticationRequest request = new AuthenticationRequest(ConnectReason.AUTO, ReaderAction.requestAccess);

                                    final double pathLoss = advertisement.getPathLoss();
                                    // Auto-connect needs no active transaction, a path loss above
                                    // zero and not above the reader's threshold, and permission
                                    // from ApplicationState. With a threshold of 70, a path loss
                                    // of 65 connects, while 75 or 0 do not.
                                    if (mCurrentTransaction != null) {
                                        return;
                                    } else if (pathLoss > params.getAutoConnectPathLoss() || pathLoss <= 0.0) {
                                        return;
                                    } else if (!mApplicationState.isBleAutoConnectAllowed(params.isNfcEnabled())) {
                                        return;
                                    }

                                    try {
                                        connectToDevice(reader.getId(), request);
                                    } catch (ReaderConnectionError e) {
                                        // should not happen as we are connecting straight after locating the reader
                                        throw new FatalError("This should not happen because the reader has just been added", e);
                                    }
                                } else {
                                    // A first sighting is broadcast and stored but never
                                    // auto-connects. Only later advertisements for the same id
                                    // can.
                                    final BluetoothPeripheral newPeripheral = advertisement.getPeripheral();
                                    String printName = advertisement.getDeviceName() != null ? advertisement.getDeviceName() : newPeripheral.getName();
                                    PeripheralHandle handle = new PeripheralHandle(advertisement.getPathLoss(), printName, newPeripheral.getId(), newPeripheral, advertisement.getBluetoothReaderParameters());
                                    mBroadcastService.broadcastReaderUpdate(new DefaultReader(handle));
                                    mPeripheralHandles.put(handle.getId(), handle);
                                    startReaderExpiryTimer();
                                }
                            }
                        }, new Action1<Throwable>() {
                            // Any scan error is reported as SCAN_FAILED, and scanning stops
                            // through internalDisable.
                            @Override
                            public void call(Throwable throwable) {
                                LOG.error(throwable.toString());
                                mBroadcastService.broadcastConnectionManagerState("SCAN_FAILED");
                                internalDisable();
                            }
                        }));
    }

    /**
     * Re-issues the scan every 28 minutes while in background mode. scan replaces the previous
     * scan subscription rather than adding to it.
     */
    private void setBackgroundScanRestartTimer() {
        Util.verifyMainThread();
        mBackgroundScanRestartSubscription.set(
                Observable.interval(BACKGROUND_SCAN_RESTART_DELAY_MINUTES, TimeUnit.MINUTES, Clock.wrap(AndroidSchedulers.mainThread()))
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                // Also restarts the sweep, which may have stopped once the map
                                // emptied.
                                startReaderExpiryTimer();
                                if (!mScanMode.isBackgroundMode()) {
                                    return;
                                }
                                LOG.info("Restarting scan");
                                scan(mScanMode);
                            }
                        }));
    }

    private void startReaderExpiryTimer() {
        Util.verifyMainThread();
        // Nothing to sweep when no handles exist. New handles added in scan call this again to
        // start the sweep.
        if (!mPeripheralHandles.isEmpty() && !mReaderExpiryTimerEnabled) {
            mReaderExpiryTimerEnabled = true;
            mMainLooperHandler.postDelayed(readerTimerTickHandler, EXPIRED_DEVICE_SWEEP_INTERVAL_MILLISECONDS);
        }
    }

    private void stopReaderExpiryTimer() {
        Util.verifyMainThread();
        if (mReaderExpiryTimerEnabled) {
            // Clears every callback on the handler, which only the sweep uses.
            mMainLooperHandler.removeCallbacksAndMessages(null);
            mReaderExpiryTimerEnabled = false;
        }
    }

    /**
     * Starts or stops the BLE service wrapper to match the background mode and permissions, then,
     * if the machine is resting, marks the manager enabled and picks a foreground or background
     * scan.
     */
    private void triggerScanBasedOnScreenState() {
        Util.verifyMainThread();

        if (mScanMode.isBackgroundMode() && mEnvironment.isBluetoothScanningAvailable()
                && mEnvironment.isBackgroundLocationPermissionsEnabled()) {
            mBleServiceWrapper.start();
        } else {
            mBleServiceWrapper.stop();
        }

        // Foreground-only mode needs a visible activity, so with none, scanning waits for the
        // foreground event.
        if (mScanMode.isForegroundMode() && !mActivityMonitoringService.hasActiveActivity()) {
            LOG.debug("skipping triggerScanBasedOnScreenState; FOREGROUND_ONLY scan mode but zero activities");
            return;
        }

        final State currentState = mStateMachine.getCurrentState();
        // Only Idle and Disconnected start a scan here, so calls made during scanning or a
        // connection change nothing but the BLE service wrapper.
        if ((currentState == State.Disconnected || currentState == State.Idle) && mEnvironment.isBluetoothScanningAvailable()) {
            mBroadcastService.broadcastConnectionManagerState("ENABLED");
            mIsEnabled = true;
            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // Foreground scanning is used when the mode is foreground-only, the screen is
            // interactive, or background permission is missing. Only a non-interactive device with
            // background permission scans in the background.
            if (mScanMode.isForegroundMode() || (powerManager != null && powerManager.isInteractive())
                    || !mEnvironment.isBackgroundLocationPermissionsEnabled()) {
                mStateMachine.trigger(Event.ScanForeground);
            } else {
                if (mEnvironment.isBackgroundLocationPermissionsEnabled()) {
                    mStateMachine.trigger(Event.ScanBackground);
                }
            }
        }
    }

    /**
     * Returns the FIDO result only for an InvalidFidoResponse whose cause is a
     * FidoAuthenticationException, and null otherwise, which sends the Disconnected handler to its
     * other error branches.
     */
    private static FidoResult tryExtractFidoResult(Throwable error) {
        if (error instanceof AuthenticationException.InvalidFidoResponse) {
            final AuthenticationException.InvalidFidoResponse fidoEx =
                    (AuthenticationException.InvalidFidoResponse) error;
            if (fidoEx.getCause() instanceof FidoAuthenticationException) {
                return ((FidoAuthenticationException) fidoEx.getCause()).getResult();
            }
        }
        return null;
    }

    /**
     * Minimal Reader holding only the identifier, with an empty name. writeToParcel writes the id,
     * then the name.
     */
    private static Reader createSkeletonReader(final String identifier) {
        return new Reader() {
            @Override public String getId() {
                return identifier;
            }
            @Override
            public String getName() {
                return "";
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(getId());
                dest.writeString(getName());
            }
        };
    }
}
