/*
 * Models one Bluetooth LE peripheral found by scanning, driving it through a StateMachine built by
 * SessionStateMachineBuilder whose per-state enter and exit behaviour is supplied by the static
 * StateListener fields below. Every event goes through applyTransition, which logs it, applies it
 * to the machine and mirrors it onto the cached Presence held by the PresenceManager. Scan
 * results, server connects, enqueued commands and the three handler Runnables feed events in.
 * Connection, nonce-read, info-read and write callbacks are observed on the Android main thread
 * and feed the outcome back as further events. Pending and finished SessionResult lists, timing
 * stamps, RSSI and subscriptions are shared across those callbacks, and most mutation is guarded
 * by synchronizing on the state machine object. Observers receive an EnumSet of ObservableChange
 * through notify.
 */
package co.rallaro.sdk.services;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.api.Capability;
import co.rallaro.sdk.api.Command;
import co.rallaro.sdk.api.CommandToken;
import co.rallaro.sdk.api.DeviceType;
import co.rallaro.sdk.api.ExpirableManager;
import co.rallaro.sdk.api.Grant;
import co.rallaro.sdk.api.HealthManager;
import co.rallaro.sdk.api.HealthRequest;
import co.rallaro.sdk.api.HealthResponse;
import co.rallaro.sdk.api.HealthResult;
import co.rallaro.sdk.api.NotFound;
import co.rallaro.sdk.api.Presence;
import co.rallaro.sdk.api.PresenceHealth;
import co.rallaro.sdk.api.PresenceManager;
import co.rallaro.sdk.api.PresenceRequest;
import co.rallaro.sdk.api.TokensResponse;
import co.rallaro.sdk.api.UpdateAvailable;
import co.rallaro.sdk.api.http.ApiCallback;
import co.rallaro.sdk.settings.Setting;
import co.rallaro.sdk.stateful.StateListener;
import co.rallaro.sdk.stateful.StateMachine;
import co.rallaro.sdk.util.AnalyticsUtil;
import co.rallaro.sdk.util.BuildUtil;
import co.rallaro.sdk.util.CryptoUtil;
import com.google.api.client.util.ExponentialBackOff;
import co.rallaro.sdk.util.ExponentialMovingAverage;
import co.rallaro.sdk.util.Hex;
import co.rallaro.sdk.util.NetworkUtil;
import co.rallaro.sdk.util.SysLog;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleCharacteristicNotFoundException;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.exceptions.BleGattCallbackTimeoutException;
import com.polidea.rxandroidble2.exceptions.BleGattCannotStartException;
import com.polidea.rxandroidble2.exceptions.BleGattException;
import com.polidea.rxandroidble2.scan.ScanResult;

import com.polidea.rxandroidble2.Timeout;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

import com.polidea.rxandroidble2.scan.ScanRecord;


import timber.log.Timber;

/**
 * Identity for equals and hashCode is the peripheral address alone. The state machine object, not
 * the session, is the monitor used for locking throughout, so code that must agree with these
 * callbacks should lock state.
 */
public class Session extends Observable {
    /**
     * Delay before a retry from CONNECTING_WAIT when the averaged RSSI is below the adjusted
     * connect threshold; L1 is used at or above it (see getConnectingWaitRetryDelayByRssi).
     */
    private static final int CONNECTING_WAIT_RETRY_L0 = 500;
    private static final int CONNECTING_WAIT_RETRY_L1 = 1000;
    /**
     * Time limit in milliseconds given to discoverServices before the nonce read and before each
     * command write.
     */
    private static final int DISCOVERY_TIMEOUT = 3500;
    /**
     * These four statuses, plus 0, are the GATT statuses isSupportedDisconnection treats as an
     * ordinary disconnection, which leads the error handlers to drop rxBleConnection and apply
     * DISCONNECTED.
     */
    private static final int GATT_CONN_TERMINATE_LOCAL = 22;
    private static final int GATT_CONN_TERMINATE_PEER = 19;
    private static final int GATT_CONN_TERMINATE_POWER_OFF = 21;
    private static final int GATT_CONN_TERMINATE_RESOURCES = 20;
    /**
     * 43200000 ms is 12 hours; enterIgnored schedules dispatchTimeout after this long instead of
     * SESSION_TIMEOUT.
     */
    private static final int IGNORED_SESSION_TIMEOUT = 43200000;
    /**
     * Floor RSSI used both as the starting value and as the marker written by dispatchRetry once
     * advertisements have gone stale.
     */
    private static final int INIT_RSSI = -127;
    /**
     * Base connect threshold in dBm; getRssiAdjusted adds the per-model entry from
     * MIN_CONNECT_RSSI_MAP before isConnectable compares it with getRssi.
     */
    private static final int MIN_CONNECT_RSSI = -80;
    // Per-model offset applied to the minimum RSSI required to connect
    private static final Map<BuildUtil.AndroidModel, Integer> MIN_CONNECT_RSSI_MAP = new HashMap<BuildUtil.AndroidModel, Integer>() {
        {
            // Each entry is added to MIN_CONNECT_RSSI: an entry of -8 lets a session connect at
            // -88 dBm or stronger, while the UNKNOWN entry of 4 raises the bar to -76 dBm; a model
            // with no entry uses -80 dBm unchanged.
            put(BuildUtil.AndroidModel.SAMSUNG_S7, -2);
            put(BuildUtil.AndroidModel.SAMSUNG_S8, -4);
            put(BuildUtil.AndroidModel.SAMSUNG_S9, -1);
            put(BuildUtil.AndroidModel.SAMSUNG_S10, -2);
            put(BuildUtil.AndroidModel.SAMSUNG_J8, -2);
            put(BuildUtil.AndroidModel.SAMSUNG_NOTE_8, -2);
            put(BuildUtil.AndroidModel.NEXUS_5X, -1);
            put(BuildUtil.AndroidModel.PIXEL_4, -6);
            put(BuildUtil.AndroidModel.PIXEL_3, -8);
            put(BuildUtil.AndroidModel.PIXEL_2, -4);
            put(BuildUtil.AndroidModel.PIXEL_1, -8);
            put(BuildUtil.AndroidModel.UNKNOWN, 4);
        }
    };
    /**
     * Initial and maximum intervals are equal, so the base back-off interval for presence requests
     * does not grow between attempts; the back-off stops once NETWORK_TIMEOUT (20 seconds) has
     * elapsed since its last reset.
     */
    private static final int NETWORK_RETRY = 2000;
    private static final int NETWORK_RETRY_MAX = 2000;
    private static final int NETWORK_TIMEOUT = 20000;
    /**
     * Number of resubscriptions passed to retry() for the nonce read, each command write and the
     * receipt read.
     */
    private static final int OPERATION_RETRY_COUNT = 3;
    /**
     * Connection timeout for establishConnection on API levels below 24;
     * OPERATION_TIMEOUT_N_HIGHER applies from 24 up.
     */
    private static final int OPERATION_TIMEOUT = 4000;
    private static final int OPERATION_TIMEOUT_N_HIGHER = 2500;
    /**
     * Delay after which dispatchTimeout fires TIMEOUT once INIT or IDLE has been entered; each of
     * those entries cancels any earlier posting before re-posting.
     */
    private static final int SESSION_TIMEOUT = 60000;
    /**
     * 900000 ms is 15 minutes, the lifetime given to tokens signed locally from a grant and nonce
     * in onNonceRead and enqueueGrantCapability.
     */
    private static final int TOKEN_EXPIRY_V14 = 900000;
    static final StateListener<Session> onEnterInit = Session::enterInit;
    /**
     * Cancels the session timeout that enterInit scheduled, so leaving INIT in time never produces
     * a stray TIMEOUT later.
     */
    static final StateListener<Session> onExitInit = session -> session.handler.removeCallbacks(session.dispatchTimeout);
    static final StateListener<Session> onEnterConnecting = Session::enterConnecting;
    /**
     * Leaving CONNECTING for any reason stamps every pending result's connectedTime, so
     * per-command timing counts from the end of the connect attempt.
     */
    static final StateListener<Session> onExitConnecting = session -> {
        session.handler.removeCallbacks(session.dispatchRetry);
        for (SessionResult result : session.pendingCommands) {
            result.connectedTime = System.currentTimeMillis();
        }
    };
    static final StateListener<Session> onEnterConnectingWait = Session::enterConnectingWait;
    /**
     * Both callbacks are removed because CONNECTING_WAIT may have been scheduled for a retry by
     * RSSI or by processScanResult, and neither may fire after the state is left.
     */
    static final StateListener<Session> onExitConnectingWait = session -> {
        session.handler.removeCallbacks(session.dispatchRetry);
        session.handler.removeCallbacks(session.dispatchTimeout);
    };
    static final StateListener<Session> onEnterReadingNonce = Session::enterReadingNonce;
    /**
     * Disposing the read on exit keeps a late nonce result or error from applying READ_OK or an
     * error event to a state that no longer expects it.
     */
    static final StateListener<Session> onExitReading = Session::unsubscribeReadNonceSubscription;
    static final StateListener<Session> onEnterRequesting = Session::enterRequesting;
    static final StateListener<Session> onEnterRequestingWait = Session::enterRequestingWait;
    static final StateListener<Session> onExitRequestingWait = session -> session.handler.removeCallbacks(session.dispatchRetry);
    static final StateListener<Session> onEnterReady = Session::enterReady;
    /**
     * Both notification subscriptions are disposed when READY is left.
     */
    static final StateListener<Session> onExitReady = session -> {
        session.unsubscribeNotificationStreamSubscription();
        session.unsubscribeNotificationSubscription();
    };
    /**
     * A named class rather than a lambda, because entering WRITING needs the helper methods
     * onCommandWritten and onCommandWriteError it carries.
     */
    static final StateListener<Session> onEnterWriting = new OnEnterWritingStateListener();
    static final StateListener<Session> onExitWriting = Session::unsubscribeWriteCommandSubscription;
    static final StateListener<Session> onEnterIdle = Session::enterIdle;
    static final StateListener<Session> onExitIdle = session -> session.handler.removeCallbacks(session.dispatchTimeout);
    static final StateListener<Session> onExitIgnored = session -> session.handler.removeCallbacks(session.dispatchTimeout);
    static final StateListener<Session> onEnterLost = Session::enterLost;
    static final StateListener<Session> onEnterIgnored = Session::enterIgnored;
    @SuppressLint("CheckResult")
    static final StateListener<Session> onEnterReadingInfo = Session::enterReadingInfo;
    static final StateListener<Session> onExitReadingInfo = Session::unsubscribeReadInfoSubscription;
    /**
     * Key passed to every PresenceManager lookup; the cached Presence it names is read and
     * re-registered by most callbacks here.
     */
    public String presenceId;
    /**
     * Checked before connecting, reading the nonce, reading info and writing; a null setting or a
     * false value stops the operation, and in the read and write paths closes the session.
     */
    Setting<Boolean> signalEnabled;
    /**
     * Set with nonce in onNonceRead and cleared with it in enterIdle; both are sent with presence
     * and health requests.
     */
    private Date nonceCreatedAt;
    private Handler handler;
    /**
     * Set by closeOnReady() and consumed by enterReady, which then closes the session; enterInit
     * and enterIdle clear it so a stale request does not carry into a later visit to READY.
     */
    private boolean closeOnReady;
    /**
     * False from construction and set true by enterReady; in this class it is never set back, and
     * processScanResult uses it to leave PENDING_NETWORK without reconnecting.
     */
    private boolean resolved;
    /**
     * Name from the latest scan record; a scan result without a record keeps the previous value.
     * It is copied into PresenceHealth when info is read.
     */
    private String bleName;
    private String name;
    AnalyticsUtil analyticsUtil;
    /**
     * Peripheral address captured from the device at construction; connect uses it to fetch the
     * device again after disconnect has cleared device.
     */
    String address;
    RxBleDevice device;
    RxBleClient rxBleClient;
    RxBleConnection rxBleConnection;
    private ConnectivityManager cm;
    private ExpirableManager em;
    PresenceManager pm;
    /**
     * A live (non-disposed) subscription means a connection is up or being attempted; connect
     * refuses to start a second one while this holds.
     */
    private Disposable connectSubscription;
    private Disposable readNonceSubscription;
    private Disposable readInfoSubscription;
    private Disposable writeCommandSubscription;
    private Disposable notificationSubscription;
    private Disposable notificationStreamSubscription;
    /**
     * Shared by enterRequestingWait; it is reset on entering INIT, READY, IDLE and IGNORED so each
     * new request cycle gets the full 20-second window.
     */
    private ExponentialBackOff backoffRequest = new ExponentialBackOff.Builder().setInitialIntervalMillis(NETWORK_RETRY).setMaxIntervalMillis(NETWORK_RETRY_MAX).setMaxElapsedTimeMillis(NETWORK_TIMEOUT).build();
    /**
     * Posted whenever a command is queued and when READY is entered with pending work. If
     * disconnected it asks to connect, provided the signal is strong enough or the session is
     * still in INIT, or otherwise fails with ERROR; if connected it asks to write. Each event is
     * applied only if the current state accepts it.
     */
    private Runnable dispatchPending = new Runnable() {
        @Override
        public void run() {
            synchronized (Session.this.state) {
                if (!Session.this.isConnected()) {
                    if (Session.this.isConnectable() || Session.this.state.getState() == State.INIT) {
                        if (Session.this.state.accepts(Event.PENDING_CONNECT)) {
                            Session.this.applyTransition(Event.PENDING_CONNECT);
                        }
                    } else if (Session.this.state.accepts(Event.ERROR)) {
                        Session.this.applyTransition(Event.ERROR);
                    }
                } else if (Session.this.state.accepts(Event.PENDING_WRITE)) {
                    Session.this.applyTransition(Event.PENDING_WRITE);
                }
            }
        }
    };
    /**
     * Fires after a wait in CONNECTING_WAIT or REQUESTING_WAIT. Advertisement age decides the
     * outcome: over 60000 ms the RSSI history is dropped and RETRY_ERROR applied; over 6000 ms the
     * average is pulled toward -127 and RETRY applied; fresher still, RETRY alone. Nothing is
     * applied while the BLE client is not READY or the signal setting is off.
     */
    private Runnable dispatchRetry = new Runnable() {
        @Override
        public void run() {
            synchronized (Session.this.state) {
                if (Session.this.rxBleClient != null && Session.this.rxBleClient.getState().equals(RxBleClient.State.READY)) {
                    if (Session.this.signalEnabled != null && Session.this.signalEnabled.get().booleanValue()) {
                        long timeSinceLastAdvertisement = Session.this.timeSinceLastAdvertisement();
                        // With no advertisement ever seen, timeSinceLastAdvertisement returns
                        // Long.MAX_VALUE, so this branch is taken.
                        if (timeSinceLastAdvertisement > 60000) {
                            Timber.d("[%s] Clearing last rssi (was %d)\n", Session.this.getName(), Integer.valueOf(Session.this.getRssi()));
                            Session.this.lastAdvertisementRssi = Session.INIT_RSSI;
                            Session.this.rssi = null;
                            if (Session.this.state.accepts(Event.RETRY_ERROR)) {
                                Session.this.applyTransition(Event.RETRY_ERROR);
                            }
                        } else if (timeSinceLastAdvertisement > 6000) {
                            // Feeding -127 into the moving average lowers getRssi gradually rather
                            // than resetting it, so a few stale seconds weaken the estimate
                            // without discarding it.
                            Session.this.lastAdvertisementRssi = Session.INIT_RSSI;
                            if (Session.this.rssi != null) {
                                Session.this.rssi.update(Session.this.lastAdvertisementRssi);
                                Session.this.notify(EnumSet.of(ObservableChange.RSSI));
                            }
                            if (Session.this.state.accepts(Event.RETRY)) {
                                Session.this.applyTransition(Event.RETRY);
                            }
                        } else if (Session.this.state.accepts(Event.RETRY)) {
                            Session.this.applyTransition(Event.RETRY);
                        }
                    } else {
                        Timber.w("[%s] Relay Beacon is not enabled, not applying RETRY, rssi=%ddBm", Session.this.getName(), Integer.valueOf(Session.this.getRssi()));
                    }
                } else {
                    Timber.w("[%s] RxBleClient is null or not READY, not applying RETRY, rssi=%ddBm", Session.this.getName(), Integer.valueOf(Session.this.getRssi()));
                }
            }
        }
    };
    /**
     * Posted with SESSION_TIMEOUT on entering INIT or IDLE and with IGNORED_SESSION_TIMEOUT on
     * entering IGNORED; fires TIMEOUT only if the state at that moment accepts it.
     */
    private Runnable dispatchTimeout = new Runnable() {
        @Override
        public void run() {
            synchronized (Session.this.state) {
                if (Session.this.state.accepts(Event.TIMEOUT)) {
                    Session.this.applyTransition(Event.TIMEOUT);
                }
            }
        }
    };
    /**
     * Per-attempt timestamps in milliseconds, each stamped when its state is entered or its
     * operation completes and used only to log elapsed times; enterIdle resets most of them to 0.
     */
    private long connectingTime = 0;
    private long connectingWaitTime = 0;
    private long connectedTime = 0;
    private long readingNonceTime = 0;
    private long readNonceTime = 0;
    private long requestingTime = 0;
    private long requestedTime = 0;
    private long writingTime = 0;
    private long writtenTime = 0;
    private long readingInfoTime = 0;
    private long readInfoTime = 0;
    /**
     * Unlike the per-attempt stamps, this is not reset in enterIdle, so timeSinceLastConnection
     * measures from the most recent successful connect of this object.
     */
    private long lastConnectedAt = 0;
    /**
     * The difference total minus successful is logged as the retry count when a write succeeds;
     * total rises on each connect attempt, successful on each onConnected.
     */
    private int successfulConnectionAttempts = 0;
    private int totalConnectionAttempts = 0;
    /**
     * Time of the last accepted health post; onHealthRead posts again only once 60000 ms have
     * passed since it. It is set only on success, so a failed post is retried at the next read.
     */
    private long lastHealthResultPost = 0;
    /**
     * Work waiting to be written, at most one result per type because addResult replaces any
     * earlier one; the writing listener always takes index 0.
     */
    List<SessionResult> pendingCommands = new ArrayList<>();
    /**
     * History of finalized results, also one per type, newest at the end so getLastResult reads
     * the tail.
     */
    private List<SessionResult> previousCommands = new ArrayList<>();
    /**
     * Wall-clock time of the latest scan result, 0 until the first; FreshnessComparator and
     * timeSinceLastAdvertisement both treat 0 as never seen.
     */
    long lastAdvertisement = 0;
    /**
     * Set from lastAdvertisement only when a scan result updates an existing average, so it stays
     * behind for the very first result; processScanResult compares the two.
     */
    private long lastAdvertisementReport = 0;
    private int lastAdvertisementRssi = INIT_RSSI;
    /**
     * Smoothed RSSI, null until the first scan result and again after dispatchRetry finds
     * advertisements more than 60 seconds old; getRssi falls back to lastAdvertisementRssi while
     * it is null.
     */
    private ExponentialMovingAverage rssi = null;
    /**
     * Cached per-model offset, looked up lazily; null means no adjustment.
     */
    private Integer adjustmentCoefficient = null;
    /**
     * Hex string of the bytes read from the nonce characteristic, used to sign grant capabilities;
     * cleared in enterIdle.
     */
    private String nonce = null;
    /**
     * Besides holding the current state, this object is the lock for lists, subscriptions and
     * transitions in this class.
     */
    StateMachine<State, Event, Session> state = new SessionStateMachineBuilder().build();

