/*
 * Runs a foreground Android service that performs a BLE scan with three service filters. Each
 * matching fixture advertisement is turned into a per-device Session, and each scan result is also
 * parsed for radar flags that enqueue receipt reads, health reads or an unlock-auto grant. The
 * same service is the message endpoint for clients: handleMessage maps request codes to
 * PresenceManager operations, and PresenceListener callbacks are turned back into Messages sent to
 * every client or to a given replyTo. Several fields shape this work. scanSubscription decides
 * whether results are processed and whether the service reports itself enabled; lastError carries
 * the status code; and per-device maps hold timing and log state. onCreate calls registerListeners
 * only when a token loads, which is what lets Bluetooth state changes re-enable scanning, and
 * onDestroy undoes those registrations.
 */
package co.rallaro.sdk.services;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.ArrayMap;

import co.rallaro.radar.data.RadarResult;
import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.api.Capability;
import co.rallaro.sdk.api.Grant;
import co.rallaro.sdk.api.HealthStatus;
import co.rallaro.sdk.api.Presence;
import co.rallaro.sdk.api.PresenceListener;
import co.rallaro.sdk.api.PresenceManager;
import co.rallaro.sdk.util.Hex;
import co.rallaro.sdk.util.SharedPreferencesUtil;
import co.rallaro.sdk.util.SysLog;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleException;
import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;


import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanSettings;

import timber.log.Timber;

/**
 * Uses messenger, lastError, sendStatus and sendToAll from BaseService throughout, and is added as
 * a PresenceListener in registerListeners so presence events flow back out as Messages.
 */
public class BleScannerService extends BaseService implements PresenceListener
{
    // Minimum time between handling radar signals from the same device
    private static final long RADAR_SIGNAL_BUFFER = (long)5000;   // 5 seconds

    /**
     * Delay in milliseconds for printSessionsSummary; the session store is logged every 10000 ms
     * for as long as handler stays non-null.
     */
    private static final int PRINT_SESSIONS_SUMMARY_DELAY = 10000;

    /**
     * Non-null and not disposed only while a scan is live; stopScan sets it to null, and
     * onScanResult drops results once it is null or disposed, so results already queued on the
     * main thread after a stop are ignored.
     */
    Disposable scanSubscription;
    /**
     * Subscription to RxBleClient state changes; observeRxBleClient creates it only when it is
     * null or disposed, and onDestroy disposes it.
     */
    Disposable rxBleClientSubscription;
    /**
     * Single slot for the OTA update stream: a new FIXTURE_BLE_OTA request disposes the previous
     * stream before subscribing, so only one update reports progress at a time.
     */
    private Disposable bleOtaDisposable;
    /**
     * Single slot for the diagnostic event stream; replaced by each FIXTURE_DIAG_EVENTS request
     * and disposed on FIXTURE_STOP_DIAG_EVENTS, on a DeadObjectException while sending, and in
     * onDestroy.
     */
    private Disposable diagEventDisposable;

    /**
     * Main-looper handler that runs printSessionsSummary; onCreate sets it and onDestroy nulls it,
     * and the null is what ends the repost loop.
     */
    private Handler handler;

    /**
     * Mode values passed to startScan and restartScan; startScan only logs the mode and always
     * builds balanced scan settings.
     */
    public static final int SCAN_MODE_BACKGROUND = 1;
    public static final int SCAN_MODE_FOREGROUND = 2;

    // Last time a radar signal was handled, per partial device ID
    private Map<String, Long> radarHandlerMap = new ArrayMap<>();

    // No Token Signal Map : to keep track of last time we got a NO TOKEN radar signal
    private Map<String, Long> noTokenSignalMap = new ArrayMap<>();

    /**
     * Expected first service-data byte of a FIXED fixture advertisement; it is used both in
     * fixedFilter and in the byte comparison inside onScanResult.
     */
    private byte[] serviceFixedData = new byte[] { (byte)0b00000000 };
    /**
     * One-byte mask with every bit set, so a filter using it requires the first service-data byte
     * to equal its data byte exactly.
     */
    private byte[] serviceDataMask = new byte[] { (byte)0b11111111 };
    /**
     * First service-data byte for radar advertisements; radarFilter lets these through, and they
     * fail the serviceFixedData comparison in onScanResult, so only checkForRadarResult acts on
     * them.
     */
    private byte[] serviceRadarData = new byte[] { (byte)0b00000001 };

    private Map<String, String> macAddressMap = new ArrayMap<>();
    /**
     * Last statusFlag logged through SysLog.chain, per presenceId, stored as a string; stopScan
     * clears it so each flag is logged afresh after a restart.
     */
    private Map<String, String> chainIdMap = new ArrayMap<>();

    /**
     * Error handler for the scan observable, assigned in the constructor because its body calls
     * the instance methods stopScan and sendStatus.
     */
    private Consumer<Throwable> onScanFailed;

    public BleScannerService()
    {
        // Maps a scan failure to a service error code. A BleScanException is switched on its
        // reason; any other Throwable keeps FAILED_GENERIC_ERROR.
        onScanFailed = e -> {

            // Unrecognised reasons and other errors fall back to error code 22
            int errorCode = FAILED_GENERIC_ERROR;

            // Only BleScanException carries a reason code; other error types skip straight to
            // stopping the scan with the generic code.
            if(e instanceof BleScanException)
            {
                int reason = ((BleScanException) e).getReason();

                switch (reason)
                {
                    case BleScanException.BLUETOOTH_CANNOT_START:
                        errorCode = FAILED_BLUETOOTH_CANNOT_START;
                        Timber.e(new Exception(e), "Scan failed: errorCode=%d, reason=%d, %s",
                                    errorCode, reason, e.toString());
                        break;

                    case BleScanException.BLUETOOTH_DISABLED:
                        errorCode = FAILED_BLUETOOTH_DISABLED;
                        Timber.e(e, "Scan failed: errorCode=%d, %s",
                                    errorCode, e.toString());
                        break;

                    case BleScanException.BLUETOOTH_NOT_AVAILABLE:
                        errorCode = FAILED_BLUETOOTH_UNAVAILABLE;
                        Timber.e(e, "Scan failed: errorCode=%d, %s",
                                errorCode, e.toString());
                        break;

                    case BleScanException.LOCATION_PERMISSION_MISSING:
                        errorCode = FAILED_LOCATION_PERMISSION_DENIED;
                        Timber.e(e,"Scan failed: errorCode=%d, %s", errorCode, e.toString());
                        break;

                    case BleScanException.LOCATION_SERVICES_DISABLED:
                        errorCode = FAILED_LOCATION_SERVICES_DENIED;
                        Timber.e(e,"Scan failed: errorCode=%d, %s", errorCode, e.toString());
                        break;

                    case BleScanException.SCAN_FAILED_ALREADY_STARTED:
                        errorCode = FAILED_SCAN_ALREADY_STARTED;
                        Timber.e(new Exception(e), "Scan failed: errorCode=%d, reason=%d, %s",
                                errorCode, reason, e.toString());
                        break;

                    case BleScanException.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                        errorCode = FAILED_APPLICATION_REGISTRATION;
                        Timber.e(new Exception(e), "Scan failed: errorCode=%d, reason=%d, %s",
                                errorCode, reason, e.toString());
                        break;

                    case BleScanException.SCAN_FAILED_INTERNAL_ERROR:
                        errorCode = FAILED_INTERNAL_ERROR;
                        Timber.e(new Exception(e), "Scan failed: errorCode=%d, reason=%d, %s",
                                errorCode, reason, e.toString());
                        break;

                    case BleScanException.SCAN_FAILED_FEATURE_UNSUPPORTED:
                        errorCode = FAILED_FEATURE_UNSUPPORTED;
                        Timber.e(new Exception(e), "Scan failed: errorCode=%d, reason=%d, %s",
                                errorCode, reason, e.toString());
                        break;

                    case BleScanException.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                        errorCode = FAILED_OUT_OF_HARDWARE_RESOURCES;
                        Timber.e(new Exception(e), "Scan failed: errorCode=%d, reason=%d, %s",
                                errorCode, reason, e.toString());
                        break;

                    // Reasons outside the main list land here; the nested switch recognises two
                    // more, and any other reason leaves errorCode at the generic value. For
                    // example, UNDOCUMENTED_SCAN_THROTTLE becomes
                    // FAILED_UNDOCUMENTED_SCAN_THROTTLE, while an unlisted reason stays generic.
                    default:

                        switch (reason)
                        {
                            case BleScanException.UNDOCUMENTED_SCAN_THROTTLE:
                                errorCode = FAILED_UNDOCUMENTED_SCAN_THROTTLE;
                                Timber.e(new Exception(e), "Scan failed: errorCode=%d, reason=%d, %s",
                                        errorCode, reason, e.toString());
                                break;

                            case BleScanException.UNKNOWN_ERROR_CODE:
                                errorCode = FAILED_UNKNOWN_ERROR_CODE;
                                Timber.e(new Exception(e), "Scan failed: errorCode=%d, reason=%d, %s",
                                        errorCode, reason, e.toString());
                                break;
                        }
                        break;
                }
            }

            // stopScan(true) disposes the subscription, closes all sessions and clears the chain
            // IDs; lastError is assigned afterwards so the status that follows carries this
            // failure's code.
            stopScan(true);
            lastError = errorCode;
            // With lastError non-zero, isEnabled now reports false, and clients see the failure
            // code.
            sendStatus();
        };
    }

    /**
     * Packs diagnostic text into a FIXTURE_DIAG_EVENTS message, with replyTo set to the given
     * messenger so the receiver can answer the service.
     */
    private Message buildDiagMessage(String diagText, Messenger messenger)
    {
        Message m = Message.obtain(null, FIXTURE_DIAG_EVENTS);

        Bundle b = new Bundle();
        b.putString("co.rallaro.sdk.services.diag.message", diagText);

        m.setData(b);
        m.replyTo = messenger;

        return m;
    }

    /**
     * Packs an OTA progress parcelable into a FIXTURE_BLE_OTA_PROGRESS message; notifyBleOtaError
     * reuses it to carry an ERROR progress built from the failure's message.
     */
    private Message buildOtaProgressMessage(BleOtaUpdateProgress bleOtaUpdateProgress, Messenger messenger)
    {
        Message m = Message.obtain(null, FIXTURE_BLE_OTA_PROGRESS);

        Bundle b = new Bundle();
        b.putParcelable("co.rallaro.sdk.services.ota.progress", bleOtaUpdateProgress);

        m.setData(b);
        m.replyTo = messenger;

        return m;
    }

    /**
     * Called only from stopScan, so chain logging restarts from an empty map for every new scan.
     */
    private void clearChainId()
    {
        Timber.w("Clearing Chain Ids Map");
        chainIdMap.clear();
    }

    /**
     * Rejects null results and results with no flags or no partial device ID. Because this runs
     * before handleRadarResult, a rejected result never updates the per-device buffer timer.
     */
    private boolean isValidRadarResult(RadarResult result)
    {
        return result != null && result.getFlags() != null && !result.getFlags().isEmpty()
                && result.getPartialDeviceId() != null && !result.getPartialDeviceId().isEmpty();
    }

    /**
     * Returns true for a device never handled before; otherwise compares elapsed time with
     * RADAR_SIGNAL_BUFFER. Example: last handled at 10000 ms, now 14000 gives 4000 < 5000, so
     * false; at 15000 it is exactly 5000, so true. A stored null counts as 0, which makes the
     * check pass.
     */
    private boolean radarDeviceSignalBufferExceeded(String deviceId)
    {
        if (radarHandlerMap.containsKey(deviceId))
        {
            Long lastSignalTime = radarHandlerMap.get(deviceId);
            lastSignalTime = lastSignalTime == null ? (long)0 : lastSignalTime;
            return System.currentTimeMillis() - lastSignalTime >= RADAR_SIGNAL_BUFFER;
        }

        return true;
    }

    /**
     * Resolves the presence from the radar's partial device ID and needs both a target and a
     * freshest session for the target's ID before it enqueues "read-receipt"; in any other case it
     * only logs a warning.
     */
    private void onRadarRequireReceiptRead(RadarResult result, RadarResult.RadarSignallingFlag flag)
    {
        Timber.i("Radar is requiring receipt read in %s ", flag.name());

        final String deviceId = result.getPartialDeviceId();
        final PresenceManager presenceManager = ProxySDK.getComponent().presenceManager();
        final Presence presence = presenceManager.findPresenceByPartialId(deviceId);

        if (presence == null || presence.target == null) {
            Timber.w("Tried to enqueue health read but presence was null");
            return;
        }

        Session session = presenceManager.getFreshestSession(presence.target.id);

        if (session != null) {
            presenceManager.enqueueUserCommand(presence.target.id, "read-receipt");
        } else {
            Timber.w("Tried to enqueue health read but session was null COMMAND_READ_RECEIPT");
        }
    }

    /**
     * Same lookup chain as the receipt path, but it enqueues "read-health"; a missing presence,
     * target or session only logs.
     */
    private void onRadarRequireHealthRead(RadarResult result, RadarResult.RadarSignallingFlag flag)
    {
        Timber.i("Radar is requiring health read in %s ", flag.name());

        final String deviceId = result.getPartialDeviceId();
        final PresenceManager presenceManager = ProxySDK.getComponent().presenceManager();
        final Presence presence = presenceManager.findPresenceByPartialId(deviceId);

        if (presence == null || presence.target == null) {
            Timber.w("Tried to enqueue health read but presence was null");
            return;
        }

        Session session = presenceManager.getFreshestSession(presence.target.id);

        if (session != null) {
            presenceManager.enqueueUserCommand(presence.target.id, "read-health");
        } else {
            Timber.w("Tried to enqueue health read but session was null COMMAND_READ_HEALTH");
        }
    }

    /**
     * Unlock-auto enqueueing is suppressed while the SDK's unlock-auto-disabled flag is set.
     */
    private boolean shouldEnqueueUnlockAutoGrant() {
        return !ProxySDK.getUnlockAutoDisabled();
    }

    /**
     * Acts only when the radar's partial roaming ID matches the locally stored roaming ID; a
     * mismatch is logged with both values and nothing else happens.
     */
    private void onRadarNoTokenSignal(RadarResult result, RadarResult.RadarSignallingFlag flag)
    {
        final String roamingId = SharedPreferencesUtil.getLocalRoamingId(this);
        if(result.matchesPartialRoamingId(roamingId)) {
            final String deviceId = result.getPartialDeviceId();
            final PresenceManager presenceManager = ProxySDK.getComponent().presenceManager();
            final Presence presence = presenceManager.findPresenceByPartialId(deviceId);

            // A presence without a target cannot yield a target ID for the session lookup, so both
            // cases exit here.
            if (presence == null || presence.target == null) {
                Timber.d("onRadarNoTokenSignal exit presence=" + presence + " partialDeviceId=" + result.getPartialDeviceId());
                return;
            }

            final Session session = presenceManager.getFreshestSession(presence.target.id);
            if (session == null || deviceId == null) {
                Timber.d("onRadarNoTokenSignal exit session=" + session + " partialDeviceId=" + deviceId);
                return;
            }
            // The timestamp is stored and lastSuccessfulAutoCommand is cleared before the grant
            // checks, so both happen even when the presence has no unlock-auto grant.
            noTokenSignalMap.put(deviceId, System.currentTimeMillis());
            presence.lastSuccessfulAutoCommand = null;
            Grant unlockAutoGrant = presence.getUnlockAutoGrant();
            if (unlockAutoGrant == null) {
                Timber.d("onRadarNoTokenSignal exit unlockAutoGrant=" + unlockAutoGrant + " partialDeviceId=" + result.getPartialDeviceId());
                return;
            }
            final Capability unlockAutoCapability = unlockAutoGrant.getUnlockAutoCapability();
            // The disabled flag is checked first, so enqueueGrantCapability is not called while
            // unlock-auto is disabled; the presence is re-registered with the session only when
            // the session accepts the enqueued capability.
            if (shouldEnqueueUnlockAutoGrant() && session.enqueueGrantCapability(unlockAutoGrant, unlockAutoCapability)) {
                presenceManager.registerPresence(presence, session);
            }
        } else {
            Timber.w("onRadarNoTokenSignal roaming ID does not partially match roamingId="+roamingId+" partialRoamingId="+result.getPartialRoamingId()+" partialDeviceId="+result.getPartialDeviceId());
        }
    }