    /**
     * Orders sessions by most recent advertisement first, with never-advertised sessions
     * (lastAdvertisement 0) placed last; for example times 5000, 0 and 9000 sort as 9000, 5000, 0.
     */
    public static class FreshnessComparator implements Comparator<Session> {
        @Override
        public int compare(Session session, Session session2) {
            if (session.lastAdvertisement == 0 && session2.lastAdvertisement == 0) {
                return 0;
            }
            if (session.lastAdvertisement == 0) {
                return 1;
            }
            if (session2.lastAdvertisement == 0) {
                return -1;
            }
            // A larger timestamp on the second session means it is fresher, so the first sorts
            // after it.
            if (session2.lastAdvertisement > session.lastAdvertisement) {
                return 1;
            }
            return session2.lastAdvertisement < session.lastAdvertisement ? -1 : 0;
        }
    }

    /**
     * Sets up the main-thread handler, wiring and registration with the PresenceManager, then
     * fires INITIALIZED only when a device was supplied and the machine accepts it.
     */
    Session(RxBleDevice bleDevice, PresenceManager presenceManager, ConnectivityManager connectivityManager, AnalyticsUtil analytics, RxBleClient rxBleClient, ExpirableManager expirableManager, String presenceCardId, Setting<Boolean> signalEnabled) {
        // All Runnables run on this handler, which keeps posted transitions on the main looper
        // where the Rx callbacks are also observed.
        Looper looper = Looper.getMainLooper();
        if (looper != null) {
            this.handler = new Handler(looper);
        } else {
            this.handler = new Handler();
        }
        if (bleDevice == null) {
            this.address = null;
        } else {
            this.address = bleDevice.getMacAddress();
        }
        this.analyticsUtil = analytics;
        this.device = bleDevice;
        this.cm = connectivityManager;
        this.em = expirableManager;
        this.pm = presenceManager;
        this.resolved = false;
        this.rxBleClient = rxBleClient;
        if (presenceManager != null) {
            presenceManager.registerSession(this);
        }
        this.presenceId = presenceCardId;
        this.signalEnabled = signalEnabled;
        // Without a device the session stays in the builder's starting state and no INIT work
        // (timeout, cleanup) happens.
        if (bleDevice != null && this.state.accepts(Event.INITIALIZED)) {
            applyTransition(Event.INITIALIZED);
        }
    }