    /**
     * Dispatches each raised flag in turn. Example: a result with NO_TOKEN and RECEIPT_AVAILABLE
     * runs the no-token path and then a receipt read. Both receipt flags route to the same
     * handler, and flags outside the switch are ignored.
     */
    private void handleRadarResult(final RadarResult result)
    {
        // Record when this device's radar signal was handled, then act on each raised flag.
        radarHandlerMap.put(result.getPartialDeviceId(), System.currentTimeMillis());

        // The timestamp written just above is set before any flag is handled, so the 5 second
        // buffer applies even when every handler exits early.
        for (RadarResult.RadarSignallingFlag flag : result.getFlags())
        {
            switch (flag)
            {
                case NO_TOKEN:
                    onRadarNoTokenSignal(result, flag);
                    break;
                case RECEIPT_AVAILABLE:
                case RECEIPT_EXHAUSTED:
                    onRadarRequireReceiptRead(result, flag);
                    break;
                case LAST_HEALTH_READ_OVER_30MIN:
                    onRadarRequireHealthRead(result, flag);
                    break;
            }
        }
    }

    /**
     * Reports enabled only with a live scan subscription and no stored error; any failure that
     * sets lastError makes this false until validateRxBleClient resets it to 0.
     */
    @Override
    public boolean isEnabled()
    {
        return scanSubscription != null && !scanSubscription.isDisposed() && lastError == 0;
    }

    /**
     * Reads the user-facing signal setting rather than scan state; restartScan uses it to decide
     * whether to start scanning again.
     */
    @Override
    public boolean getEnabledState()
    {
        return ProxySDK.getComponent().signalEnabledSetting().get();
    }

    /**
     * Returns true for every recognised request code and false for anything that reaches the
     * default branch, since drop stays true only there.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        boolean drop = true;
        PresenceManager manager = ProxySDK.getComponent().presenceManager();

        switch(msg.what)
        {
            // STATUS answers the requester directly through msg.replyTo, first with status and
            // then with the current presence list; other replies in this method go to every
            // client.
            case STATUS:
                drop = false;
                try
                {
                    sendStatus(msg.replyTo);

                    if(manager != null)
                    {
                        sendPresenceList(manager.values(), msg.replyTo);
                    }
                }
                catch(RemoteException e)
                {
                    Timber.e(new Exception(e));
                }
                break;

            // The command's ID and type come from the bundle, and the enqueue outcome is broadcast
            // to all clients as PRESENCE_COMMAND with PRESENCE_COMMAND_ENQUEUE in arg1 and success
            // or failure in arg2.
            case PRESENCE_COMMAND:
            {
                drop = false;
                Bundle data = msg.getData();
                String id = data.getString("co.rallaro.sdk.services.id");
                String type = data.getString("co.rallaro.sdk.services.type");

                try
                {
                    if(manager.enqueueUserCommand(id, type))
                    {
                        // no errors
                        sendPresenceCommandReply(id, type, PRESENCE_COMMAND_ENQUEUE, PRESENCE_COMMAND_ENQUEUE_SUCCESS);
                    }
                    else
                    {
                        // error: command could not be enqueued
                        sendPresenceCommandReply(id, type, PRESENCE_COMMAND_ENQUEUE, PRESENCE_COMMAND_ENQUEUE_FAILURE);
                    }
                }
                catch(RemoteException e)
                {
                    Timber.e(new Exception(e));
                }

            }
            break;

            // A key missing from the bundle gives null from getString, and that null is passed
            // straight to the manager.
            case FIXTURE_CONFIGURE_NETWORK:
            {
                drop = false;
                Bundle data = msg.getData();
                String fixtureId = data.getString("co.rallaro.sdk.services.fixture_id");
                String ssid = data.getString("co.rallaro.sdk.services.ssid");
                String password = data.getString("co.rallaro.sdk.services.password");

                manager.configureFixtureNetwork(fixtureId, ssid, password);
            }
            break;

            case FIXTURE_PROVISION:
            {
                drop = false;
                Bundle data = msg.getData();
                String formattedName = data.getString("co.rallaro.sdk.services.formatted_name");
                String orgId = data.getString("co.rallaro.sdk.services.org_id");
                String ocid = data.getString("co.rallaro.sdk.services.presence_id");

                manager.provisionFixture(formattedName, orgId, ocid);
            }
            break;

            // Health is requested as a user command, the same "read-health" command the radar path
            // enqueues; results come back through onHealthRead.
            case FIXTURE_HEALTH:
            {
                drop = false;
                Bundle data = msg.getData();
                String fixtureId = data.getString("co.rallaro.sdk.services.fixture_id");

                manager.enqueueUserCommand(fixtureId, "read-health");
            }
            break;

            // The list may be null when the key is absent, since getStringArrayList returns null
            // for a missing key; it is passed on unchanged.
            case PRESENCE_REFRESH:
            {
                drop = false;
                Bundle data = msg.getData();
                final ArrayList<String> presenceIdList = data.getStringArrayList("co.rallaro.sdk.services.presence_list");
                manager.refreshPresenceListCache(presenceIdList);
            }
            break;

            // Passes the service itself as the Context for the pre-fetch.
            case PRESENCE_PRE_FETCH:
            {
                drop = false;
                Bundle data = msg.getData();
                final ArrayList<String> orgIdList = data.getStringArrayList("co.rallaro.sdk.services.presence_pre_fetch_list");
                manager.preFetchCardsFromOrgIds(this, orgIdList);
            }
            break;

            case FIXTURE_SOFTWARE_UPDATE:
            {
                drop = false;
                Bundle data = msg.getData();
                String fixtureId = data.getString("co.rallaro.sdk.services.fixture_id");
                String updateTypeId = data.getString("co.rallaro.sdk.services.pdate_type_id");
                String presenceId = data.getString("co.rallaro.sdk.services.presence_id");

                manager.triggerSoftwareUpdate(presenceId, fixtureId, updateTypeId);

            }
            break;

            case FIXTURE_UPDATE_NAME:
            {
                drop = false;
                Bundle data = msg.getData();
                String fixtureId = data.getString("co.rallaro.sdk.services.fixture_id");
                String name = data.getString("co.rallaro.sdk.services.fixture_name");

                manager.updateName(fixtureId, name);
            }
            break;

            case FIXTURE_DELETE:
            {

                drop = false;
                Bundle data = msg.getData();
                String fixtureId = data.getString("co.rallaro.sdk.services.fixture_id");

                manager.deleteFixture(fixtureId);
            }
            break;

            case FIXTURE_CLEAR_CACHE:
            {
                drop = false;
                Bundle data = msg.getData();
                String fixtureId = data.getString("co.rallaro.sdk.services.fixture_id");

                manager.clearCache(fixtureId);
            }
            break;

            case FIXTURE_CLEAR_CACHE_PRESENCEID_MAP:
            {
                drop = false;
                Bundle data = msg.getData();
                String fixtureId = data.getString("co.rallaro.sdk.services.fixture_id");

                manager.clearCacheByPresenceId(fixtureId);
            }
            break;

            case CARD_REFRESH:
            {
                drop = false;
                Bundle data = msg.getData();
                String cardNumber = data.getString("co.rallaro.sdk.services.card_id");

                manager.refreshCardPresencesCache(cardNumber);
            }
            break;

            case REFRESH_SINGLE_PRESENCE:
            {
                drop = false;
                Bundle data = msg.getData();
                String refreshPresenceId = data.getString("co.rallaro.sdk.services.refresh_presence_id");

                manager.refreshGrantsByPresenceId(refreshPresenceId);
            }
            break;

            // Takes no bundle data; the manager refreshes every reader in its cache.
            case PRESENCE_MANAGER_REFRESH_ALL_FIXTURES:
            {
                drop = false;
                manager.refreshAllReadersInCache();
            }
            break;

            // Both session-closing requests and the full reset act directly on the manager and
            // send no reply from here.
            case CLOSE_ALL_SESSIONS:
                drop = false;
                manager.closeAllSessions();
                break;

            case CLOSE_IGNORED_SESSIONS:
                drop = false;
                manager.closeAllIgnoredSessions();
                break;

            case PRESENCE_MANAGER_REFRESH_ALL:
                drop = false;
                manager.reset();
                break;

            // replyTo is captured into a final local before the asynchronous subscription, so
            // progress keeps going to the client that asked even after the incoming Message is
            // recycled. Work runs on the io scheduler, and callbacks run on the main thread.
            case FIXTURE_BLE_OTA:
            {
                drop = false;
                Bundle data = msg.getData();
                final Messenger replyTo = msg.replyTo;
                final String fixtureId = data.getString("co.rallaro.sdk.services.ota.fixture_id");
                final String imageFilePath = data.getString("co.rallaro.sdk.services.ota.image_file_path");
                // Disposing the previous stream first guarantees that only the newest OTA request
                // reports progress.
                if (bleOtaDisposable != null) {
                    bleOtaDisposable.dispose();
                }
                bleOtaDisposable = manager.bleOtaUpdate(fixtureId, imageFilePath)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(progress -> {
                                    notifyBleOtaProgress(progress, replyTo, this.messenger);
                                },
                                error -> {
                                    notifyBleOtaError(error, replyTo, this.messenger);
                                });
            }
            break;

            // Cancels through BleOtaUpdater and leaves bleOtaDisposable as it is.
            case CANCEL_BLE_OTA:
            {
                drop = false;
                BleOtaUpdater.cancelUpdate();
            }
            break;

            // Errors from the diagnostic stream are turned into their message text and sent as the
            // same FIXTURE_DIAG_EVENTS message type, so clients receive failures as diagnostic
            // text.
            case FIXTURE_DIAG_EVENTS:
            {
                drop = false;
                Bundle data = msg.getData();
                final Messenger replyTo = msg.replyTo;
                final String fixtureId = data.getString("co.rallaro.sdk.services.diag_fixture_id");
                if(diagEventDisposable != null)
                {
                    diagEventDisposable.dispose();
                }
                diagEventDisposable = manager.diagEventSubscribe(fixtureId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(event -> {
                                    notifyReaderDiagEvent(event, replyTo, this.messenger);
                                },
                                error -> {
                                    notifyReaderDiagEvent(error.getMessage(), replyTo, this.messenger);
                                });
            }
            break;

            // Stops both the DiagnosticClient subscription and the local disposable, so no further
            // events reach the previous requester.
            case FIXTURE_STOP_DIAG_EVENTS:
            {
                drop = false;
                DiagnosticClient.cancelSubscription();
                if(diagEventDisposable != null)
                {
                    diagEventDisposable.dispose();
                }
            }
            break;

            default:
                break;
        }

        // drop is false for every handled case, so this returns true exactly when the code was
        // recognised.
        return !drop;
    }

    /**
     * A DeadObjectException means the client's process is gone, so the diagnostic stream is
     * disposed to stop further sends; other RemoteExceptions are only logged and the stream keeps
     * running.
     */
    private void notifyReaderDiagEvent(String diagText, Messenger replyTo, Messenger sendingMessenger)
    {
        try
        {
            replyTo.send(buildDiagMessage(
                    diagText,
                    sendingMessenger));
        }
        catch(DeadObjectException e)
        {
            diagEventDisposable.dispose();
        }
        catch(RemoteException e)
        {
            Timber.e(e);
        }
    }

    /**
     * Any RemoteException while sending progress is only logged, and the OTA stream keeps running.
     */
    private void notifyBleOtaProgress(BleOtaUpdateProgress otaProgress, Messenger replyTo, Messenger sendingMessenger)
    {
        try
        {
            replyTo.send(buildOtaProgressMessage(
                    otaProgress,
                    sendingMessenger));
        }
        catch(RemoteException e)
        {
            Timber.e(e);
        }
    }

    /**
     * Turns a stream failure into an ERROR progress built from the Throwable's message and sends
     * it the same way as normal progress.
     */
    private void notifyBleOtaError(Throwable error, Messenger replyTo, Messenger sendingMessenger)
    {
        try
        {
            replyTo.send(buildOtaProgressMessage(
                    BleOtaUpdateProgress.ERROR(error.getMessage()),
                    sendingMessenger));
        }
        catch(RemoteException e)
        {
            Timber.e(e);
        }
    }

    /**
     * Subscribes to Bluetooth state changes at most once: it needs a client, plus a null or
     * disposed subscription. State handling runs on the main thread, and errors are only logged.
     */
    private void observeRxBleClient()
    {
        if(ProxySDK.getComponent().rxBleClient() != null
                && (rxBleClientSubscription == null || rxBleClientSubscription.isDisposed()))
        {
            Timber.i("BleScannerService set up RxBleClient observable");

            rxBleClientSubscription = ProxySDK.getComponent().rxBleClient().observeStateChanges()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(state -> {
                                manageBleClientState(state);
                            },
                            error -> {
                                Timber.e(new Exception(error), "BleScannerService Exception while observing RxBleClient state: %s", error.toString());
                            });
        }
    }

    /**
     * Re-enables scanning on READY only when a subscription object exists but is disposed. A null
     * subscription, which is the case before the first scan or after stopScan, does not trigger
     * enable here.
     */
    private void manageBleClientState(RxBleClient.State state)
    {
        Timber.i("BleScannerService RxBleClient state changed to %s", state);

        switch(state)
        {
            case READY:
                if(scanSubscription != null && scanSubscription.isDisposed())
                {
                    Timber.w("rxBleClient state is READY but subscription is disposed, re-enabling!");
                    enable();
                }
                break;

            default:
                break;
        }

        // The notification is refreshed for every state, including READY.
        updateServiceNotification(state);
    }

    /**
     * Order matters: super.onCreate and startForeground come first, and ProxySDK.init runs before
     * any getComponent call below. The geofence notification is cancelled when default
     * notification info exists.
     */
    @Override
    public void onCreate()
    {
        Timber.i("[%s] BLE Scanner Service created", System.identityHashCode(this));

        super.onCreate();

        startForeground(BleScannerService.class);

        ProxySDK.init(this);

        final NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        if(notificationManager != null){
            if (ProxySDK.getDefaultNotificationInfo() != null)
                notificationManager.cancel(ProxySDK.getDefaultNotificationInfo().getGeoFenceNotificationId());
        }

        // Listeners, including the Bluetooth state observer, are registered only when a token
        // loads; otherwise this service does not react to state or setting changes until
        // registerListeners is called.
        if (ProxySDK.getComponent().oAuthResolver().loadToken() != null)
        {
            Timber.i("[%s] BLE Scanner Service already auth", System.identityHashCode(this));
            registerListeners();
        }

        // Prefers the main looper so printSessionsSummary runs on the main thread; the no-argument
        // Handler uses the calling thread's looper.
        final Looper mainLooper = Looper.getMainLooper();
        if(mainLooper != null)
            handler = new Handler(mainLooper);
        else
            handler = new Handler();
        // The first sessions summary runs 10 s after creation and then reposts itself.
        handler.postDelayed(printSessionsSummary, PRINT_SESSIONS_SUMMARY_DELAY);
        registerPowerModeReceiver();
        onServiceCreated(this);
    }