    /**
     * Removes the first existing result of the same type, then appends the new one. For example,
     * with [unlock, unlock-auto] in the list, adding a new unlock gives [unlock-auto, unlock];
     * this keeps one result per type with the newest last.
     */
    private void addResult(List<SessionResult> results, SessionResult result) {
        synchronized (this.state) {
            ListIterator<SessionResult> it = results.listIterator();
            List<SessionResult> toRemove = new ArrayList<>();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                SessionResult sessionResult = it.next();
                String resultType = null;
                if (sessionResult != null) {
                    resultType = sessionResult.getType();
                }
                if (resultType != null && resultType.equals(result.getType())) {
                    toRemove.add(sessionResult);
                    break;
                }
            }
            // Removal happens after the scan so the list is not modified while the iterator walks
            // it.
            if (toRemove.size() > 0) {
                results.removeAll(toRemove);
            }
            results.add(result);
        }
    }

    /**
     * Starts a connection attempt if the BLE client is READY, the signal setting is on, no attempt
     * is live and the signal is strong enough. A weak signal applies SIGNAL_WEAK; a disabled
     * setting closes the session; a client that is missing or not READY applies
     * BLUETOOTH_UNAVAILABLE. Connection and errors are delivered on the main thread.
     */
    private void connect() {
        RxBleClient rxBleClient = this.rxBleClient;
        if (rxBleClient != null && rxBleClient.getState().equals(RxBleClient.State.READY)) {
            Setting<Boolean> setting = this.signalEnabled;
            if (setting != null && setting.get().booleanValue()) {
                // disconnect clears device, so a reconnect must fetch it again by address.
                if (this.device == null) {
                    this.device = this.rxBleClient.getBleDevice(this.address);
                }
                if (this.connectSubscription == null || this.connectSubscription.isDisposed()) {
                    // Checked only here, after the subscription test, so an attempt already in
                    // progress is not cancelled by a weaker reading.
                    if (!isConnectable()) {
                        applyTransition(Event.SIGNAL_WEAK);
                        return;
                    }
                    Timber.d("[%s] Establishing connection, rssi=%ddBm", getName(), Integer.valueOf(getRssi()));
                    // Shorter connection timeout from API level 24 on
                    Timeout timeout = Build.VERSION.SDK_INT >= 24 ? new Timeout(OPERATION_TIMEOUT_N_HIGHER, TimeUnit.MILLISECONDS) : new Timeout(OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
                    // Counted before subscribing, so attempts that fail immediately still show up
                    // in the retry figure logged after a write.
                    this.totalConnectionAttempts++;
                    // The first argument false asks for a direct connection rather than
                    // auto-connect; the timeout chosen above bounds the attempt.
                    this.connectSubscription = this.device.establishConnection(false, timeout).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onConnected, this::onConnectionError);
                } else {
                    Timber.w("[%s] Already connected or trying to connect, rssi=%ddBm", getName(), Integer.valueOf(getRssi()));
                }
            } else {
                String msg = String.format(Locale.US, "[%s] Failed to connect: Relay Beacon is not enabled, rssi=%ddBm", getName(), Integer.valueOf(getRssi()));
                Timber.e(new Exception(msg));
                close();
            }
        } else {
            String msg = String.format(Locale.US, "[%s] Failed to connect: RxBleClient is null or not READY, rssi=%ddBm", getName(), Integer.valueOf(getRssi()));
            applyTransition(Event.BLUETOOTH_UNAVAILABLE);
            Timber.e(new Exception(msg));
            this.analyticsUtil.logGattError("RxBleClient is null or not READY", State.CONNECTING.name(), this.presenceId);
        }
    }

    /**
     * Keeps the connection for later reads and writes, records timing and counters, then applies
     * CONNECTED while holding the state lock.
     */
    private void onConnected(RxBleConnection connection) {
        synchronized (this.state) {
            this.rxBleConnection = connection;
            this.connectedTime = System.currentTimeMillis();
            long connectionTime = this.connectedTime - this.connectingTime;
            SysLog.d("2.2.1", this.presenceId);
            Timber.d("[%s] Connected, %d ms since CONNECTING, rssi=%ddBm", getName(), Long.valueOf(connectionTime), Integer.valueOf(getRssi()));
            this.lastConnectedAt = System.currentTimeMillis();
            this.successfulConnectionAttempts++;
            applyTransition(Event.CONNECTED);
        }
    }

    /**
     * Disposes the attempt, then branches on state. Outside CONNECTING and READY it applies the
     * first accepted of DISCONNECTED, ERROR or TIMEOUT, closing if none is accepted. In those two
     * states it hands any still-current token of a pending command back to the presence cache,
     * cancels pending health and receipt reads, and defers the error to handleConnectionError.
     */
    private void onConnectionError(Throwable throwable) {
        synchronized (this.state) {
            unsubscribeConnectSubscription();
            Timber.w("[%s] Disconnected in %s, should be handled in relevant state failure=%s, rssi=%ddBm", getName(), this.state.getState().name(), throwable.toString(), Integer.valueOf(getRssi()));
            if (!this.state.getState().equals(State.CONNECTING) && !this.state.getState().equals(State.READY)) {
                Timber.w("connectSubscription state=" + this.state.getState().toString() + " throwable=" + throwable + " presenceId=" + this.presenceId);
                if (this.state.accepts(Event.DISCONNECTED)) {
                    applyTransition(Event.DISCONNECTED);
                } else if (this.state.accepts(Event.ERROR)) {
                    applyTransition(Event.ERROR);
                } else if (this.state.accepts(Event.TIMEOUT)) {
                    applyTransition(Event.TIMEOUT);
                } else {
                    Timber.d("connectSubscription unhandled state=" + this.state.getState().toString() + " throwable=" + throwable + " presenceId=" + this.presenceId);
                    close();
                }
            } else {
                Presence presence = this.pm.getImmediate(this.presenceId);
                if (this.pendingCommands.size() > 0 && presence != null) {
                    for (SessionResult result : this.pendingCommands) {
                        Command cmd = presence.getCommand(result.getType());
                        CommandToken token = result.getToken();
                        // Only tokens still current are returned to the command, so a later
                        // enqueueCommand can reuse them rather than request fresh ones.
                        if (cmd != null && token != null && token.isCurrent()) {
                            Timber.w("[%s] Token for pending %s not written (due to disconnection) still current, putting back in cache, rssi=%ddBm", getName(), cmd.id, Integer.valueOf(getRssi()));
                            cmd.putCurrentToken(token);
                            this.pm.registerPresence(presence, this);
                        }
                    }
                    removePendingCommands("read-health");
                    removePendingCommands("read-receipt");
                }
                // Posting with zero delay runs the error transition after this callback and its
                // lock have finished, rather than nested inside them.
                this.handler.postDelayed(() -> handleConnectionError(throwable), 0L);
            }
        }
    }

    /**
     * Maps a connection error to an event: callback timeout is tested before the general
     * BleGattException branch so it gets TIMEOUT, other GATT errors give ERROR, disconnection
     * gives DISCONNECTED; any other throwable applies nothing.
     */
    private void handleConnectionError(Throwable throwable) {
        synchronized (this.state) {
            if (throwable instanceof BleGattCallbackTimeoutException) {
                applyTransition(Event.TIMEOUT);
            } else if (throwable instanceof BleGattException) {
                applyTransition(Event.ERROR);
            } else if (throwable instanceof BleDisconnectedException) {
                applyTransition(Event.DISCONNECTED);
            }
        }
    }

    /**
     * DISCONNECTED is applied only when a live subscription was actually disposed, so calling this
     * while idle fires no event.
     */
    private void disconnect() {
        if (this.connectSubscription != null && !this.connectSubscription.isDisposed()) {
            this.connectSubscription.dispose();
            applyTransition(Event.DISCONNECTED);
        }
        // Cleared in every case, which forces connect to obtain a fresh device object from the
        // client by address.
        this.device = null;
    }

    private void enqueuePending(SessionResult result) {
        addResult(this.pendingCommands, result);
    }

    /**
     * Moves a result from pending to history; the history copy replaces any older finished result
     * of the same type.
     */
    private void enqueueResult(SessionResult result) {
        this.pendingCommands.remove(result);
        addResult(this.previousCommands, result);
    }

    /**
     * Finalizes every pending result with the given status.
     */
    private void finalizeAll(int status) {
        synchronized (this.state) {
            // Copying and clearing first means finalizeCommand's removal from pendingCommands does
            // not disturb this loop and finds nothing left to remove.
            List<SessionResult> results = new ArrayList<>(this.pendingCommands);
            this.pendingCommands.clear();
            for (SessionResult result : results) {
                finalizeCommand(result, status);
            }
        }
    }

    /**
     * Returns the matching result nearest the end of the list, which under addResult's ordering is
     * the newest; null when nothing matches.
     */
    private SessionResult findResult(List<SessionResult> results, String commandId) {
        synchronized (this.state) {
            SessionResult result = null;
            ListIterator<SessionResult> it = results.listIterator(results.size());
            while (true) {
                if (!it.hasPrevious()) {
                    break;
                }
                SessionResult sessionResult = it.previous();
                String resultType = null;
                if (sessionResult != null) {
                    resultType = sessionResult.getType();
                }
                if (resultType != null && resultType.equals(commandId)) {
                    result = sessionResult;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * These builders only format log text; each includes the session name and current RSSI.
     */
    private String generateReadExceptionMessage(Throwable throwable) {
        return String.format(Locale.US, "[%s] Failed to read %s: %s, rssi=%ddBm", getName(), AssignedNumbers.Characteristic.NONCE, throwable.toString(), Integer.valueOf(getRssi()));
    }

    private String generateReadInfoExceptionMessage(Throwable throwable) {
        return String.format(Locale.US, "[%s] Failed to read device info: %s, rssi=%ddBm", getName(), throwable.toString(), Integer.valueOf(getRssi()));
    }

    private String generateSubscribeExceptionMessage(Throwable throwable) {
        return String.format(Locale.US, "[%s] Failed to subscribe %s: %s, rssi=%ddBm", getName(), AssignedNumbers.Characteristic.COMMAND, throwable.toString(), Integer.valueOf(getRssi()));
    }

    private String generateWriteExceptionMessage(Throwable throwable, SessionResult result, int status) {
        return String.format(Locale.US, "[%s] Failed to write %s: %s, type=%s, status=%d, rssi=%ddBm", getName(), AssignedNumbers.Characteristic.COMMAND, throwable.toString(), result.getType(), Integer.valueOf(status), Integer.valueOf(getRssi()));
    }

    /**
     * ProxySDK's component supplies the phone model once; a model with no map entry leaves the
     * field null, which callers read as no adjustment.
     */
    private Integer getAdjustmentCoefficient() {
        if (this.adjustmentCoefficient == null) {
            BuildUtil.AndroidModel model = ProxySDK.getComponent().model();
            this.adjustmentCoefficient = MIN_CONNECT_RSSI_MAP.get(model);
        }
        return this.adjustmentCoefficient;
    }

    /**
     * Example with a -8 entry: the threshold is -88, so an RSSI of -90 retries after 500 ms and
     * -70 after 1000 ms.
     */
    private long getConnectingWaitRetryDelayByRssi() {
        int minRssi = getRssiAdjusted(MIN_CONNECT_RSSI);
        if (getRssi() < minRssi) {
            return CONNECTING_WAIT_RETRY_L0;
        }
        return CONNECTING_WAIT_RETRY_L1;
    }

    /**
     * Adds the model offset to the requested value, for example -80 plus the UNKNOWN entry 4 gives
     * -76.
     */
    private int getRssiAdjusted(int desiredRssi) {
        Integer adjustment = getAdjustmentCoefficient();
        if (adjustment != null) {
            return desiredRssi + adjustment.intValue();
        }
        return desiredRssi;
    }

    /**
     * True when the current RSSI meets the adjusted threshold; with the UNKNOWN entry, -76 passes
     * and -77 does not.
     */
    private boolean isConnectable() {
        synchronized (this.state) {
            int desiredRssi = getRssiAdjusted(MIN_CONNECT_RSSI);
            return getRssi() >= desiredRssi;
        }
    }

    /**
     * Status 0 and the four GATT_CONN_TERMINATE constants count as disconnections; every other
     * status is treated as a failure by the error handlers.
     */
    private boolean isSupportedDisconnection(int status) {
        return status == 0 || status == GATT_CONN_TERMINATE_PEER || status == GATT_CONN_TERMINATE_POWER_OFF || status == GATT_CONN_TERMINATE_RESOURCES || status == GATT_CONN_TERMINATE_LOCAL;
    }

    /**
     * Resets the session to a clean start: drops any connection, restarts the back-off, replaces
     * both handler callbacks with a single SESSION_TIMEOUT, cancels all pending commands and
     * forgets any close-on-ready request.
     */
    private static void enterInit(Session session) {
        session.logState();
        // disconnect applies DISCONNECTED only when a live attempt existed.
        session.disconnect();
        session.backoffRequest.reset();
        session.handler.removeCallbacks(session.dispatchRetry);
        session.handler.removeCallbacks(session.dispatchTimeout);
        session.handler.postDelayed(session.dispatchTimeout, SESSION_TIMEOUT);
        session.finalizeAll(SessionResult.RESULT_CANCELLED);
        session.closeOnReady = false;
    }

    /**
     * Decides whether a BLE connection is needed. A new session whose last successful auto-command
     * token is not expiring goes straight to CONNECT_OK. Without network, it proceeds only if
     * cached tokens make writing possible; otherwise NETWORK_UNAVAILABLE. Then timers are cleared
     * and connect is called.
     */
    private static void enterConnecting(Session session) {
        if (session.pendingCommands.size() == 0) {
            Presence presence = session.pm.getImmediate(session.presenceId);
            if (presence != null) {
                CommandToken lastAutoCommand = presence.lastSuccessfulAutoCommand;
                // This shortcut notifies READY without connecting or stamping connectingTime.
                if (lastAutoCommand != null && !lastAutoCommand.isExpiring()) {
                    Timber.w("[%s] No pending command (new session) and last auto-command successful, skipping connect, rssi=%ddBm", session.getName(), Integer.valueOf(session.getRssi()));
                    session.connectedTime = System.currentTimeMillis();
                    session.pm.registerPresence(presence, session);
                    session.notify(EnumSet.of(ObservableChange.READY));
                    session.applyTransition(Event.CONNECT_OK);
                    return;
                }
            }
        }
        // The offline checks only run when the network is down; with network up the session always
        // attempts to connect.
        if (!NetworkUtil.isNetworkUp(session.cm)) {
            if (session.pendingCommands.size() == 0) {
                Timber.i("[%s] No pending command (new session), rssi=%ddBm", session.getName(), Integer.valueOf(session.getRssi()));
                // A new session with no cached unlock-auto token has nothing it could write
                // offline.
                if (!session.pm.hasCurrentPresenceCache(session.presenceId, "unlock-auto")) {
                    Timber.w("[%s] Network unavailable and no token (new session), rssi=%ddBm", session.getName(), Integer.valueOf(session.getRssi()));
                    session.applyTransition(Event.NETWORK_UNAVAILABLE);
                    return;
                }
            } else {
                Timber.i("[%s] %d pending command(s), finalizing any without a cached token, rssi=%ddBm", session.getName(), Integer.valueOf(session.pendingCommands.size()), Integer.valueOf(session.getRssi()));
                // Iterate over a copy: finalizing removes the result from pendingCommands
                ListIterator<SessionResult> it = new ArrayList<>(session.pendingCommands).listIterator();
                List<SessionResult> removals = new ArrayList<>();
                while (it.hasNext()) {
                    SessionResult result = it.next();
                    // Results without a token cannot be completed offline, so they are cancelled
                    // with RESULT_CANCELLED_NO_NETWORK; results carrying a token stay queued.
                    if (result.getToken() == null) {
                        Timber.w("[%s] Network unavailable and no token for %s, rssi=%ddBm", session.getName(), result.getType(), Integer.valueOf(session.getRssi()));
                        removals.add(result);
                        session.finalizeCommand(result, SessionResult.RESULT_CANCELLED_NO_NETWORK);
                        continue;
                    }
                    Timber.i("[%s] Network unavailable but have token for %s, rssi=%ddBm", session.getName(), result.getType(), Integer.valueOf(session.getRssi()));
                }
                if (removals.size() > 0) {
                    session.pendingCommands.removeAll(removals);
                }
                // If every pending command was cancelled above, there is nothing to connect for.
                if (session.pendingCommands.size() == 0) {
                    Timber.i("[%s] No pending commands remaining, not connecting, rssi=%ddBm", session.getName(), Integer.valueOf(session.getRssi()));
                    session.applyTransition(Event.NETWORK_UNAVAILABLE);
                    return;
                }
            }
        }
        session.logState();
        session.connectingTime = System.currentTimeMillis();
        session.handler.removeCallbacks(session.dispatchRetry);
        session.handler.removeCallbacks(session.dispatchTimeout);
        // Both handler callbacks are cleared before connecting so no stale retry or timeout fires
        // during the attempt.
        session.connect();
    }

    /**
     * Drops the failed attempt and schedules dispatchRetry after 500 or 1000 ms depending on
     * signal strength.
     */
    private static void enterConnectingWait(Session session) {
        session.logState();
        session.handler.removeCallbacks(session.dispatchRetry);
        session.handler.removeCallbacks(session.dispatchTimeout);
        session.unsubscribeConnectSubscription();
        long retryDelay = session.getConnectingWaitRetryDelayByRssi();
        session.handler.postDelayed(session.dispatchRetry, retryDelay);
        // Recorded so processScanResult can shorten or end the wait when a fresh advertisement
        // arrives.
        session.connectingWaitTime = System.currentTimeMillis();
        Timber.i("[%s] Will retry in %d ms, rssi=%ddBm", session.getName(), Long.valueOf(retryDelay), Integer.valueOf(session.getRssi()));
    }

    /**
     * Checks, in order, client READY, signal setting, connected device and non-null connection,
     * each failure taking its own path; then discovers services and reads the nonce
     * characteristic.
     */
    private static void enterReadingNonce(Session session) {
        session.logState();
        session.readingNonceTime = System.currentTimeMillis();
        RxBleClient rxBleClient = session.rxBleClient;
        // Guard failures here apply ERROR and log a GATT error; a disabled setting instead closes
        // the session.
        if (rxBleClient != null && rxBleClient.getState().equals(RxBleClient.State.READY)) {
            Setting<Boolean> setting = session.signalEnabled;
            if (setting != null && setting.get().booleanValue()) {
                if (!session.isConnected()) {
                    String msg = String.format(Locale.US, "[%s] Failed to read %s: device is not connected, rssi=%ddBm", session.getName(), AssignedNumbers.Characteristic.NONCE, Integer.valueOf(session.getRssi()));
                    Timber.e(new Exception(msg));
                    session.applyTransition(Event.ERROR);
                    session.analyticsUtil.logGattError("device is not connected", State.READING_NONCE.name(), session.presenceId);
                    return;
                }
                RxBleConnection connection = session.rxBleConnection;
                if (connection == null) {
                    NullPointerException e = new NullPointerException("rxBleConnection null in onEnterReadingNonce");
                    Timber.e(e, "[%s] Failed to read %s: %s, rssi=%ddBm", session.getName(), AssignedNumbers.Characteristic.NONCE, e.toString(), Integer.valueOf(session.getRssi()));
                    session.applyTransition(Event.ERROR);
                    session.analyticsUtil.logGattError("RxBleConnection has gone away (null)", State.READING_NONCE.name(), session.presenceId == null ? "" : session.presenceId);
                    return;
                }
                // Discover services, then read the nonce characteristic
                session.readNonceSubscription = connection.discoverServices(DISCOVERY_TIMEOUT, TimeUnit.MILLISECONDS).flatMap(services -> session.rxBleConnection.readCharacteristic(AssignedNumbers.Characteristic.NONCE.uuid)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(OPERATION_RETRY_COUNT).subscribe(bytes -> onNonceRead(session, bytes), throwable -> onNonceReadError(session, throwable));
                return;
            }
            String msg = String.format(Locale.US, "[%s] Failed to read %s: Relay Beacon is not enabled, rssi=%ddBm", session.getName(), AssignedNumbers.Characteristic.NONCE, Integer.valueOf(session.getRssi()));
            Timber.e(new Exception(msg));
            session.close();
            return;
        }
        String msg = String.format(Locale.US, "[%s] Failed to read %s: RxBleClient is null or not READY, rssi=%ddBm", session.getName(), AssignedNumbers.Characteristic.NONCE, Integer.valueOf(session.getRssi()));
        Timber.e(new Exception(msg));
        session.applyTransition(Event.ERROR);
        session.analyticsUtil.logGattError("RxBleClient is null or not READY", State.READING_NONCE.name(), session.presenceId);
    }

    /**
     * Stores the nonce as hex, copies it to the presence, refreshes grants and signs any pending
     * unlock and unlock-auto results with a token valid for 15 minutes. READ_OK is applied even
     * when no presence is cached.
     */
    private static void onNonceRead(Session session, byte[] bytes) {
        session.nonce = new String(Hex.encodeHex(bytes));
        session.nonceCreatedAt = new Date();
        session.readNonceTime = System.currentTimeMillis();
        long readTime = session.readNonceTime - session.readingNonceTime;
        Timber.d("[%s] Nonce read, %d ms since READING_NONCE, rssi=%ddBm", session.getName(), Long.valueOf(readTime), Integer.valueOf(session.getRssi()));
        Presence presence = session.pm.getImmediate(session.presenceId);
        if (presence != null) {
            // The presence keeps the last nonce so other code can reuse it after this session
            // resets its own copy.
            presence.lastNonceRead = session.getNonce();
            presence.lastNonceCreatedAt = session.getNonceCreatedAt();
            session.pm.registerPresence(presence, session);
            session.pm.refreshGrantsByPresenceId(presence.cacheKey);
            Date now = new Date();
            // Both signed tokens share this window, from now to now plus TOKEN_EXPIRY_V14.
            Date expiresAt = new Date(now.getTime() + TOKEN_EXPIRY_V14);
            // Sign pending grant-based commands with the fresh nonce
            SessionResult manualResult = session.getPending("unlock");
            // Signing requires a pending result of that type, matching capabilities on the
            // presence, a grant and its capability, and a nonce; missing any leaves the result's
            // token unchanged.
            if (manualResult != null && presence.hasUnlockManualCapabilities()) {
                Grant grant = presence.getUnlockManualGrant();
                if (grant != null) {
                    Capability capability = grant.getUnlockManualCapability();
                    if (capability != null && session.nonce != null) {
                        String signed = CryptoUtil.sign(grant, capability, session.nonce);
                        manualResult.setToken(new CommandToken(signed, now, expiresAt));
                    }
                }
            }
            SessionResult autoResult = session.getPending("unlock-auto");
            if (autoResult != null && presence.hasUnlockAutoCapabilities()) {
                Grant grant = presence.getUnlockAutoGrant();
                if (grant != null) {
                    Capability capability = grant.getUnlockAutoCapability();
                    if (capability != null && session.nonce != null) {
                        String signed = CryptoUtil.sign(grant, capability, session.nonce);
                        autoResult.setToken(new CommandToken(signed, now, expiresAt));
                    }
                }
            }
        }
        session.applyTransition(Event.READ_OK);
    }

    /**
     * Maps a nonce-read failure to a status and an event: missing characteristic, disconnection,
     * cannot-start, callback timeout (RETRY), then GATT status codes; unknown throwables give
     * ERROR with status -1. The status is reported as an operation error before the event is
     * applied.
     */
    private static void onNonceReadError(Session session, Throwable throwable) {
        // Default status for branches that set none, which is the BleDisconnectedException branch.
        int status = GATT_CONN_TERMINATE_PEER;
        Event event;
        if (throwable instanceof BleCharacteristicNotFoundException) {
            status = SessionResult.RESULT_ERROR_MISSING_CHAR;
            event = Event.MISSING_CHARACTERISTIC;
        } else if (throwable instanceof BleDisconnectedException) {
            // Dropping the connection makes later reads and writes take their null-connection path
            // instead of using a dead link.
            session.rxBleConnection = null;
            event = Event.DISCONNECTED;
        } else if (throwable instanceof BleGattCannotStartException) {
            status = SessionResult.RESULT_ERROR_GATT_CANT_START;
            event = Event.ERROR;
        } else if (throwable instanceof BleGattCallbackTimeoutException) {
            status = SessionResult.RESULT_ERROR_GATT_TIMEOUT;
            event = Event.RETRY;
        } else if (throwable instanceof BleGattException) {
            int gattStatus = ((BleGattException) throwable).getStatus();
            // For an ordinary disconnection with status 0 the reported status stays 19; a non-zero
            // termination code is reported as itself.
            if (session.isSupportedDisconnection(gattStatus)) {
                session.rxBleConnection = null;
                if (gattStatus != 0) {
                    status = gattStatus;
                }
                event = Event.DISCONNECTED;
            } else {
                // Status 133 also drops the connection and applies ERROR; any other status applies
                // READ_ERROR with the connection kept.
                if (gattStatus == 133) {
                    session.rxBleConnection = null;
                    event = Event.ERROR;
                } else {
                    event = Event.READ_ERROR;
                }
                status = gattStatus;
            }
        } else {
            event = Event.ERROR;
            status = -1;
        }
        Timber.e(new Exception(session.generateReadExceptionMessage(throwable)));
        if (status == 0) {
            Timber.w("[%s] Expected disconnection while reading %s: %s, rssi=%ddBm", session.getName(), AssignedNumbers.Characteristic.NONCE, throwable.toString(), Integer.valueOf(session.getRssi()));
        }
        sendOperationError(session, ProxyOperation.OperationErrorType.READING_NONCE, ProxyOperation.OperationErrorCode.fromCode(status), status);
        session.applyTransition(event);
        session.analyticsUtil.logGattError("Failed to read nonce status=" + Integer.toString(status), State.READING_NONCE.name(), session.presenceId == null ? "" : session.presenceId);
    }

    /**
     * Skips the network when the cached presence holds a current unexpired grant. Otherwise builds
     * a request with the nonce. No pending work means DISCOVER; a single health or receipt read
     * skips the request; expired results make it REFRESH for their types; if none are expired the
     * request is skipped. Callbacks run under the state lock.
     */
    private static void enterRequesting(Session self) {
        self.logState(self.pm.getPresenceInfo(self.presenceId));
        // Captured before the request so onPresenceResolved can carry its
        // lastSuccessfulAutoCommand over to the fresh presence.
        final Presence cached = self.pm.getImmediate(self.presenceId);
        if (cached != null && cached.hasGrants() && cached.getCurrentGrant() != null && !cached.getCurrentGrant().isExpired()) {
            self.prepareOffline(self.pm.getImmediate(self.presenceId));
            self.applyTransition(Event.REQUEST_OK);
            return;
        }
        self.requestingTime = System.currentTimeMillis();
        PresenceRequest request = new PresenceRequest(self.nonce, self.nonceCreatedAt);
        // With nothing pending the request only discovers the presence and its tokens.
        if (self.pendingCommands.size() == 0) {
            request.reason = PresenceRequest.Reason.DISCOVER;
        } else {
            // Health and receipt reads do not need a server presence, so a queue holding only one
            // of them moves on immediately.
            if (self.pendingCommands.size() == 1) {
                SessionResult result = self.pendingCommands.get(0);
                if (result.isHealthCommand()) {
                    Timber.w("[%s] In REQUESTING, next command is COMMAND_HEALTH_READ, skipping request presence", self.getName());
                    self.applyTransition(Event.REQUEST_OK);
                    return;
                }
                if (result.isReceiptCommand()) {
                    Timber.w("[%s] In REQUESTING, next command is COMMAND_RECEIPT_READ, skipping request presence", self.getName());
                    self.applyTransition(Event.REQUEST_OK);
                    return;
                }
            }
            // Only expired results are listed in the request; current ones can be written as they
            // are.
            boolean allCurrent = true;
            for (SessionResult result : self.pendingCommands) {
                if (result.isExpired()) {
                    request.reason = PresenceRequest.Reason.REFRESH;
                    request.commands.add(result.getType());
                    allCurrent = false;
                }
            }
            if (allCurrent) {
                self.prepareOffline(self.pm.getImmediate(self.presenceId));
                self.applyTransition(Event.REQUEST_OK);
                return;
            }
        }
        Timber.d("[%s] Request reason=%s, rssi=%ddBm", self.getName(), request.reason.name(), Integer.valueOf(self.getRssi()));
        // The request goes out with this session, its address and the nonce; success and failure
        // both land back here under the state lock.
        self.pm.get(self.presenceId, self.address, self, request, new ApiCallback<Presence>() {
            @Override
            public void onFailure(Throwable throwable) {
                synchronized (self.state) {
                    self.onPresenceResolvedError(throwable);
                }
            }

            @Override
            public void onSuccess(Presence presence) {
                synchronized (self.state) {
                    self.onPresenceResolved(presence, cached);
                }
            }
        });
    }

    /**
     * Schedules dispatchRetry after the next back-off delay, or applies RETRY_ERROR once the
     * back-off has run out or fails.
     */
    private static void enterRequestingWait(Session session) {
        session.logState();
        session.handler.removeCallbacks(session.dispatchRetry);
        try {
            long nextBackOffMillis = session.backoffRequest.nextBackOffMillis();
            // -1 means the back-off is exhausted
            if (nextBackOffMillis == -1L) {
                session.applyTransition(Event.RETRY_ERROR);
            } else {
                session.handler.postDelayed(session.dispatchRetry, nextBackOffMillis);
                Timber.i("[%s] Will retry in %d ms", session.getName(), Long.valueOf(nextBackOffMillis));
            }
        } catch (IOException e) {
            session.applyTransition(Event.RETRY_ERROR);
            String msg = String.format(Locale.US, "[%s] Failed to retry: %s, rssi=%ddBm", session.getName(), e.toString(), Integer.valueOf(session.getRssi()));
            Timber.e(new Exception(msg));
        }
    }

    /**
     * Marks the session resolved, restarts the back-off and notifies READY. Pending work is
     * dispatched through the handler; with nothing pending and no link, DISCONNECTED is applied.
     */
    private static void enterReady(Session session) {
        session.logState();
        session.backoffRequest.reset();
        session.resolved = true;
        session.notify(EnumSet.of(ObservableChange.READY));
        // Posting rather than calling dispatchPending directly lets this entry finish before the
        // next transition starts.
        if (session.pendingCommands.size() > 0) {
            session.handler.post(session.dispatchPending);
        } else if (!session.isConnected()) {
            session.applyTransition(Event.DISCONNECTED);
        }
        // The flag is cleared before close so that a later entry to READY does not close again.
        if (session.closeOnReady) {
            session.closeOnReady = false;
            session.close();
        }
    }

    /**
     * Reports how long the session stayed connected, resets per-attempt state and re-arms the
     * 60-second session timeout.
     */
    private static void enterIdle(Session s) {
        String nameExtra = s.pm.getPresenceInfo(s.presenceId);
        String message = "";
        // connectedTime of 0 means the session reached IDLE without connecting, so only a STATE
        // change is notified, without the log or analytics.
        if (s.connectedTime != 0) {
            long nonceTime = System.currentTimeMillis() - s.connectedTime;
            message = String.format(Locale.US, "%d ms since CONNECTED, %s", Long.valueOf(nonceTime), nameExtra);
            s.analyticsUtil.logBleConnectedToIdle(nonceTime);
            s.logState(message);
        } else {
            s.getRssi();
            s.notify(EnumSet.of(ObservableChange.STATE));
        }
        // Clearing the nonce means the next grant capability is queued unsigned until a new nonce
        // is read.
        s.closeOnReady = false;
        s.connectingTime = 0L;
        s.connectingWaitTime = 0L;
        s.connectedTime = 0L;
        s.readingNonceTime = 0L;
        s.readNonceTime = 0L;
        s.requestingTime = 0L;
        s.requestedTime = 0L;
        s.writingTime = 0L;
        s.writtenTime = 0L;
        s.nonce = null;
        s.nonceCreatedAt = null;
        s.backoffRequest.reset();
        s.handler.removeCallbacks(s.dispatchTimeout);
        // dispatchTimeout fires TIMEOUT after SESSION_TIMEOUT if the session is still idle.
        s.handler.postDelayed(s.dispatchTimeout, SESSION_TIMEOUT);
    }

    /**
     * Stops retries and timeouts, drops the connection and tells observers the peripheral is lost.
     */
    private static void enterLost(Session session) {
        session.logState();
        session.handler.removeCallbacks(session.dispatchRetry);
        session.handler.removeCallbacks(session.dispatchTimeout);
        session.disconnect();
        session.notify(EnumSet.of(ObservableChange.LOST));
    }

    /**
     * Parks the session for 12 hours: cancels pending work, drops the connection and schedules
     * TIMEOUT after IGNORED_SESSION_TIMEOUT.
     */
    private static void enterIgnored(Session session) {
        session.logState();
        session.backoffRequest.reset();
        session.handler.removeCallbacks(session.dispatchRetry);
        session.handler.removeCallbacks(session.dispatchTimeout);
        session.handler.postDelayed(session.dispatchTimeout, IGNORED_SESSION_TIMEOUT);
        session.finalizeAll(SessionResult.RESULT_CANCELLED);
        session.disconnect();
    }

    /**
     * Reads device health through HealthReader unless the last finished command does not need it.
     * Guards match the nonce read, but most failures also report a READING_HEALTH operation error.
     */
    private static void enterReadingInfo(Session session) {
        session.logState();
        session.readingInfoTime = System.currentTimeMillis();
        // With an empty history lastResult is null, so the read goes ahead.
        SessionResult lastResult = session.getLastResult();
        if (lastResult != null && !lastResult.canReadInfo()) {
            Timber.d("[%s] In READING_INFO, last command was %s can skip read", session.getName(), lastResult.getType());
            session.applyTransition(Event.READ_INFO_OK);
            return;
        }
        RxBleClient rxBleClient = session.rxBleClient;
        if (rxBleClient != null && rxBleClient.getState().equals(RxBleClient.State.READY)) {
            Setting<Boolean> setting = session.signalEnabled;
            if (setting != null && setting.get().booleanValue()) {
                if (!session.isConnected()) {
                    String msg = String.format(Locale.US, "[%s] Failed to read %s: device is not connected, rssi=%ddBm", session.getName(), AssignedNumbers.Characteristic.HEALTH, Integer.valueOf(session.getRssi()));
                    Timber.e(new Exception(msg));
                    ProxyOperation.OperationErrorCode code = ProxyOperation.OperationErrorCode.ERROR_READING_NOT_CONNECTED;
                    sendOperationError(session, ProxyOperation.OperationErrorType.READING_HEALTH, code, code.code);
                    session.applyTransition(Event.ERROR);
                    session.analyticsUtil.logGattError("device is not connected", State.READING_INFO.name(), session.presenceId);
                    return;
                }
                if (session.rxBleConnection == null) {
                    NullPointerException e = new NullPointerException("rxBleConnection null in onEnterReadingInfo");
                    Timber.e(e, "[%s] Failed to read info: %s, rssi=%ddBm", session.getName(), e.toString(), Integer.valueOf(session.getRssi()));
                    ProxyOperation.OperationErrorCode code = ProxyOperation.OperationErrorCode.ERROR_READING_NOT_CONNECTED;
                    sendOperationError(session, ProxyOperation.OperationErrorType.READING_HEALTH, code, code.code);
                    session.applyTransition(Event.ERROR);
                    session.analyticsUtil.logGattError("RxBleConnection has gone away (null)", State.READING_INFO.name(), session.presenceId);
                    return;
                }
                Timber.d("[%s] Read device info, rssi=%ddBm", session.getName(), Integer.valueOf(session.getRssi()));
                // Unlike the nonce read, this chain has no discovery step or retry here.
                session.readInfoSubscription = new HealthReader(session.rxBleConnection).readHealth().subscribe(status -> onHealthRead(session, status), throwable -> onReadInfoError(session, throwable));
                return;
            }
            String msg = String.format(Locale.US, "[%s] Failed to read %s: Relay Beacon is not enabled, rssi=%ddBm", session.getName(), AssignedNumbers.Characteristic.HEALTH, Integer.valueOf(session.getRssi()));
            Timber.e(new Exception(msg));
            session.close();
            return;
        }
        String msg = String.format(Locale.US, "[%s] Failed to read %s: RxBleClient is null or not READY, rssi=%ddBm", session.getName(), AssignedNumbers.Characteristic.HEALTH, Integer.valueOf(session.getRssi()));
        Timber.e(new Exception(msg));
        ProxyOperation.OperationErrorCode code = ProxyOperation.OperationErrorCode.ERROR_READING_DEVICE_NOT_READY;
        sendOperationError(session, ProxyOperation.OperationErrorType.READING_HEALTH, code, code.code);
        session.applyTransition(Event.ERROR);
        session.analyticsUtil.logGattError("RxBleClient is null or not READY", State.READING_INFO.name(), session.presenceId);
    }

    /**
     * Same mapping as onNonceReadError except that a missing characteristic and an unrecognised
     * GATT status apply READ_INFO_ERROR, and the report is typed READING_HEALTH.
     */
    private static void onReadInfoError(Session session, Throwable throwable) {
        int status = GATT_CONN_TERMINATE_PEER;
        Event event;
        if (throwable instanceof BleCharacteristicNotFoundException) {
            status = SessionResult.RESULT_ERROR_MISSING_CHAR;
            event = Event.READ_INFO_ERROR;
        } else if (throwable instanceof BleDisconnectedException) {
            session.rxBleConnection = null;
            event = Event.DISCONNECTED;
        } else if (throwable instanceof BleGattCannotStartException) {
            status = SessionResult.RESULT_ERROR_GATT_CANT_START;
            event = Event.ERROR;
        } else if (throwable instanceof BleGattCallbackTimeoutException) {
            status = SessionResult.RESULT_ERROR_GATT_TIMEOUT;
            event = Event.RETRY;
        } else if (throwable instanceof BleGattException) {
            // Status 133 drops the connection and applies ERROR; termination codes and 0 apply
            // DISCONNECTED.
            int gattStatus = ((BleGattException) throwable).getStatus();
            if (session.isSupportedDisconnection(gattStatus)) {
                session.rxBleConnection = null;
                if (gattStatus != 0) {
                    status = gattStatus;
                }
                event = Event.DISCONNECTED;
            } else {
                if (gattStatus == 133) {
                    session.rxBleConnection = null;
                    event = Event.ERROR;
                } else {
                    event = Event.READ_INFO_ERROR;
                }
                status = gattStatus;
            }
        } else {
            event = Event.ERROR;
            status = -1;
        }
        Timber.e(new Exception(session.generateReadInfoExceptionMessage(throwable)));
        if (status == 0) {
            Timber.w("[%s] Expected disconnection while reading device info: %s, rssi=%ddBm", session.getName(), throwable.toString(), Integer.valueOf(session.getRssi()));
        }
        sendOperationError(session, ProxyOperation.OperationErrorType.READING_HEALTH, ProxyOperation.OperationErrorCode.fromCode(status), status);
        session.applyTransition(event);
        session.analyticsUtil.logGattError("Failed to read device info status=" + status, State.READING_INFO.name(), session.presenceId == null ? "" : session.presenceId);
    }

    /**
     * Acts only on a complete health result; other emissions from the reader are ignored. Logs the
     * receipt, builds a PresenceHealth keeping the previous updateAvailable, registers it and
     * applies READ_INFO_OK, then posts the health at most once a minute.
     */
    private static void onHealthRead(Session self, HealthReadStatus status) {
        HealthResult complete = status.complete;
        if (complete != null) {
            self.readInfoTime = System.currentTimeMillis();
            long readTime = self.readInfoTime - self.readingInfoTime;
            self.logReceipt(complete.receipt);
            final Presence presence = self.pm.getImmediate(self.presenceId);
            PresenceHealth previousHealth = presence != null ? presence.health : null;
            // Carried over because the new reading has no update information of its own.
            UpdateAvailable updateAvailable = previousHealth != null ? previousHealth.updateAvailable : null;
            PresenceHealth health = new PresenceHealth(self.bleName, new String(complete.model), new String(Hex.encodeHex(complete.health)), new String(complete.fw), new String(complete.hw), new String(complete.sw), new Date(), complete.healthStatus.version, updateAvailable);
            Timber.d("[%s] Obtained device info in %d ms: %s, rssi=%ddBm", self.getName(), Long.valueOf(readTime), health.toString(), Integer.valueOf(self.getRssi()));
            // READ_INFO_OK is applied whether or not a presence is cached; only the registration,
            // notification and post need one.
            if (presence != null) {
                presence.health = health;
                self.pm.registerPresence(presence, self);
                self.applyTransition(Event.READ_INFO_OK);
                if (presence.target != null) {
                    self.pm.notifyHealthRead(presence.target.id, complete.healthStatus);
                }
                // Post health at most once a minute
                if (System.currentTimeMillis() - self.lastHealthResultPost >= 60000L) {
                    HealthManager manager = ProxySDK.getComponent().healthManager();
                    Timber.w("[%s] In READING_INFO, command was COMMAND_HEALTH_READ, posting health", self.getName());
                    // The post needs a model, a health string and a nonce with its creation time;
                    // each missing piece is logged and the post skipped.
                    if (TextUtils.isEmpty(presence.health.model)) {
                        String msg = String.format(Locale.US, "[%s] Not posting health, missing model for presence id=%s, name=%s", self.getName(), presence.id, presence.name());
                        Timber.e(new Exception(msg));
                    } else if (TextUtils.isEmpty(presence.health.health)) {
                        String msg = String.format(Locale.US, "[%s] Not posting health, missing health for presence id=%s, name=%s", self.getName(), presence.id, presence.name());
                        Timber.e(new Exception(msg));
                    } else if (self.getNonce() != null && self.getNonceCreatedAt() != null) {
                        PresenceHealth current = presence.health;
                        HealthRequest request = new HealthRequest(current.bleName, current.model, current.health, current.fw, current.hw, current.sw, self.getNonce(), self.getNonceCreatedAt());
                        manager.postHealth(presence.id, request, new ApiCallback<HealthResponse>() {
                            @Override
                            public void onFailure(Throwable throwable) {
                                Timber.e(new Exception(throwable));
                                if (throwable instanceof NotFound) {
                                    self.pm.registerHealthResponse(presence, null);
                                }
                            }

                            @Override
                            public void onSuccess(HealthResponse response) {
                                Timber.w("[%s] HealthResponse: %s", self.getName(), response);
                                self.pm.registerHealthResponse(presence, response);
                                // Stamped only here, so the minute throttle counts from the last
                                // successful post.
                                self.lastHealthResultPost = System.currentTimeMillis();
                            }
                        });
                    } else {
                        String msg = String.format(Locale.US, "[%s] Not posting health, missing nonce for presence id=%s, name=%s", self.getName(), presence.id, presence.name());
                        Timber.e(new Exception(msg));
                    }
                }
            } else {
                self.applyTransition(Event.READ_INFO_OK);
            }
        }
    }

    /**
     * Reports an operation error for the presence's target; nothing is sent without a cached
     * presence and target, and any exception from the manager is logged and dropped.
     */
    private static void sendOperationError(Session session, ProxyOperation.OperationErrorType type, ProxyOperation.OperationErrorCode code, int status) {
        Timber.d("[%s] sendOperationError type=%s Code=%s", session.getName(), type.toString(), code.toString());
        try {
            Presence presence = session.pm.getImmediate(session.presenceId);
            if (presence != null && presence.target != null) {
                session.pm.sendOperationError(presence.target.id, presence.name(), type, code, status);
            }
        } catch (Exception e) {
            Timber.d("[%s] Error while sending operation error: %s", session.getName(), e.getMessage());
        }
    }

    /**
     * Looks up the presence and forwards the event; exceptions from the manager are logged and
     * dropped.
     */
    private static void sendProxyOperationEvent(Session session, ProxyOperation.OperationEvent eventType, String value) {
        Timber.d("[%s] sendProxyOperationEvent eventType=%s", session.getName(), eventType.toString());
        try {
            Presence presence = session.pm.getImmediate(session.presenceId);
            session.pm.sendOperationEventType(presence, eventType, value);
        } catch (Exception e) {
            Timber.d("[%s] Error while sending operation error: %s", session.getName(), e.getMessage());
        }
    }

    /**
     * Long.MAX_VALUE when no report time has been recorded.
     */
    private long timeSinceLastAdvertisementReport() {
        return this.lastAdvertisementReport > 0 ? System.currentTimeMillis() - this.lastAdvertisementReport : Long.MAX_VALUE;
    }

    /**
     * Disposes every subscription this session holds, ending with the connection itself.
     */
    private void unsubscribeAllSubscriptions() {
        Timber.d("[%s] Cancel all subscriptions (connect, read, write, notification), rssi=%ddBm", getName(), Integer.valueOf(getRssi()));
        unsubscribeNotificationStreamSubscription();
        unsubscribeNotificationSubscription();
        unsubscribeReadInfoSubscription();
        unsubscribeWriteCommandSubscription();
        unsubscribeReadNonceSubscription();
        unsubscribeConnectSubscription();
    }

    /**
     * Disposing the connection subscription ends the link; onConnectionError is not called for a
     * disposal.
     */
    private void unsubscribeConnectSubscription() {
        synchronized (this.state) {
            if (this.connectSubscription != null && !this.connectSubscription.isDisposed()) {
                this.connectSubscription.dispose();
            }
        }
    }

    private void unsubscribeNotificationStreamSubscription() {
        synchronized (this.state) {
            if (this.notificationStreamSubscription != null && !this.notificationStreamSubscription.isDisposed()) {
                this.notificationStreamSubscription.dispose();
            }
        }
    }

    private void unsubscribeNotificationSubscription() {
        synchronized (this.state) {
            if (this.notificationSubscription != null && !this.notificationSubscription.isDisposed()) {
                this.notificationSubscription.dispose();
            }
        }
    }

    /**
     * Writes the event name onto the cached presence and maps it to a Bluetooth state. Only
     * CONNECT, CONNECTED, PENDING_WRITE, WRITE_ERROR and WRITE_OK have their own state; every
     * other event, READ_OK or ADVERTISEMENT included, records DISCONNECTED.
     */
    private void updatePresenceState(Event event) {
        Presence presence = this.pm.getImmediate(this.presenceId);
        if (presence != null) {
            presence.currentEvent = event.name();
            Presence.BluetoothState btState = Presence.BluetoothState.DISCONNECTED;
            if (event == Event.CONNECT) {
                btState = Presence.BluetoothState.CONNECTING;
            } else if (event == Event.CONNECTED) {
                btState = Presence.BluetoothState.CONNECTED;
            } else if (event == Event.PENDING_WRITE) {
                btState = Presence.BluetoothState.WRITING;
            } else if (event == Event.WRITE_ERROR) {
                btState = Presence.BluetoothState.WRITE_ERROR;
            } else if (event == Event.WRITE_OK) {
                btState = Presence.BluetoothState.WRITE_SUCCESS;
            }
            presence.bluetoothState = btState.name();
        }
    }

    /**
     * The single entry point for events: logs using the state before the event, applies it with
     * this session as the listener argument, then updates the presence.
     */
    void applyTransition(Event event) {
        logTransition(event);
        this.state.apply(event, this);
        updatePresenceState(event);
    }

    /**
     * Returns a single ERROR progress item when the file is missing; otherwise drops this
     * session's connection subscription and hands the device to a new OtaUpdaterImpl. No state
     * event is applied for either.
     */
    public io.reactivex.Observable<BleOtaUpdateProgress> bleOtaUpdate(String fixtureId, DeviceType deviceType, String sku, File file) {
        if (!file.exists()) {
            return io.reactivex.Observable.just(BleOtaUpdateProgress.ERROR("Could not update fixture: " + fixtureId + ". The file " + file.getName() + " does not exist."));
        }
        Disposable disposable = this.connectSubscription;
        if (disposable != null) {
            disposable.dispose();
        }
        OtaUpdaterImpl otaUpdaterImpl = new OtaUpdaterImpl();
        return otaUpdaterImpl.runUpdate(this.device, fixtureId, deviceType, sku, file);
    }

    /**
     * Applies CANCEL_CONNECT only when accepted, then cancels everything pending; otherwise it
     * just logs.
     */
    public void cancelConnect() {
        synchronized (this.state) {
            if (this.state.accepts(Event.CANCEL_CONNECT)) {
                applyTransition(Event.CANCEL_CONNECT);
                finalizeAll(SessionResult.RESULT_CANCELLED);
            } else {
                Timber.w("[%s] Session in %s, not applying %s", getName(), getState(), Event.CANCEL_CONNECT);
            }
        }
    }

    /**
     * Clears only finished results; pending commands are untouched.
     */
    public void clearResults() {
        this.previousCommands.clear();
    }

    /**
     * Tears the session down: removes all three handler callbacks first so none runs afterwards,
     * disposes every subscription, cancels pending commands, then applies CLOSED.
     */
    public void close() {
        synchronized (this.state) {
            Timber.d("[%s] Remove all dispatches (retry, timeout, pending), rssi=%ddBm", getName(), Integer.valueOf(getRssi()));
            this.handler.removeCallbacks(this.dispatchRetry);
            this.handler.removeCallbacks(this.dispatchTimeout);
            this.handler.removeCallbacks(this.dispatchPending);
            unsubscribeAllSubscriptions();
            Timber.d("[%s] Finalize all pending commands, rssi=%ddBm", getName(), Integer.valueOf(getRssi()));
            finalizeAll(SessionResult.RESULT_CANCELLED);
            applyTransition(Event.CLOSED);
        }
    }

    /**
     * Deferred close: enterReady closes the session the next time READY is entered.
     */
    public void closeOnReady() {
        this.closeOnReady = true;
    }

    /**
     * Queues a token-based command unless the session is IGNORED or LOST. A presence marked
     * notFound refuses it. In PENDING_NETWORK a cached token resumes the network path, and without
     * any current token the command is refused. Returns true only when a new result was queued.
     */
    public boolean enqueueCommand(Command command) {
        CommandToken token;
        synchronized (this.state) {
            if (!this.state.getState().equals(State.IGNORED) && !this.state.getState().equals(State.LOST)) {
                Presence presence = this.pm.getImmediate(this.presenceId);
                // notFound is set by onPresenceResolvedError after a NotFound from the server.
                if (presence != null && presence.notFound) {
                    Timber.d("enqueueCommand presence cardId is null, exiting presence.id=%s", presence.id);
                    if (this.state.accepts(Event.REQUEST_BAD_ERROR)) {
                        applyTransition(Event.REQUEST_BAD_ERROR);
                    }
                    return false;
                }
                if (this.state.getState().equals(State.PENDING_NETWORK)) {
                    // A cached token for this command lets the session leave PENDING_NETWORK even
                    // though the network may still be down.
                    if (this.pm.hasCurrentPresenceCache(this.presenceId, command.id)) {
                        Timber.i("[%s] Was In PENDING_NETWORK state and cached token now available, rssi=%ddBm", getName(), Integer.valueOf(getRssi()));
                        applyTransition(Event.NETWORK_AVAILABLE);
                    } else if (!command.hasCurrentToken()) {
                        Timber.i("[%s] In PENDING_NETWORK state and no current token, not enqueuing %s, rssi=%ddBm", getName(), command.id, Integer.valueOf(getRssi()));
                        return false;
                    }
                }
                // Duplicate handling: an existing result of this type is replaced only when it is
                // expiring and the command has a fresh token; otherwise the queue is just nudged
                // and false returned.
                SessionResult pendingResult = getPending(command.id);
                if (pendingResult != null) {
                    if (pendingResult.isExpiring() && command.hasCurrentToken()) {
                        finalizeCommand(pendingResult, SessionResult.RESULT_CANCELLED);
                    } else {
                        this.handler.post(this.dispatchPending);
                        return false;
                    }
                }
                token = command.useCurrentToken(true);
                // Configuration commands are refused without a token; other commands may queue
                // with a null token and rely on enterRequesting asking the server to refresh
                // expired results.
                if (token == null && command.isConfigCommand()) {
                    String msg = String.format(Locale.US, "[%s] No current token for command %s, not enqueuing (no refresh mechanism), rssi=%ddBm", getName(), command.id, Integer.valueOf(getRssi()));
                    Timber.e(new Exception(msg));
                    return false;
                }
                SessionResult result = new SessionResult(command.id, token);
                result.queuedTime = System.currentTimeMillis();
                // Already connected means there is no connect step, so queue time doubles as
                // connected time.
                if (isConnected()) {
                    result.connectedTime = result.queuedTime;
                }
                enqueuePending(result);
                if (result.getToken() != null) {
                    Timber.i("[%s] Enqueued %s (expires in %d ms) with token %s, rssi=%ddBm", getName(), result.getType(), Long.valueOf(result.expiresIn()), result.getToken().toString(), Integer.valueOf(getRssi()));
                } else {
                    Timber.i("[%s] Enqueued %s (without token), rssi=%ddBm", getName(), result.getType(), Integer.valueOf(getRssi()));
                }
                notify(EnumSet.of(ObservableChange.RESULT));
                // Dispatch goes through the handler so it runs after this call returns and its
                // lock is released.
                this.handler.post(this.dispatchPending);
                return true;
            }
            Timber.i("[%s] In %s state, not enqueuing %s, rssi=%ddBm", getName(), this.state.getState(), command.id, Integer.valueOf(getRssi()));
            return false;
        }
    }

    /**
     * Like enqueueCommand, but for a grant capability signed locally with the current nonce.
     * Without a nonce the token is null and expires at once, and onNonceRead signs it later for
     * unlock types.
     */
    public boolean enqueueGrantCapability(Grant grant, Capability capability) {
        synchronized (this.state) {
            if (!this.state.getState().equals(State.IGNORED) && !this.state.getState().equals(State.LOST)) {
                Presence presence = this.pm.getImmediate(this.presenceId);
                if (presence != null && presence.notFound) {
                    Timber.d("enqueueGrantCapability presence cardId is null, exiting presence.id=%s", presence.id);
                    // A denied capability does not trigger REQUEST_BAD_ERROR and continues to be
                    // queued even when the presence is notFound.
                    if (!capability.isDenied() && this.state.accepts(Event.REQUEST_BAD_ERROR)) {
                        applyTransition(Event.REQUEST_BAD_ERROR);
                        return false;
                    }
                }
                // Leaving PENDING_NETWORK needs a current grant on the cached presence, since the
                // token can be signed without the network.
                if (this.state.getState().equals(State.PENDING_NETWORK)) {
                    if (presence == null || presence.getCurrentGrant() == null) {
                        Timber.i("[%s] In PENDING_NETWORK state and no current grant, not enqueuing %s, rssi=%ddBm", getName(), capability.type, Integer.valueOf(getRssi()));
                        return false;
                    }
                    Timber.i("[%s] Was In PENDING_NETWORK state and current grant now available, rssi=%ddBm", getName(), Integer.valueOf(getRssi()));
                    applyTransition(Event.NETWORK_AVAILABLE);
                }
                SessionResult pendingResult = getPending(capability.type);
                if (pendingResult != null) {
                    // An expiring duplicate is replaced only when a nonce exists to sign the new
                    // one.
                    if (pendingResult.isExpiring() && this.nonce != null) {
                        finalizeCommand(pendingResult, SessionResult.RESULT_CANCELLED);
                    } else {
                        this.handler.post(this.dispatchPending);
                        return false;
                    }
                }
                String token = null;
                Date now = new Date();
                Date expiresAt = now;
                if (this.nonce != null) {
                    token = CryptoUtil.sign(grant, capability, this.nonce);
                    expiresAt = new Date(now.getTime() + TOKEN_EXPIRY_V14);
                }
                // With a nonce, expiresAt is 15 minutes after now; without one, now and expiresAt
                // are equal.
                CommandToken commandToken = new CommandToken(token, now, expiresAt);
                SessionResult result = new SessionResult(capability.type, commandToken);
                result.queuedTime = System.currentTimeMillis();
                if (isConnected()) {
                    result.connectedTime = result.queuedTime;
                }
                enqueuePending(result);
                if (result.getToken() != null) {
                    Timber.i("[%s] Enqueued (Grant) %s (expires in %d ms) with token %s, rssi=%ddBm", getName(), result.getType(), Long.valueOf(result.expiresIn()), result.getToken().toString(), Integer.valueOf(getRssi()));
                } else {
                    Timber.i("[%s] Enqueued (Grant) %s (without token), rssi=%ddBm", getName(), result.getType(), Integer.valueOf(getRssi()));
                }
                notify(EnumSet.of(ObservableChange.RESULT));
                this.handler.post(this.dispatchPending);
                return true;
            }
            Timber.i("[%s] In %s state, not enqueuing %s, rssi=%ddBm", getName(), this.state.getState(), capability.type, Integer.valueOf(getRssi()));
            return false;
        }
    }

    /**
     * Two sessions are equal when their addresses are equal; hashCode uses the same field.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Session) {
            return this.address.equals(((Session) obj).address);
        }
        return false;
    }

    /**
     * Completes a pending result with a status, stamps finalizedTime, moves it into history and
     * notifies RESULT. A result that is no longer pending is only logged, so finalizing twice is
     * ignored.
     */
    void finalizeCommand(SessionResult result, int status) {
        synchronized (this.state) {
            if (!result.isPending()) {
                Timber.w("[%s] Command %s finalized, but it was not pending", getName(), result.getType());
                return;
            }
            if (status == SessionResult.RESULT_CANCELLED) {
                Timber.w("[%s] Command %s cancelled", getName(), result.getType());
            } else if (status == SessionResult.RESULT_CANCELLED_NO_NETWORK) {
                Timber.w("[%s] Command %s cancelled due to lack of network", getName(), result.getType());
            } else {
                long now = System.currentTimeMillis();
                Timber.i("[%s] Command %s completed (%d ms since queued), status=%d", getName(), result.getType(), Long.valueOf(now - result.queuedTime), Integer.valueOf(status));
                // Only the manual unlock type records its queue-to-completion time as a user
                // unlock.
                if (result.getType().equals("unlock")) {
                    this.analyticsUtil.logUserUnlock(now - result.queuedTime);
                }
            }
            result.setStatus(status);
            result.finalizedTime = System.currentTimeMillis();
            enqueueResult(result);
            notify(EnumSet.of(ObservableChange.RESULT));
        }
    }

    public String getAddress() {
        return this.address;
    }

    /**
     * A pending unlock-auto result wins over a finished one, so callers see work in progress
     * first.
     */
    public SessionResult getLastAutoResult() {
        SessionResult result = getPending("unlock-auto");
        if (result == null) {
            result = getResult("unlock-auto");
        }
        return result;
    }

    /**
     * Returns the last element of previousCommands. Because addResult appends, that is the most
     * recently added result still in the list.
     */
    public SessionResult getLastResult() {
        synchronized (this.state) {
            if (this.previousCommands.size() > 0) {
                return this.previousCommands.get(this.previousCommands.size() - 1);
            }
            return null;
        }
    }

    public SessionResult getLastUserResult() {
        SessionResult result = getPending("unlock");
        if (result == null) {
            result = getResult("unlock");
        }
        return result;
    }

    /**
     * Log prefix of address, presence name, presence id, hardware name and identity hash. The
     * hardware name comes from the presence status, else its health bleName, else "(none)".
     */
    public String getName() {
        String address = this.address;
        String cardId = this.pm.getPresenceName(this.presenceId);
        Presence presence = this.pm.getImmediate(this.presenceId);
        String bleName = presence != null ? (presence.status == null || presence.status.hardwareName == null) ? (presence.health == null || presence.health.bleName == null) ? "(none)" : presence.health.bleName : presence.status.hardwareName : "(none)";
        // The identity hash tells apart two Session objects with the same address.
        String systemHash = String.valueOf(System.identityHashCode(this));
        return String.format(Locale.US, "%s | %s | %s | %s | %s", address, cardId, this.presenceId, bleName, systemHash);
    }

    public String getNonce() {
        return this.nonce;
    }

    public Date getNonceCreatedAt() {
        return this.nonceCreatedAt;
    }

    public SessionResult getPending(String commandId) {
        return findResult(this.pendingCommands, commandId);
    }

    public SessionResult getResult(String commandId) {
        return findResult(this.previousCommands, commandId);
    }

    /**
     * Smoothed RSSI when an average exists, otherwise the last raw reading.
     */
    public int getRssi() {
        ExponentialMovingAverage exponentialMovingAverage = this.rssi;
        if (exponentialMovingAverage != null) {
            // The cast truncates toward zero, for example an average of -71.6 gives -71.
            return (int) exponentialMovingAverage.value;
        }
        return this.lastAdvertisementRssi;
    }

    public String getState() {
        return this.state.getState().toString();
    }

    public int getSuccessfulConnectionAttempts() {
        return this.successfulConnectionAttempts;
    }

    public int getTotalConnectionAttempts() {
        return this.totalConnectionAttempts;
    }

    public int hashCode() {
        return this.address.hashCode();
    }

    /**
     * Asks the device for its connection state; a null device, as after disconnect, counts as not
     * connected.
     */
    boolean isConnected() {
        synchronized (this.state) {
            boolean z = false;
            if (this.device == null) {
                return false;
            }
            if (this.device.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED) {
                z = true;
            }
            return z;
        }
    }

    public boolean isIgnored() {
        return this.state.getState().equals(State.IGNORED);
    }

    void logState() {
        logState("");
    }

    /**
     * setChanged is required because Observable only notifies after the changed flag is set.
     * Observers run while the state lock is held.
     */
    public void notify(EnumSet<ObservableChange> changeSet) {
        synchronized (this.state) {
            setChanged();
            notifyObservers(changeSet);
        }
    }

    /**
     * Ignores a null presence without any event. Otherwise gives expired pending results a fresh
     * token from the resolved commands, keeps the cached lastSuccessfulAutoCommand, clears
     * notFound, registers the presence, prepares offline tokens and applies REQUEST_OK if
     * accepted.
     */
    public void onPresenceResolved(Presence resolvedPresence, Presence cachedPresence) {
        if (resolvedPresence == null) {
            Timber.d("onPresenceResolved presence == null");
            return;
        }
        this.requestedTime = System.currentTimeMillis();
        // Only expired results are touched, and only when the matching command has a current
        // token.
        for (SessionResult result : this.pendingCommands) {
            if (result.isExpired()) {
                Command cmd = resolvedPresence.getCommand(result.getType());
                if (cmd != null && cmd.hasCurrentToken()) {
                    result.setToken(cmd.useCurrentToken(true));
                }
            }
        }
        if (cachedPresence != null && cachedPresence.lastSuccessfulAutoCommand != null) {
            resolvedPresence.lastSuccessfulAutoCommand = cachedPresence.lastSuccessfulAutoCommand;
        }
        // Clearing notFound lets enqueueCommand and enqueueGrantCapability accept commands for
        // this presence again.
        resolvedPresence.notFound = false;
        this.pm.registerPresence(resolvedPresence, this);
        prepareOffline(resolvedPresence);
        if (this.state.accepts(Event.REQUEST_OK)) {
            applyTransition(Event.REQUEST_OK);
        }
    }

    /**
     * NotFound registers a placeholder presence marked notFound and applies REQUEST_NOT_FOUND. A
     * message exactly "bad_request" applies REQUEST_BAD_ERROR. Anything else applies
     * REQUEST_ERROR. Each event is applied only if accepted.
     */
    public void onPresenceResolvedError(Throwable throwable) {
        if (throwable instanceof NotFound) {
            Timber.e(throwable, "[%s] Failed to request presence: 'NotFound', rssi=%ddBm", getName(), Integer.valueOf(getRssi()));
            Presence resolvedPresence = new Presence(this.presenceId, null);
            resolvedPresence.notFound = true;
            this.pm.registerPresence(resolvedPresence, this);
            if (this.state.accepts(Event.REQUEST_NOT_FOUND)) {
                applyTransition(Event.REQUEST_NOT_FOUND);
                return;
            }
            return;
        }
        if (throwable.getMessage() != null && throwable.getMessage().equals("bad_request")) {
            String msg = String.format(Locale.US, "[%s] Failed to request presence: %s, %s, rssi=%ddBm", getName(), throwable.toString(), throwable.getLocalizedMessage(), Integer.valueOf(getRssi()));
            Timber.e(new Exception(msg));
            if (this.state.accepts(Event.REQUEST_BAD_ERROR)) {
                applyTransition(Event.REQUEST_BAD_ERROR);
                return;
            }
            return;
        }
        String msg = String.format(Locale.US, "[%s] Failed to request presence: %s, rssi=%ddBm", getName(), throwable.toString(), Integer.valueOf(getRssi()));
        Timber.e(new Exception(msg));
        if (this.state.accepts(Event.REQUEST_ERROR)) {
            applyTransition(Event.REQUEST_ERROR);
        }
    }

    /**
     * Updates name, timestamp and RSSI from a scan result on the caller's thread, then posts
     * processScanResult to the handler so state decisions run on the main looper.
     */
    void onScanResult(ScanResult result) {
        ScanRecord scanRecord = result.getScanRecord();
        this.bleName = scanRecord != null ? scanRecord.getDeviceName() : this.bleName;
        int scanRecordTxPower = scanRecord != null ? scanRecord.getTxPowerLevel() : 0;
        this.lastAdvertisement = System.currentTimeMillis();
        // The value from result.getRssi() minus the advertised tx power level. A level of -127 or lower
        // counts as absent and nothing is subtracted; for example getRssi() = -60 with a level of -8
        // gives -52.
        int rssi = result.getRssi() - (scanRecordTxPower > -127 ? scanRecordTxPower : 0);
        this.lastAdvertisementRssi = rssi;
        // The first result only seeds the average; later results update it, stamp
        // lastAdvertisementReport and notify an RSSI change.
        if (this.rssi == null) {
            this.rssi = new ExponentialMovingAverage(rssi);
        } else {
            this.rssi.update(rssi);
            this.lastAdvertisementReport = this.lastAdvertisement;
            notify(EnumSet.of(ObservableChange.RSSI));
        }
        this.handler.post(() -> processScanResult(this));
    }

    /**
     * Turns a fresh advertisement into an event for the current state.
     */
    private static void processScanResult(Session session) {
        synchronized (session.state) {
            if (session.state.getState().equals(State.IDLE)) {
                // Equal stamps mean this advertisement updated the average, so the very first scan
                // result never wakes an IDLE session.
                if (session.lastAdvertisementReport == session.lastAdvertisement) {
                    session.applyTransition(Event.ADVERTISEMENT);
                }
            } else if (session.state.getState().equals(State.PENDING_NETWORK)) {
                // With the network back, an already resolved session just leaves PENDING_NETWORK;
                // an unresolved one connects only on a strong or existing link.
                if (NetworkUtil.isNetworkUp(session.cm)) {
                    Timber.i("[%s] Was in PENDING_NETWORK state and network is back, rssi=%ddBm", session.getName(), Integer.valueOf(session.getRssi()));
                    if (session.resolved) {
                        Timber.i("[%s] Already resolved, not connecting", session.getName());
                        session.applyTransition(Event.NETWORK_AVAILABLE);
                    } else if (session.isConnected() || session.isConnectable()) {
                        Timber.i("[%s] Not resolved and signal is strong: connecting, rssi=%ddBm", session.getName(), Integer.valueOf(session.getRssi()));
                        session.applyTransition(Event.CONNECT);
                    } else {
                        Timber.w("[%s] Not resolved but signal is weak: not connecting, rssi=%ddBm", session.getName(), Integer.valueOf(session.getRssi()));
                    }
                } else if (!session.resolved && session.pm.hasCurrentPresenceCache(session.presenceId, "unlock-auto") && (session.isConnected() || session.isConnectable())) {
                    // Offline, an unresolved session still connects when a current unlock-auto
                    // token is cached and the signal allows it.
                    Timber.w("[%s] Was in PENDING_NETWORK state and presence cache is now current", session.getName());
                    session.applyTransition(Event.CONNECT);
                }
            } else if (session.state.getState().equals(State.CONNECTING_WAIT)) {
                // Reschedules the retry to its RSSI-based due time. Example: due after 1000 ms
                // with 300 ms waited reposts in 700 ms; with 950 ms waited, 1000 is below 1050, so
                // RETRY is applied at once.
                long waitTime = System.currentTimeMillis() - session.connectingWaitTime;
                long waitRetryTime = session.getConnectingWaitRetryDelayByRssi();
                if (waitRetryTime >= waitTime + 100) {
                    session.handler.removeCallbacks(session.dispatchRetry);
                    session.handler.postDelayed(session.dispatchRetry, waitRetryTime - waitTime);
                } else {
                    Timber.i("[%s] Waiting for %d ms, will retry immediately, rssi=%ddBm", session.getName(), Long.valueOf(waitTime), Integer.valueOf(session.getRssi()));
                    session.handler.removeCallbacks(session.dispatchRetry);
                    session.applyTransition(Event.RETRY);
                }
            } else if (session.state.accepts(Event.ADVERTISEMENT)) {
                // Other states take ADVERTISEMENT if accepted, else CONNECT when the signal is
                // strong enough or a link exists.
                session.applyTransition(Event.ADVERTISEMENT);
            } else if (session.state.accepts(Event.CONNECT) && (session.isConnected() || session.isConnectable())) {
                session.applyTransition(Event.CONNECT);
            }
        }
    }

    /**
     * Posted so the transition runs on the main looper.
     */
    void onServerConnect() {
        this.handler.post(() -> processServerConnect(this));
    }

    /**
     * A server-side connect cuts any CONNECTING_WAIT short without checking signal strength, or
     * applies CONNECT if accepted.
     */
    private static void processServerConnect(Session session) {
        synchronized (session.state) {
            if (session.state.getState().equals(State.CONNECTING_WAIT)) {
                long waitTime = System.currentTimeMillis() - session.connectingWaitTime;
                Timber.i("[%s] Waiting for %d ms, will retry immediately, rssi=%ddBm", session.getName(), Long.valueOf(waitTime), Integer.valueOf(session.getRssi()));
                session.handler.removeCallbacks(session.dispatchRetry);
                session.applyTransition(Event.RETRY);
            } else if (session.state.accepts(Event.CONNECT)) {
                session.applyTransition(Event.CONNECT);
            }
        }
    }

    /**
     * Queues a retry for a failed grant capability with a null token that expires at creation.
     * onNonceRead signs the pending "unlock" and "unlock-auto" results once a nonce is read.
     * connectedTime keeps the failed result's queue time rather than now. This method locks
     * state, not the session object itself.
     */
    public boolean retryPending(SessionResult failedResult, Capability capability, Presence presence) {
        synchronized (this.state) {
            Date now = new Date();
            CommandToken commandToken = new CommandToken(null, now, now);
            SessionResult newSessionResult = new SessionResult(capability.type, commandToken);
            newSessionResult.queuedTime = System.currentTimeMillis();
            if (isConnected()) {
                newSessionResult.connectedTime = failedResult.queuedTime;
            }
            // When called from onCommandWriteError the failed result is still pending, so
            // addResult drops it in favour of this one; the later finalizeCommand then only
            // records it in history.
            enqueuePending(newSessionResult);
            if (newSessionResult.getToken() != null) {
                Timber.w("[%s] retryPending Enqueued (Grant) %s (expires in %d ms) with token %s, rssi=%ddBm", getName(), failedResult.getType(), Long.valueOf(failedResult.expiresIn()), failedResult.getToken().toString(), Integer.valueOf(getRssi()));
            } else {
                Timber.w("[%s] retryPending nqueued (Grant) %s (without token), rssi=%ddBm", getName(), failedResult.getType(), Integer.valueOf(getRssi()));
            }
            notify(EnumSet.of(ObservableChange.RESULT));
            this.handler.post(this.dispatchPending);
            return true;
        }
    }

    /**
     * Drops the connection subscription, then hands the device to a DiagnosticClient whose log
     * stream is returned; no state event is applied.
     */
    public io.reactivex.Observable<String> subscribeDiagnostic(String authToken) {
        Disposable disposable = this.connectSubscription;
        if (disposable != null) {
            disposable.dispose();
        }
        return new DiagnosticClient(this.device, authToken).subscribeLogs();
    }

    /**
     * Long.MAX_VALUE when nothing has been seen, which dispatchRetry treats as older than 60
     * seconds.
     */
    public long timeSinceLastAdvertisement() {
        return this.lastAdvertisement > 0 ? System.currentTimeMillis() - this.lastAdvertisement : Long.MAX_VALUE;
    }

    /**
     * Measures from the last successful onConnected, or Long.MAX_VALUE if there has been none.
     */
    public long timeSinceLastConnection() {
        return this.lastConnectedAt > 0 ? System.currentTimeMillis() - this.lastConnectedAt : Long.MAX_VALUE;
    }

    /**
     * Used as the READING_INFO exit listener and by unsubscribeAllSubscriptions; it logs only when
     * a live read was disposed.
     */
    void unsubscribeReadInfoSubscription() {
        synchronized (this.state) {
            if (this.readInfoSubscription != null && !this.readInfoSubscription.isDisposed()) {
                this.readInfoSubscription.dispose();
                Timber.w("[%s] Read info subscription disposed", getName());
            }
        }
    }

    void unsubscribeReadNonceSubscription() {
        synchronized (this.state) {
            if (this.readNonceSubscription != null && !this.readNonceSubscription.isDisposed()) {
                this.readNonceSubscription.dispose();
                Timber.w("[%s] Read Nonce subscription disposed", getName());
            }
        }
    }

    void unsubscribeWriteCommandSubscription() {
        synchronized (this.state) {
            if (this.writeCommandSubscription != null && !this.writeCommandSubscription.isDisposed()) {
                this.writeCommandSubscription.dispose();
                Timber.w("[%s] Write subscription disposed", getName());
            }
        }
    }

    /**
     * Inputs to applyTransition; whether an event is accepted in a state is decided by the state
     * machine, which is why callers check accepts first.
     */
    enum Event {
        ADVERTISEMENT,
        BLUETOOTH_UNAVAILABLE,
        CANCEL_CONNECT,
        COMMAND,
        CONNECT,
        CONNECT_OK,
        CONNECTED,
        CLOSED,
        PERMISSION_ERROR,
        DISCONNECTED,
        MISSING_CHARACTERISTIC,
        NETWORK_AVAILABLE,
        NETWORK_UNAVAILABLE,
        NONCE_OK,
        PENDING_CONNECT,
        PENDING_WRITE,
        READ_OK,
        READ_ERROR,
        READ_INFO_OK,
        READ_INFO_ERROR,
        REQUEST_OK,
        REQUEST_BAD_ERROR,
        REQUEST_ERROR,
        REQUEST_NOT_FOUND,
        RETRY,
        RETRY_ERROR,
        SIGNAL_WEAK,
        WRITE_OK,
        WRITE_ERROR,
        WRITE_EXPIRED,
        WRITE_TIMEOUT,
        TIMEOUT,
        ERROR,
        INITIALIZED
    }

    /**
     * Members of the set passed to observers through notify.
     */
    public enum ObservableChange {
        CHALLENGE,
        LOST,
        READY,
        RESULT,
        RSSI,
        STATE
    }

    /**
     * States of the session machine.
     */
    enum State {
        INIT,
        IGNORED,
        CONNECTING,
        CONNECTING_WAIT,
        PENDING_NETWORK,
        READING_INFO,
        READING_NONCE,
        REQUESTING,
        REQUESTING_WAIT,
        READY,
        WRITING,
        IDLE,
        LOST
    }

    /**
     * Every state entry that logs also notifies a STATE change to observers.
     */
    private void logState(String action) {
        Timber.d("[%s] Entered state %s %s", getName(), getState(), action);
        notify(EnumSet.of(ObservableChange.STATE));
    }

    /**
     * ADVERTISEMENT in IDLE is applied on each fresh scan result, so it is left out of the log.
     */
    private void logTransition(Event event) {
        if (event == Event.ADVERTISEMENT && getState().equals("IDLE")) {
            return;
        }
        Timber.d("[%s] Apply %s to %s", getName(), event, getState());
    }

    /**
     * Posts a non-empty receipt as hex, or queues it, through the PresenceManager; an empty array
     * is only logged.
     */
    private void logReceipt(byte[] receiptBytes) {
        String receiptData;
        if (receiptBytes.length > 0) {
            receiptData = new String(Hex.encodeHex(receiptBytes));
            if (!TextUtils.isEmpty(receiptData)) {
                this.pm.postReceiptImmediateOrEnqueue(receiptData, this.presenceId);
                return;
            } else {
                Timber.w("Receipt data was empty once encoded, exiting");
                return;
            }
        }
        Timber.i("No receipt data received from reader, exiting receipt read");
    }

    /**
     * Cleans up tokens, registers the presence as an expirable and reschedules it, then fetches
     * more tokens when the manager says they are needed and the network is up.
     */
    private void prepareOffline(Presence presence) {
        this.pm.cleanUpTokens(presence, this);
        long expirableId = this.em.add(presence, presence.id);
        this.em.reschedule(expirableId, false);
        if (this.pm.needTokens(presence) && NetworkUtil.isNetworkUp(this.cm)) {
            // Integer division truncates, so a threshold of 5400000 ms logs as 1 hour.
            long hours = PresenceManager.MIN_TOKEN_THRESHOLD / 3600000;
            Timber.d("[%s] Network available and less than %d hours worth of tokens, fetching more, rssi=%ddBm", getName(), Long.valueOf(hours), Integer.valueOf(getRssi()));
            PresenceManager presenceManager = this.pm;
            presenceManager.getTokens(presenceManager.getImmediate(this.presenceId), new ApiCallback<TokensResponse>() {
                @Override
                public void onFailure(Throwable throwable) {
                    Timber.e(new Exception(throwable), "[%s] Failed to fetch tokens: %s, rssi=%ddBm", Session.this.getName(), throwable.getMessage(), Integer.valueOf(Session.this.getRssi()));
                }

                @Override
                public void onSuccess(TokensResponse response) {
                    Timber.d("[%s] Successfully fetched tokens, rssi=%ddBm", Session.this.getName(), Integer.valueOf(Session.this.getRssi()));
                }
            });
        }
    }

    /**
     * Cancels every pending result whose type matches the name ignoring case.
     */
    private void removePendingCommands(String commandName) {
        // Iterate over a copy: finalizing removes the result from pendingCommands
        ListIterator<SessionResult> it = new ArrayList<>(this.pendingCommands).listIterator();
        List<SessionResult> removals = new ArrayList<>();
        while (it.hasNext()) {
            SessionResult result = it.next();
            if (result.getType().equalsIgnoreCase(commandName)) {
                Timber.w("[%s] Removing %s command from pending, rssi=%ddBm", getName(), commandName, Integer.valueOf(getRssi()));
                removals.add(result);
                finalizeCommand(result, SessionResult.RESULT_CANCELLED);
            }
        }
        if (removals.size() > 0) {
            this.pendingCommands.removeAll(removals);
        }
    }

    /**
     * Entry listener for WRITING. It checks client, setting, connection and link in that order,
     * then works only on the head of the queue: health and receipt reads succeed without writing,
     * expired tokens apply WRITE_EXPIRED, and valid tokens are decoded from hex and written.
     */
    static final class OnEnterWritingStateListener implements StateListener<Session> {
        OnEnterWritingStateListener() {
        }

        @Override
        public void accept(Session s) {
            s.logState();
            s.writingTime = System.currentTimeMillis();
            if (s.rxBleClient == null || !s.rxBleClient.getState().equals(RxBleClient.State.READY)) {
                String msgWle = String.format(Locale.US, "[%s] Failed to write %s: RxBleClient is null or not READY, rssi=%ddBm", s.getName(), AssignedNumbers.Characteristic.COMMAND, Integer.valueOf(s.getRssi()));
                Timber.e(new Exception(msgWle));
                s.applyTransition(Event.ERROR);
                s.analyticsUtil.logGattError("RxBleClient is null or not READY", State.WRITING.name(), s.presenceId);
                sendOperationError(s, ProxyOperation.OperationErrorType.WRITING, ProxyOperation.OperationErrorCode.ERROR_WRITING_DEVICE_NOT_READY, ProxyOperation.OperationErrorCode.ERROR_WRITING_DEVICE_NOT_READY.code);
            } else if (s.signalEnabled == null || !s.signalEnabled.get().booleanValue()) {
                String msg = String.format(Locale.US, "[%s] Failed to write %s: Relay Beacon is not enabled, rssi=%ddBm", s.getName(), AssignedNumbers.Characteristic.COMMAND, Integer.valueOf(s.getRssi()));
                Timber.e(new Exception(msg));
                s.close();
            } else if (!s.isConnected()) {
                String msg = String.format(Locale.US, "[%s] Failed to write %s: device is not connected, rssi=%ddBm", s.getName(), AssignedNumbers.Characteristic.COMMAND, Integer.valueOf(s.getRssi()));
                Timber.e(new Exception(msg));
                sendOperationError(s, ProxyOperation.OperationErrorType.WRITING, ProxyOperation.OperationErrorCode.ERROR_WRITING_NOT_CONNECTED, ProxyOperation.OperationErrorCode.ERROR_WRITING_NOT_CONNECTED.code);
                s.applyTransition(Event.ERROR);
                s.analyticsUtil.logGattError("device is not connected", State.WRITING.name(), s.presenceId);
            } else if (s.rxBleConnection == null) {
                NullPointerException error = new NullPointerException("rxBleConnection null in onEnterWriting");
                Timber.e(error, "[%s] Failed to write %s: %s, rssi=%ddBm", s.getName(), AssignedNumbers.Characteristic.COMMAND, error.toString(), Integer.valueOf(s.getRssi()));
                sendOperationError(s, ProxyOperation.OperationErrorType.WRITING, ProxyOperation.OperationErrorCode.ERROR_WRITING_NOT_CONNECTED, ProxyOperation.OperationErrorCode.ERROR_WRITING_NOT_CONNECTED.code);
                s.applyTransition(Event.ERROR);
                s.analyticsUtil.logGattError("RxBleConnection has gone away (null)", State.WRITING.name(), s.presenceId);
            } else if (s.pendingCommands.size() == 0) {
                // An empty queue counts as a successful write so the machine can move on.
                Timber.w("[%s] In WRITING, but nothing to write", s.getName());
                s.applyTransition(Event.WRITE_OK);
            } else {
                final SessionResult pending = s.pendingCommands.get(0);
                // For these types WRITE_OK is applied before the result is finalized with
                // RESULT_OK.
                if (pending.isHealthCommand()) {
                    Timber.w("[%s] In WRITING, next command is COMMAND_HEALTH_READ, skipping write", s.getName());
                    s.applyTransition(Event.WRITE_OK);
                    s.finalizeCommand(pending, SessionResult.RESULT_OK);
                } else if (pending.isReceiptCommand()) {
                    Timber.w("[%s] In WRITING, next command is COMMAND_RECEIPT_READ, skipping write", s.getName());
                    s.applyTransition(Event.WRITE_OK);
                    s.finalizeCommand(pending, SessionResult.RESULT_OK);
                } else if (pending.isExpired()) {
                    Timber.w("[%s] In WRITING, but expired %s token", s.getName(), pending.getType());
                    // Only configuration commands are finalized as expired; other types stay
                    // pending so a refreshed token can be written later.
                    if (pending.isConfigCommand()) {
                        s.finalizeCommand(pending, SessionResult.RESULT_ERROR_EXPIRED);
                    }
                    sendOperationError(s, ProxyOperation.OperationErrorType.WRITING, ProxyOperation.OperationErrorCode.ERROR_WRITING_EXPIRED_TOKEN, ProxyOperation.OperationErrorCode.ERROR_WRITING_EXPIRED_TOKEN.code);
                    s.applyTransition(Event.WRITE_EXPIRED);
                    s.analyticsUtil.logGattError("Command expired during writing", State.WRITING.name(), s.presenceId);
                } else {
                    byte[] data = null;
                    if (pending.getToken().token != null) {
                        try {
                            // A token that is not valid hex is finalized as invalid and applies
                            // WRITE_ERROR without any BLE write.
                            data = Hex.decodeHex(pending.getToken().token.toCharArray());
                        } catch (IllegalArgumentException e) {
                            String msg = String.format(Locale.US, "[%s] Invalid token for %s: %s", s.getName(), pending.getType(), e.toString());
                            Timber.e(new Exception(msg));
                            sendOperationError(s, ProxyOperation.OperationErrorType.WRITING, ProxyOperation.OperationErrorCode.ERROR_WRITING_INVALID_TOKEN, ProxyOperation.OperationErrorCode.ERROR_WRITING_INVALID_TOKEN.code);
                            s.finalizeCommand(pending, SessionResult.RESULT_ERROR_INVALID);
                            s.applyTransition(Event.WRITE_ERROR);
                            s.analyticsUtil.logGattError("Command invalid", State.WRITING.name(), s.presenceId);
                        }
                    }
                    // Here retry wraps only the write, so a failing write is retried up to three
                    // times without repeating service discovery.
                    if (data != null) {
                        Timber.d("[%s] Writing %s command=%s, rssi=%ddBm, data=%d", s.getName(), pending.getType(), pending.getToken().toString(), Integer.valueOf(s.getRssi()), Integer.valueOf(data.length));
                        final byte[] bytes = data;
                        // Discover services, then write the command characteristic
                        s.writeCommandSubscription = s.rxBleConnection.discoverServices(DISCOVERY_TIMEOUT, TimeUnit.MILLISECONDS).flatMap(services -> s.rxBleConnection.writeCharacteristic(AssignedNumbers.Characteristic.COMMAND.uuid, bytes).retry(OPERATION_RETRY_COUNT)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(written -> onCommandWritten(s, pending, written), throwable -> onCommandWriteError(s, pending, throwable));
                    }
                }
            }
        }

        /**
         * Handles a successful write: reads the receipt, logs timings, records auto-unlock tokens
         * and roaming identity, sends per-type events, finalizes the result and applies WRITE_OK
         * on every path.
         */
        private static void onCommandWritten(Session session, SessionResult pending, byte[] bytes) {
            session.writtenTime = System.currentTimeMillis();
            SysLog.d("2", session.presenceId);
            // The receipt read is not stored in a field, so leaving WRITING does not dispose it;
            // its receipt is handled by logReceipt.
            session.rxBleConnection.readCharacteristic(AssignedNumbers.Characteristic.COMMAND.uuid).retry(OPERATION_RETRY_COUNT).subscribe(receipt -> session.logReceipt(receipt), throwable -> Timber.w("[%s] Failed to read receipt: %s", session.getName(), throwable.toString()));
            long connectionTime = System.currentTimeMillis() - session.connectingTime;
            long gattTime = System.currentTimeMillis() - session.connectedTime;
            long writeTime = session.writtenTime - session.writingTime;
            // Attempts minus successes, for example 4 attempts with 3 connects logs retries=1.
            int retries = session.getTotalConnectionAttempts() - session.getSuccessfulConnectionAttempts();
            Timber.d("[%s] Characteristic written (%d ms since WRITING, %d ms since CONNECTED, %d ms since CONNECTING), %s command=%s, rssi=%ddBm, retries=%d", session.getName(), Long.valueOf(writeTime), Long.valueOf(gattTime), Long.valueOf(connectionTime), pending.getType(), pending.getToken().toString(), Integer.valueOf(session.getRssi()), Integer.valueOf(retries));
            final Presence presence = session.pm.getImmediate(session.presenceId);
            final String cardId = presence != null ? presence.id : null;
            final String fixtureId = (presence == null || presence.target == null) ? null : presence.target.id;
            if (pending.getType().equals("unlock-auto")) {
                CommandToken token = pending.getToken();
                if (token != null && presence != null) {
                    // The auto-command token is kept on the presence, which enterConnecting uses
                    // to skip connecting while it is not expiring.
                    presence.lastSuccessfulAutoCommand = token;
                    token.writtenAt = System.currentTimeMillis();
                    session.pm.registerPresence(presence, session);
                }
                if (token != null && TextUtils.isEmpty(token.roamingId) && BuildUtil.isRecentSamsung()) {
                    String roamingMsg = String.format(Locale.US, "[%s] Token doesn't have roaming id associated!", session.getName());
                    Timber.e(new Exception(roamingMsg));
                }
                if (token != null && token.roamingId != null && token.roamingIdExpiresAt != null) {
                    Timber.i("[%s] Token has roamingId=%s, expiresAt=%s, rssi=%ddBm", session.getName(), token.roamingId, token.roamingIdExpiresAt, Integer.valueOf(session.getRssi()));
                    Presence self = session.pm.getImmediateSelf();
                    // The self presence is replaced when there is none or it has no id, or when
                    // the token names a different roaming id whose expiry is later than the
                    // current self's.
                    if (self == null || self.id == null || (!self.id.equals(token.roamingId) && token.roamingIdExpiresAt.compareTo(self.expiresAt) > 0)) {
                        Timber.i("[%s] RoamingId detected in token has a longer expiry date (old=%s, new=%s), updating self, rssi=%ddBm", session.getName(), self != null ? self.expiresAt : "null", token.roamingIdExpiresAt, Integer.valueOf(session.getRssi()));
                        Presence roamingPresence = new Presence(token.roamingId, token.roamingIdExpiresAt);
                        session.pm.updateSelf(roamingPresence);
                    }
                }
                session.pm.sendOperationEventType(presence, ProxyOperation.OperationEvent.AUTO_UNLOCK_TOKEN_WRITTEN, "");
            } else if (pending.getType().equals("configure-network")) {
                // A written network configuration queues a follow-up configure-network-host
                // command for the same target.
                Timber.i("Enqueue configureNetworkHostCommand %s", fixtureId);
                boolean returnResult = session.pm.enqueueUserCommand(fixtureId, "configure-network-host");
                Timber.i("Enqueue configureNetworkHostCommand result: %s", returnResult);
            } else if (pending.getType().equals("unlock")) {
                session.pm.sendOperationEventType(presence, ProxyOperation.OperationEvent.UNLOCK_TOKEN_WRITTEN, "");
            }
            // Looked up before finalizing so the branches below can tell update and presence
            // commands apart.
            final Command cmd = presence != null ? presence.getCommand(pending.getType()) : null;
            session.finalizeCommand(pending, SessionResult.RESULT_OK);
            // For configure-id the session is closed and the presence cache cleared before
            // WRITE_OK is applied.
            if (pending.getType().equals("configure-id")) {
                session.close();
                session.pm.clearPresenceCache(cardId, fixtureId);
                session.pm.notifyConfigureStatus(BaseService.FIXTURE_PROVISION_SUCCESS, BaseService.FIXTURE_PROVISION_SUCCESS_COMMAND_WRITTEN);
                session.applyTransition(Event.WRITE_OK);
            } else if (pending.getType().equals("configure-network")) {
                session.pm.notifyConfigureNetworkStatus(fixtureId, BaseService.FIXTURE_CONFIGURE_NETWORK_SUCCESS, BaseService.FIXTURE_CONFIGURE_NETWORK_SUCCESS_COMMAND_WRITTEN);
                session.applyTransition(Event.WRITE_OK);
            } else if (cmd != null && cmd.isUpdateCommand()) {
                session.pm.notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_SUCCESS, BaseService.FIXTURE_SOFTWARE_UPDATE_SUCCESS_COMMAND_WRITTEN);
                session.applyTransition(Event.WRITE_OK);
            } else {
                if ((cmd != null && cmd.isPresenceCommand()) || (presence != null && presence.hasGrants())) {
                    session.pm.notifyCommandUpdate(fixtureId, pending.getType(), BaseService.PRESENCE_COMMAND_WRITE, BaseService.PRESENCE_COMMAND_WRITE_SUCCESS);
                    session.applyTransition(Event.WRITE_OK);
                } else {
                    session.applyTransition(Event.WRITE_OK);
                }
            }
            // Analytics receive the time from connect to a completed write.
            session.analyticsUtil.logBleConnectedToWrite(gattTime);
        }

        /**
         * Maps a write failure to an event, a status and whether a retry is allowed. It then
         * re-queues the command where allowed, sends a failure notice only if nothing was
         * re-queued, finalizes the failed result and applies the event.
         */
        private static void onCommandWriteError(Session session, SessionResult pending, Throwable throwable) {
            Event event;
            int status;
            boolean isCommandRetryAllowed;
            // Set only for statuses 152 and 153, which skip both re-queueing and the grant
            // refresh.
            boolean shouldNotReEnqueue = false;
            boolean reEnqueued = false;
            if (throwable instanceof BleCharacteristicNotFoundException) {
                event = Event.MISSING_CHARACTERISTIC;
                status = SessionResult.RESULT_ERROR_MISSING_CHAR;
                isCommandRetryAllowed = true;
            } else if (throwable instanceof BleDisconnectedException) {
                session.rxBleConnection = null;
                event = Event.DISCONNECTED;
                status = GATT_CONN_TERMINATE_PEER;
                isCommandRetryAllowed = true;
            } else if (throwable instanceof BleGattCannotStartException) {
                event = Event.ERROR;
                status = SessionResult.RESULT_ERROR_GATT_CANT_START;
                isCommandRetryAllowed = true;
            } else if (throwable instanceof BleGattCallbackTimeoutException) {
                event = Event.RETRY;
                status = SessionResult.RESULT_ERROR_GATT_TIMEOUT;
                isCommandRetryAllowed = true;
            } else if (throwable instanceof BleGattException) {
                status = ((BleGattException) throwable).getStatus();
                if (session.isSupportedDisconnection(status)) {
                    session.rxBleConnection = null;
                    // An ordinary disconnection with status 0 is reported as 19; non-zero
                    // termination codes stay as they are.
                    if (status == 0) {
                        status = GATT_CONN_TERMINATE_PEER;
                    }
                    event = Event.DISCONNECTED;
                    isCommandRetryAllowed = false;
                } else if (status == SessionResult.RESULT_ERROR_GATT_TIMEOUT || status == 133) {
                    // These statuses drop the connection and do not retry the command.
                    session.rxBleConnection = null;
                    event = Event.ERROR;
                    isCommandRetryAllowed = false;
                } else if (status == SessionResult.RESULT_ERROR_GATT_INVALID || status == SessionResult.RESULT_ERROR_GATT_BAD_FORMAT) {
                    event = Event.WRITE_ERROR;
                    isCommandRetryAllowed = false;
                } else if (status == SessionResult.RESULT_ERROR_GATT_BAD_SIG || status == SessionResult.RESULT_ERROR_GATT_EXPIRED) {
                    event = Event.WRITE_EXPIRED;
                    isCommandRetryAllowed = true;
                } else if (status == 129 || status == SessionResult.RESULT_ERROR_GATT_EARLY || status == SessionResult.RESULT_ERROR_GATT_DUPLICATE || status == 154 || status == 255) {
                    event = Event.WRITE_ERROR;
                    isCommandRetryAllowed = true;
                } else if (status == 152 || status == 153) {
                    // Permission refused by the reader: no retry, no refresh
                    event = Event.PERMISSION_ERROR;
                    isCommandRetryAllowed = false;
                    shouldNotReEnqueue = true;
                } else {
                    event = Event.WRITE_ERROR;
                    isCommandRetryAllowed = false;
                }
            } else {
                event = Event.ERROR;
                status = -1;
                isCommandRetryAllowed = true;
            }
            Timber.e(new Exception(session.generateWriteExceptionMessage(throwable, pending, status)));
            if (status == 0) {
                Timber.w("[%s] Expected disconnection while writing %s: %s, rssi=%ddBm, status=%d", session.getName(), pending.getType(), throwable.toString(), Integer.valueOf(session.getRssi()), Integer.valueOf(status));
            }
            sendOperationError(session, ProxyOperation.OperationErrorType.WRITING, ProxyOperation.OperationErrorCode.fromCode(status), status);
            String errorCardId = null;
            final Presence presence = session.pm.getImmediate(session.presenceId);
            final String errorFid = (presence == null || presence.target == null) ? null : presence.target.id;
            final CommandToken token = pending.getToken();
            Grant grant = null;
            Capability capability = null;
            // Grant-based presences retry only the manual or auto unlock capability, and only when
            // the failure allowed a retry; otherwise grants are refreshed unless the status was a
            // permission refusal.
            if (presence != null && presence.hasGrants()) {
                if (pending.getType().equals("unlock")) {
                    grant = presence.getUnlockManualGrant();
                    capability = grant != null ? grant.getUnlockManualCapability() : null;
                } else if (pending.getType().equals("unlock-auto")) {
                    grant = presence.getUnlockAutoGrant();
                    capability = grant != null ? grant.getUnlockAutoCapability() : null;
                }
                if (grant == null || capability == null || !isCommandRetryAllowed || shouldNotReEnqueue) {
                    if (shouldNotReEnqueue) {
                        Timber.d("Take no action for status=" + status);
                    } else {
                        Timber.d("Will not retry command capability=" + (capability != null ? capability.type : null) + " isCommandRetryAllowed=" + isCommandRetryAllowed + " status=" + status);
                        session.pm.refreshGrantsByPresenceId(session.presenceId);
                    }
                } else {
                    Timber.w("[%s] Token not written, re-enqueing %s grant capability,rssi=%ddBm", session.getName(), pending.getType(), Integer.valueOf(session.getRssi()));
                    // Queues a fresh unsigned result, which onNonceRead signs once a new nonce is
                    // read.
                    reEnqueued = session.retryPending(pending, capability, presence);
                }
            } else {
                // Without grants, a still-current token is returned to its command and
                // enqueueCommand is tried again; that call can refuse while the failed result is
                // still pending under the same type.
                final Command cmd = presence != null ? presence.getCommand(pending.getType()) : null;
                if (cmd != null && token != null && token.isCurrent()) {
                    Timber.w("[%s] Token not written still current, putting back in cache, rssi=%ddBm", session.getName(), Integer.valueOf(session.getRssi()));
                    cmd.putCurrentToken(token);
                    session.pm.registerPresence(presence, session);
                    reEnqueued = session.enqueueCommand(cmd);
                }
            }
            if (presence != null && presence.target != null) {
                errorCardId = presence.target.id;
            }
            // The caller is told about the failure only when no retry was queued.
            if (!reEnqueued) {
                if (pending.isPresenceCommand()) {
                    session.pm.notifyCommandUpdate(errorCardId, pending.getType(), BaseService.PRESENCE_COMMAND_WRITE, BaseService.PRESENCE_COMMAND_WRITE_FAILURE);
                } else if (pending.isUpdateCommand()) {
                    session.pm.notifySoftwareUpdate(BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE, BaseService.FIXTURE_SOFTWARE_UPDATE_FAILURE_COMMAND_NOT_WRITTEN);
                } else if (pending.isConfigureId()) {
                    session.pm.notifyConfigureStatus(BaseService.FIXTURE_PROVISION_FAILURE, BaseService.FIXTURE_PROVISION_FAILURE_COMMAND_NOT_WRITTEN);
                } else if (pending.isConfigureNetwork()) {
                    session.pm.notifyConfigureNetworkStatus(errorFid, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE, BaseService.FIXTURE_CONFIGURE_NETWORK_FAILURE_COMMAND_NOT_WRITTEN);
                }
            }
            // Finalized before the event so the result is in history when the next state's entry
            // listener runs.
            session.finalizeCommand(pending, status);
            session.applyTransition(event);
            session.analyticsUtil.logGattError("Failed to write token status=" + Integer.toString(status), State.WRITING.name(), session.presenceId == null ? "" : session.presenceId);
        }
    }
}