    /**
     * Logs the command extra, defaulting to 1 when it is absent, then posts a StartCommandRunnable
     * to the main looper instead of handling the intent inline.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent!=null && intent.hasExtra("co.rallaro.sdk.services.command"))
            Timber.i("[%s] Start command (enable=%d)", System.identityHashCode(this), intent.getIntExtra("co.rallaro.sdk.services.command", 1));
        else
            Timber.i("[%s] Start command (enable=)", System.identityHashCode(this));

        final Intent pulledIntent = intent;
        new Handler(Looper.getMainLooper()).post(new BaseService.StartCommandRunnable(this, pulledIntent) );

        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // onStartCommand can receive a null intent, which the check above allows for.
        return START_STICKY;
    }

    /**
     * Has three gates in order. A disabled signal setting stops the service; a client that is not
     * READY stores an error derived from its state; and an already live scan is left alone.
     */
    @Override
    public void enable()
    {
        Timber.i("Enable BLE Scanner Service");

        if(!ProxySDK.getComponent().signalEnabledSetting().get())
        {
            Timber.w("Nimbus signal is not enabled, stopping scanner");
            stop(new Intent(ProxySDK.getComponent().context(), BleScannerService.class));
            return;
        }

        // First verify that the BLE client is READY
        if(!ProxySDK.getComponent().rxBleClient().getState().equals(RxBleClient.State.READY))
        {
            RxBleClient.State state = ProxySDK.getComponent().rxBleClient().getState();
            Timber.w("BLE Client not READY  (%s), not enabling scanner", state.name());
            lastError = getErrorCodeFromBleState(state);
            sendStatus();
            return;
        }

        // If that is the case, enable the scanner
        if(!isEnabled())
        {
            // startScan may return early after validateRxBleClient stores an error, and the
            // sendStatus that follows reports that code.
            try
            {
                startScan(SCAN_MODE_BACKGROUND);
                sendStatus();
            }
            catch(SecurityException e)
            {
                Timber.e(new Exception(e), "Scan failed: permission denied");
                lastError = FAILED_BLUETOOTH_DENIED;
                sendStatus();
            }
        }
        else
        {
            Timber.i("BLE Scanner Service is already enabled");
        }
    }

    /**
     * Resets lastError to 0 and then sets it from the client state. READY and any state not listed
     * keep 0 and count as valid, so calling this also clears an earlier error.
     */
    boolean validateRxBleClient(RxBleClient rxBleClient)
    {
        boolean isValid = false;

        Timber.i("Check bluetooth scanner");
        lastError = 0;

        RxBleClient.State state = rxBleClient.getState();

        switch(state)
        {
            case BLUETOOTH_NOT_AVAILABLE:
                Timber.w("Scan failed: ble central mode unavailable");
                lastError = FAILED_BLE_CENTRAL_UNAVAILABLE;
                break;

            case BLUETOOTH_NOT_ENABLED:
                Timber.w("Scan failed: bluetooth disabled");
                lastError = FAILED_BLUETOOTH_DISABLED;
                break;

            case LOCATION_PERMISSION_NOT_GRANTED:
                Timber.w("Scan failed: location permission is denied");
                lastError = FAILED_LOCATION_PERMISSION_DENIED;
                break;

            case LOCATION_SERVICES_NOT_ENABLED:
                Timber.w("Scan failed: location services permission is denied.");
                lastError = FAILED_LOCATION_SERVICES_DENIED;
                break;
        }

        if(lastError == 0)
            isValid =  true;

        return isValid;
    }

    /**
     * Stops without closing sessions, waits 1 s, starts again only if the signal setting is still
     * on, and waits another 1 s. Both sleeps block the calling thread, and a disabled setting
     * leaves scanning stopped.
     */
    void restartScan(int scanMode)
    {
        Timber.i("Re-start scan, mode=%d", scanMode);

        stopScan(false);

        try
        {
            Thread.sleep(1000L);

            if(getEnabledState())
            {
                startScan(scanMode);
                Thread.sleep(1000L);
            }
        }
        catch(SecurityException e)
        {
            Timber.e(new Exception(e), "Scan failed: permission denied");
            lastError = FAILED_BLUETOOTH_DENIED;
            sendStatus();
        }
        catch(InterruptedException e)
        {
            Timber.e(new Exception(e));
        }
    }

    /**
     * Schedules the scanner guard before validation, so it is scheduled even when validation fails
     * and the method returns with lastError set.
     */
    @TargetApi(23)
    void startScan(int scanMode)
    {
        Timber.i("Scan starting, mode=%d", scanMode);

        ProxySDK.getComponent().scannerGuardManager().schedule(false);

        if(!validateRxBleClient(ProxySDK.getComponent().rxBleClient()))
            return;

        // LEGACY_FIXED advertisements are matched on service UUID alone, while both FIXED filters
        // also require a specific first service-data byte.
        ScanFilter legacyFilter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(AssignedNumbers.Service.LEGACY_FIXED.uuid)).build();

        ScanFilter fixedFilter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(AssignedNumbers.Service.FIXED.uuid))
                .setServiceData(new ParcelUuid(AssignedNumbers.Service.FIXED.uuid), serviceFixedData, serviceDataMask)
                .build();

        ScanFilter radarFilter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(AssignedNumbers.Service.FIXED.uuid))
                .setServiceData(new ParcelUuid(AssignedNumbers.Service.FIXED.uuid), serviceRadarData, serviceDataMask)
                .build();

        // CALLBACK_TYPE_ALL_MATCHES delivers every advertisement that matches, not just the first
        // sighting, so each repeat reaches onScanResult; the balanced mode is used whatever
        // scanMode says.
        ScanSettings settings = new ScanSettings.Builder()
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .build();


        // The three filters are combined so that a result matching any one of them is delivered;
        // the list is turned into the typed ScanFilter array that scanBleDevices takes.
        List<Object> scanFilters = new ArrayList<>();

        scanFilters.add(legacyFilter);
        scanFilters.add(fixedFilter);
        scanFilters.add(radarFilter);

        final RxBleClient rxBleClient = ProxySDK.getComponent().rxBleClient();
        // Results and failures are delivered on the main thread; a failure goes to onScanFailed,
        // which stops the scan and reports the mapped error.
        this.scanSubscription = rxBleClient.scanBleDevices(settings, scanFilters.toArray(new ScanFilter[0]))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onScanResult, onScanFailed);

        SysLog.d("1.2.1.1.2");

        Timber.i("Scan started, mode=%d", scanMode);
    }

    /**
     * Does nothing when no live scan exists, so in that case sessions stay open and chain IDs are
     * not cleared. The finally block nulls the subscription even when dispose throws.
     */
    void stopScan(boolean closeSessions)
    {
        Timber.i("Scan stopping");

        if(scanSubscription == null || scanSubscription.isDisposed())
            return;

        try
        {
            scanSubscription.dispose();
        }
        catch(IllegalStateException | SecurityException e)
        {
            Timber.e(new Exception(e), "Scan failed to stop: %s", e.toString());
        }
        finally
        {
            scanSubscription = null;
        }

        // disable and scan failures pass true, so all sessions close; restartScan passes false, so
        // sessions survive a restart.
        if(closeSessions)
        {
            Timber.w("Closing all sessions");
            ProxySDK.getComponent().presenceManager().closeAllSessions();
        }

        clearChainId();
    }

    /**
     * The reason becomes lastError, so isEnabled stays false and clients see the reason until the
     * next validation resets it.
     */
    @Override
    public void disable(int reason)
    {
        Timber.i("Disable BLE Scanner Service, reason=%d", reason);

        stopScan(true);
        lastError = reason;
        sendStatus();
    }

    /**
     * Toggling restarts the scan in background mode rather than flipping it off; restartScan
     * starts it only if the signal setting is on.
     */
    @Override
    public void toggle()
    {
        Timber.i("Toggle BLE Scanner Service");

        restartScan(SCAN_MODE_BACKGROUND);
    }

    /**
     * Removing the callback and then nulling handler stops the repost loop even if a run is
     * already queued. Each unregistration is wrapped on its own, so one failure does not skip the
     * rest.
     */
    @Override
    public void onDestroy()
    {
        handler.removeCallbacks(printSessionsSummary);
        handler = null;
        try
        {
            ProxySDK.getComponent().presenceManager().removeListener(this);
        }
        catch(Exception e)
        {
            Timber.e(new Exception(e));
        }

        try
        {
            ProxySDK.getComponent().logsEnabledSetting().unregisterOnSettingChangeListener(logsChangeListener);
        }
        catch(Exception e)
        {
            Timber.e(new Exception(e));
        }

        try
        {
            ProxySDK.getComponent().signalEnabledSetting().unregisterOnSettingChangeListener(signalEnabledChangeListener);
        }
        catch(Exception e)
        {
            Timber.e(new Exception(e));
        }

        if(rxBleClientSubscription != null && !rxBleClientSubscription.isDisposed())
        {
            Timber.i("BleScannerService unset RxBleClient observable");

            rxBleClientSubscription.dispose();
            rxBleClientSubscription = null;
        }

        // Disposing these ends any running OTA or diagnostic stream, so no callback sends to
        // clients after the service is gone.
        if(bleOtaDisposable != null)
        {
            bleOtaDisposable.dispose();
        }

        if(diagEventDisposable != null)
        {
            diagEventDisposable.dispose();
        }

        // Pairs with registerPowerModeReceiver in onCreate and runs before super.onDestroy.
        unregisterPowerModeReceiver();

        super.onDestroy();
    }

    /**
     * Adds this service as the presence listener, starts the Bluetooth state observer, which
     * ignores repeat calls, and registers the logs and signal setting listeners.
     */
    public void registerListeners()
    {
        ProxySDK.getComponent().presenceManager().addListener(this);
        observeRxBleClient();
        ProxySDK.getComponent().logsEnabledSetting().registerOnSettingChangeListener(logsChangeListener);
        ProxySDK.getComponent().signalEnabledSetting().registerOnSettingChangeListener(signalEnabledChangeListener);
    }

    /**
     * arg1 carries errorCmd and arg2 carries statusCode, and the ID and type go under the same
     * bundle keys the PRESENCE_COMMAND request uses; the reply is broadcast to every client.
     */
    public void sendPresenceCommandReply(String presenceId, String cmd, int errorCmd, int statusCode) throws RemoteException
    {
        Message reply = Message.obtain(null, PRESENCE_COMMAND, errorCmd, statusCode);
        Bundle data = new Bundle(2);
        data.putCharSequence("co.rallaro.sdk.services.id", presenceId);
        data.putCharSequence("co.rallaro.sdk.services.type", cmd);
        reply.setData(data);
        reply.replyTo = messenger;

        sendToAll(reply);
    }

    /**
     * The reply for software update and provisioning uses the request code as the message type,
     * with the codes in arg1 and arg2 and the message text in the bundle.
     */
    public void sendPresenceSoftwareUpdateReply(int errorCmd, int statusCode, String errorMessage) throws RemoteException
    {
        Message reply = Message.obtain(null, FIXTURE_SOFTWARE_UPDATE, errorCmd, statusCode);
        reply.replyTo = messenger;
        Bundle data = new Bundle(1);
        data.putCharSequence("co.rallaro.sdk.services.software_update_message", errorMessage);
        reply.setData(data);

        sendToAll(reply);
    }

    public void sendPresenceConfigureReply(int errorCmd, int statusCode, String errorMessage) throws RemoteException
    {
        Message reply = Message.obtain(null, FIXTURE_PROVISION, errorCmd, statusCode);
        reply.replyTo = messenger;
        Bundle data = new Bundle(1);
        data.putCharSequence("co.rallaro.sdk.services.provision_message", errorMessage);
        reply.setData(data);

        sendToAll(reply);
    }

    /**
     * Includes the fixture ID alongside the message so clients can match the reply to a request.
     */
    public void sendFixtureConfigureNetworkReply(String fixtureId, int errorCmd, int statusCode, String errorMessage) throws RemoteException
    {
        Message reply = Message.obtain(null, FIXTURE_CONFIGURE_NETWORK, errorCmd, statusCode);
        Bundle data = new Bundle(2);
        data.putCharSequence("co.rallaro.sdk.services.fixture_id", fixtureId);
        data.putCharSequence("co.rallaro.sdk.services.message", errorMessage);
        reply.setData(data);
        reply.replyTo = messenger;

        sendToAll(reply);
    }

    /**
     * The name update, delete and clear-cache replies share one shape: request code as type, codes
     * in arg1 and arg2, and only the fixture ID in the bundle.
     */
    public void sendNameUpdateStatus(String fixtureId, int errorCmd, int statusCode) throws RemoteException
    {
        Message reply = Message.obtain(null, FIXTURE_UPDATE_NAME, errorCmd, statusCode);
        Bundle data = new Bundle(1);
        data.putCharSequence("co.rallaro.sdk.services.fixture_id", fixtureId);
        reply.setData(data);
        reply.replyTo = messenger;

        sendToAll(reply);
    }

    public void sendDeleteFixtureStatus(String fixtureId, int errorCmd, int statusCode) throws RemoteException
    {
        Message reply = Message.obtain(null, FIXTURE_DELETE, errorCmd, statusCode);
        Bundle data = new Bundle(1);
        data.putCharSequence("co.rallaro.sdk.services.fixture_id", fixtureId);
        reply.setData(data);
        reply.replyTo = messenger;

        sendToAll(reply);
    }

    public void sendFixtureClearCacheStatus(String fixtureId, int errorCmd, int statusCode) throws RemoteException
    {
        Message reply = Message.obtain(null, FIXTURE_CLEAR_CACHE, errorCmd, statusCode);
        Bundle data = new Bundle(1);
        data.putCharSequence("co.rallaro.sdk.services.fixture_id", fixtureId);
        reply.setData(data);
        reply.replyTo = messenger;

        sendToAll(reply);
    }

    /**
     * Carries no arg1 or arg2; the fixture ID and HealthStatus parcelable travel in the bundle.
     */
    public void sendHealthRead(String fixtureId, HealthStatus healthStatus) throws RemoteException
    {
        Message reply = Message.obtain(null, FIXTURE_HEALTH);
        Bundle data = new Bundle(2);
        data.putCharSequence("co.rallaro.sdk.services.fixture_id", fixtureId);
        data.putParcelable("co.rallaro.sdk.services.health_status", healthStatus);
        reply.setData(data);
        reply.replyTo = messenger;

        sendToAll(reply);
    }

    /**
     * Sends nothing for a null or empty collection, so a STATUS reply with no presences carries
     * only the status message.
     */
    public void sendPresenceList(Collection<Presence> presenceList, Messenger replyTo) throws RemoteException
    {
        if (presenceList != null && presenceList.size() > 0) {
            Message listMessage = obtainPresenceListMessage(presenceList);
            if (listMessage != null && replyTo != null) {
                try {
                    replyTo.send(listMessage);
                } catch (NullPointerException e) {
                    Timber.e(new Exception(e));
                }
            }
        }
    }

    public void sendPresenceNotify(Presence p) throws RemoteException
    {
        Message notify = obtainPresenceNotifyMessage(p);
        sendToAll(notify);
    }

    /**
     * The list is stored under a null bundle key, so receivers must read it back with a null key;
     * it is copied into an ArrayList because putParcelableArrayList takes one.
     */
    public Message obtainPresenceListMessage(Collection<Presence> presenceList)
    {
        Bundle data = new Bundle(1);
        data.putParcelableArrayList(null, new ArrayList<>(presenceList));
        Message listMessage = Message.obtain(null, PRESENCE_LIST);
        listMessage.replyTo = messenger;
        listMessage.setData(data);

        return listMessage;
    }

    /**
     * Single presence, also stored under a null bundle key, sent as PRESENCE_NOTIFY.
     */
    public Message obtainPresenceNotifyMessage(Presence p)
    {
        Bundle data = new Bundle(1);
        data.putParcelable(null, p);
        Message notify = Message.obtain(null, PRESENCE_NOTIFY);
        notify.replyTo = messenger;
        notify.setData(data);

        return notify;
    }

    /**
     * Registered in onCreate and removed in onDestroy.
     */
    private void registerPowerModeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);

        registerReceiver(powerSaverChangeReceiver, intentFilter);
    }

    private void unregisterPowerModeReceiver() {
        unregisterReceiver(powerSaverChangeReceiver);
    }

    /**
     * On a power-save change, the notification is rebuilt from the current Bluetooth state; the
     * power-save flag itself is only logged here.
     */
    BroadcastReceiver powerSaverChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)) {
                PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                boolean isPowerSaverMode = powerManager.isPowerSaveMode();

                Timber.d("powerSaverChangeReceiver.onReceive isPowerSaverMode:%s", isPowerSaverMode);
                updateServiceNotification(ProxySDK.getComponent().rxBleClient().getState());
            }
        }
    };

    /**
     * If sendPresenceNotify throws, the ENTER_RANGE event is skipped, because both calls share one
     * try block.
     */
    @Override
    public void onEntered(Presence presence)
    {
        try
        {
            sendPresenceNotify(presence);
            sendOperationScannerEvent(presence, ProxyOperation.OperationEvent.ENTER_RANGE, "");
        }
        catch(RemoteException e)
        {
            Timber.e(new Exception(e));
        }
    }

    /**
     * Same pairing as onEntered: a notify followed by an EXIT_RANGE event with an empty message.
     */
    @Override
    public void onExited(Presence presence)
    {
        try
        {
            sendPresenceNotify(presence);
            sendOperationScannerEvent(presence, ProxyOperation.OperationEvent.EXIT_RANGE, "");
        }
        catch(RemoteException e)
        {
            Timber.e(new Exception(e));
        }
    }

    /**
     * A change only re-sends the presence, with no scanner event.
     */
    @Override
    public void onChanged(Presence presence)
    {
        try
        {
            sendPresenceNotify(presence);
        }
        catch(RemoteException e)
        {
            Timber.e(new Exception(e));
        }
    }

    /**
     * status goes into arg1 and error into arg2 of the PRESENCE_COMMAND reply.
     */
    @Override
    public void onCommandUpdate(String presenceId, String grantType, int status, int error)
    {
        try
        {
            sendPresenceCommandReply(presenceId, grantType, status, error);
        }
        catch(RemoteException e)
        {
            Timber.e(new Exception(e));
        }
    }

    @Override
    public void onConfigureStatus(int errorCode, int statusCode, String message)
    {
        try
        {
            sendPresenceConfigureReply(errorCode, statusCode, message);
        }
        catch(RemoteException e)
        {
            Timber.e(new Exception(e));
        }
    }

    @Override
    public void onConfigureNetworkStatus(String fixtureId, int errorCode, int statusCode, String message)
    {
        try
        {
            sendFixtureConfigureNetworkReply(fixtureId, errorCode, statusCode, message);
        }
        catch(RemoteException e)
        {
            Timber.e(new Exception(e));
        }
    }

    @Override
    public void onNameUpdateStatus(String fixtureId, int errorCode, int statusCode)
    {
        try
        {
            sendNameUpdateStatus(fixtureId, errorCode, statusCode);
        }
        catch(RemoteException e)
        {
            Timber.e(new Exception(e));
        }
    }

    @Override
    public void onFixtureDeleteStatus(String fixtureId, int errorCode, int statusCode)
    {
        try
        {
            sendDeleteFixtureStatus(fixtureId, errorCode, statusCode);
        }
        catch(RemoteException e)
        {
            Timber.e(new Exception(e));
        }
    }

    @Override
    public void onFixtureClearCacheStatus(String fixtureId, int errorCode, int statusCode)
    {
        try
        {
            sendFixtureClearCacheStatus(fixtureId, errorCode, statusCode);
        }
        catch(RemoteException e)
        {
            Timber.e(new Exception(e));
        }
    }

    @Override
    public void onHealthRead(String fixtureId, HealthStatus healthStatus) {
        try
        {
            sendHealthRead(fixtureId, healthStatus);
        }
        catch(RemoteException e)
        {
            Timber.e(new Exception(e));
        }
    }

    @Override
    public void onPresenceSoftwareUpdate(int errorCode, int statusCode, String message) {
        try
        {
            sendPresenceSoftwareUpdateReply(errorCode, statusCode, message);
        }
        catch(RemoteException e)
        {
            Timber.e(new Exception(e));
        }
    }

    /**
     * Forwards straight to sendOperationError, which has no RemoteException to catch here.
     */
    @Override
    public void onOperationError(String deviceInVicinity, String grantType,
                                 ProxyOperation.OperationErrorType operationErrorType,
                                 ProxyOperation.OperationErrorCode errorCodeType, int errorCode)
    {
        sendOperationError(deviceInVicinity, grantType, operationErrorType, errorCodeType, errorCode);
    }

    @Override
    public void onProxyEvent(Presence presence, ProxyOperation.OperationEvent scannerEvent,
                             String event)
    {
        sendOperationScannerEvent(presence, scannerEvent, event);
    }

    /**
     * Packs the target, grant type, error type description and both numeric codes into an
     * OPERATION_ERROR message for every client.
     */
    private void sendOperationError(String deviceInVicinity, String grantType,
                                    ProxyOperation.OperationErrorType operationErrorType,
                                    ProxyOperation.OperationErrorCode errorCodeType, int errorCode)
    {
        Timber.d("[%s] sendOperationError %s", deviceInVicinity, operationErrorType.name());
        Message reply = Message.obtain(null, OPERATION_ERROR);
        reply.replyTo = messenger;
        Bundle data = new Bundle(4);
        data.putString("co.rallaro.sdk.services.operation_error_target", deviceInVicinity);
        data.putString("co.rallaro.sdk.services.operation_error_name", grantType);
        data.putString("co.rallaro.sdk.services.operation_error_type", operationErrorType.description);
        data.putInt("co.rallaro.sdk.services.operation_error_code_type", errorCodeType.code);
        data.putInt("co.rallaro.sdk.services.operation_error_code", errorCode);
        reply.setData(data);

        sendToAll(reply);
    }

    /**
     * The presence key is omitted when presence is null, so receivers must allow for it being
     * absent; the event type is sent as its description string.
     */
    private void sendOperationScannerEvent(Presence presence,
                                           ProxyOperation.OperationEvent operationScannerEvent, String message)
    {
        Message reply = Message.obtain(null, PROXY_SCANNER_EVENT);
        reply.replyTo = messenger;
        Bundle data = new Bundle(3);
        if (presence != null) {
            data.putParcelable("co.rallaro.sdk.services.proxy_scanner_event_presence", presence);
        }
        data.putString("co.rallaro.sdk.services.proxy_scanner_event_type", operationScannerEvent.description);
        data.putString("co.rallaro.sdk.services.proxy_scanner_event_data", message);
        reply.setData(data);

        sendToAll(reply);
    }

    /**
     * Logs the session store every 10 seconds and reposts itself until onDestroy clears the handler.
     */
    private Runnable printSessionsSummary = new Runnable()
    {
        @Override
        public void run()
        {
            // Reposting depends on handler being non-null, so once onDestroy nulls it this run is
            // the last.
            ProxySDK.getComponent().presenceManager().logSessionStore();
            if(BleScannerService.this != null && BleScannerService.this.handler != null)
                handler.postDelayed(this, PRINT_SESSIONS_SUMMARY_DELAY);
        }
    };

    /**
     * Called on the main thread for each scan result. Dispatches FIXED and LEGACY_FIXED service advertisements
     * and then checks the result for a radar signal.
     */
    private final Consumer<ScanResult> onScanResult = result ->
    {
        // Results already queued on the main thread can arrive after stopScan or a failure; they
        // are dropped here.
        if(scanSubscription == null || scanSubscription.isDisposed())
        {
            Timber.w("Scanner is stopped/stopping, do not process this scan result");
            return;
        }

        // An advertisement without service UUIDs skips the fixture dispatch and goes only to the
        // radar check below.
        List<ParcelUuid> serviceList = result.getScanRecord().getServiceUuids();

        if( serviceList!= null && serviceList.size() >  0 )
        {
            // Each UUID entry is checked on its own, so an advertisement listing both fixture
            // UUIDs triggers one onScanResultFixedService call per matching entry; an exception in
            // one entry is logged and the loop continues.
            for( ParcelUuid serviceUuid : serviceList )
            {
                try
                {
                    if( serviceUuid != null )
                    {
                        if (serviceUuid.equals(new ParcelUuid(AssignedNumbers.Service.LEGACY_FIXED.uuid)))
                        {
                            onScanResultFixedService(result);
                        }
                        else if( serviceUuid.equals( new ParcelUuid(AssignedNumbers.Service.FIXED.uuid) ) )
                        {
                            // Only handle FIXED advertisements whose first service data byte matches serviceFixedData
                            byte[] manufacturerData = result.getScanRecord().getServiceData(new ParcelUuid(AssignedNumbers.Service.FIXED.uuid));
                            // Arrays.copyOfRange pads with zero bytes when the source is shorter
                            // than the range, so empty service data is compared as one zero byte.
                            if (manufacturerData != null) {
                                byte[] data = Arrays.copyOfRange(manufacturerData, 0, 1);
                                if (Arrays.equals(data, serviceFixedData)) {
                                    onScanResultFixedService(result);
                                }
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    Timber.e(e, "onScanResult exception");
                }
            }
        }

        // The radar check runs for every accepted result, including ones already dispatched as
        // fixture advertisements.
        checkForRadarResult(result);
    };

    /**
     * Evaluates a scan result as a radar advertisement and handles it when it is in range, valid and outside the
     * signal buffer of the same device.
     */
    private void checkForRadarResult(ScanResult scanResult)
    {
        // Synchronous evaluation
        RadarResult result = ProxySDK.getDaggerSdkComponent().getRadar().parseRadarResult(scanResult);

        // Handles the result only when it is in range, valid and outside the same device's 5
        // second buffer.
        if (shouldHandleRadarResult(result, scanResult))
        {
            handleRadarResult(result);
        }
    }

    /**
     * Signal strength threshold: an RSSI of -70 passes, -77 passes, and -80 is treated as out of
     * range.
     */
    private boolean isRadarDeviceInRange(ScanResult scanResult)
    {
        return scanResult.getRssi() >= -77;
    }

    /**
     * The && chain short-circuits: range is checked first, and validity is checked before the
     * buffer, so getPartialDeviceId is never called on a null result.
     */
    private boolean shouldHandleRadarResult(RadarResult result, ScanResult scanResult)
    {
        return isRadarDeviceInRange(scanResult) && isValidRadarResult(result) && radarDeviceSignalBufferExceeded(result.getPartialDeviceId());
    }

    /**
     * The presence ID is the hex encoding of the manufacturer data under COMPANY_ID.
     * Advertisements without that data are logged by name and address and skipped.
     */
    private void onScanResultFixedService(ScanResult result) {
        byte[] manufacturerData = result.getScanRecord().getManufacturerSpecificData(AssignedNumbers.COMPANY_ID);
        if (manufacturerData == null) {
            String deviceAddress = "";
            String deviceUuid = "";
            if (result.getBleDevice() != null) {
                deviceAddress = result.getBleDevice().getMacAddress() != null ? result.getBleDevice().getMacAddress() : "UNKNOWN";
                deviceUuid =  result.getBleDevice().getName() != null ? result.getBleDevice().getName() : "UNKNOWN";
            }
            Timber.w("Not a Nimbus device, do not process this scan result name=%s address=%s", deviceUuid, deviceAddress);
            return;
        }

        String presenceId = String.valueOf(Hex.encodeHex(manufacturerData));
        RxBleDevice bleDevice = result.getBleDevice();

        PresenceManager presenceManager = ProxySDK.getComponent().presenceManager();
        // The session is looked up by the device's current MAC address, and the presence by the
        // presence ID decoded from the advertisement.
        Session session = presenceManager.getSession(bleDevice.getMacAddress());
        Presence presence = presenceManager.getImmediate(presenceId);

        // Check whether the MAC address has rotated
        if(presence != null && presence.lastKnownMacAddress != null)
        {
            // A presence whose last known MAC differs from this result's MAC has its cache
            // cleared, with the target ID or null. Processing then continues with the presence and
            // session already looked up.
            if (!presence.lastKnownMacAddress.equals(bleDevice.getMacAddress()))
            {
                Timber.w("Device mac address has rotated, most likely due to reboot, clearing presence cache");
                presenceManager.clearPresenceCache(presenceId, presence.target != null ? presence.target.id : null);
            }
        }

        // The status flag summarises session, presence and result for the chain log below.
        int statusFlag = SysLog.getStatusFlag(session, presence, result);

        // Logs a chain entry only when the flag is non-zero and differs from the last one stored
        // for this ID. Example: flags 3, 3, 5 give entries for 3 and 5, and a flag of 0 is neither
        // stored nor logged.
        if ((!chainIdMap.containsKey(presenceId) || chainIdMap.get(presenceId) != null && !chainIdMap
                .get(presenceId).equals(String.valueOf(statusFlag))) && statusFlag != 0)
        {
            chainIdMap.put(presenceId, String.valueOf(statusFlag));
            SysLog.chain(statusFlag, presenceId);
        }

        // With no session for this MAC, a new Session is built and fed this first result, provided
        // the presence ID is long enough.
        if(session == null)
        {
            // IDs shorter than 32 characters are logged as errors and no session is created; for
            // example, 31 characters is rejected and 32 is accepted.
            if (presenceId.length() < 32) {
                Exception missingOcid = new BleException(String.format("No presenceId in scan result for %s: %s", bleDevice, presenceId));
                Timber.e(new Exception(missingOcid));
                return;
            }

            Timber.i("New session for %s, presenceId=%s", bleDevice, presenceId);

            SysLog.d("1", presenceId);

            // The new Session is not assigned here; only its onScanResult is invoked with this
            // result.
            new Session(bleDevice, presenceManager, ProxySDK.getComponent().connectivityManager(),
                    ProxySDK.getComponent().answersUtil(), ProxySDK.getComponent().rxBleClient(),
                    ProxySDK.getComponent().expirableManager(), presenceId, ProxySDK.getComponent().signalEnabledSetting())
                    .onScanResult(result);
            return;
        }

        // An existing session receives every later result for its MAC address.
        session.onScanResult(result);
    }
}
