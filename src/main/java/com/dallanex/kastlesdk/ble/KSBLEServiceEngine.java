/*
 * Singleton that drives BLE reader discovery and connection: it owns two java.util.Timer
 * instances, one running a one-shot scan task and one running a processing task every 200 ms, plus
 * the scan and GATT managers. start() acts only while the service data model reports the service
 * running; it recreates the timers, applies the service mode to the scanner, schedules a scan at
 * once and starts processing after 200 ms. Connection requests pass from connectToReader to
 * connectDevice, which cancels both tasks, pauses the scanner on a background thread and hands the
 * device to the GATT manager or to an Allegion processing thread, restarting the timers if nothing
 * was triggered. The gattConnected and gattConnecting flags, read together by isConnectionActive,
 * block scanning and new connections while either is set. Reader proximity zones are derived from
 * RSSI before door-state notifications, and movement sensor events can restart scanning.
 */
package com.dallanex.kastlesdk.ble;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Build;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.allegion.KSBLEAllegionProcessor;
import com.dallanex.kastlesdk.allegion.KSBLEAllegionTappedBuilder;
import com.dallanex.kastlesdk.allegion.model.KSBLEAllegionDevice;
import com.dallanex.kastlesdk.ble.bluetooth.KSBluetoothScanManager;
import com.dallanex.kastlesdk.ble.dallanex.KSBLEDallanexTappedBuilder;
import com.dallanex.kastlesdk.ble.dallanex.gatt.KSBluetoothGattManager;
import com.dallanex.kastlesdk.ble.dallanex.model.KSBLEDallanexDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.process.KSReaderProcessTimerTask;
import com.dallanex.kastlesdk.ble.process.KSReaderScanTimerTask;
import com.dallanex.kastlesdk.ble.touring.KSAllegionTouringUtil;
import com.dallanex.kastlesdk.geofence.KSGeofenceUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCredentialData;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;
import com.dallanex.kastlesdk.DallanexConstants.KSBLEReaderErrorCode;
import com.dallanex.kastlesdk.DallanexConstants.KSBLEReaderZone;
import com.dallanex.kastlesdk.ble.util.constant.KSBLEConstants;

import java.util.Timer;

/**
 * A Singleton Class to Manage the Overall BLE Activity
 */
public class KSBLEServiceEngine {

    /**
     * One-shot timer for the scan task; it is replaced on each start() because a cancelled Timer
     * cannot accept new tasks, and it is null after reset(), so scheduleScan then only logs.
     */
    private Timer scanTimer;
    /**
     * Current scan task, kept so it can be cancelled before a replacement is scheduled, since a
     * TimerTask cannot be scheduled twice.
     */
    private KSReaderScanTimerTask scanTask;

    /**
     * Timer that runs the processing task at a fixed 200 ms period; it is created, cancelled and
     * nulled at the same points as scanTimer.
     */
    private Timer processTimer;
    private KSReaderProcessTimerTask processTask;

    private KSBluetoothScanManager scanManager;
    private KSBluetoothGattManager gattManager;
    /**
     * Written from outside through setGattConnected; together with gattConnecting it gates
     * scanning and new connections in isConnectionActive.
     */
    private boolean gattConnected;
    private boolean gattConnecting;

    private static final String logTag = KSBLEServiceEngine.class.getCanonicalName();
    /**
     * Created lazily by getInstance, which checks for null again inside a lock on the class
     * object.
     */
    private static KSBLEServiceEngine instance;

    private KSBLEServiceEngine() {}

    /**
     * Schedule processing task
     * @param delayMs delay time before starting processing
     */
    private synchronized void scheduleProcessing(long delayMs) {
        // With a null timer, as before start() or after reset(), nothing is scheduled and only a
        // log line is written.
        if (this.processTimer != null) {
            this.processTask = new KSReaderProcessTimerTask();
            // Fixed rate: with a delay of 200 the task runs at 200, 400, 600 ms and so on until it
            // or its timer is cancelled.
            this.processTimer.scheduleAtFixedRate(this.processTask, delayMs, 200);
        } else {
            KSLogger.i(null, logTag, "Scheduling reader processing failed as null timer instance");
        }
    }

    /**
     * Schedule scan task
     * @param delayMs delay time before starting scanning
     */
    private synchronized void scheduleScan(long delayMs) {
        if (this.scanTimer != null) {
            this.scanTask = new KSReaderScanTimerTask();
            // Runs once; a further scan needs rescheduleScan or restartTimers, which build a fresh
            // task.
            this.scanTimer.schedule(this.scanTask, delayMs);
        } else {
            KSLogger.i(null, logTag, "Scheduling reader scanning failed as null timer instance");
        }
    }

    public static KSBLEServiceEngine getInstance() {
        if (instance == null) {
            synchronized (KSBLEServiceEngine.class) {
                if (instance == null) {
                    instance = new KSBLEServiceEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Initialize timers once BLE service is started
     */
    private synchronized void initialize() {
        // The previous timers are cancelled and new ones created on every start. Existing scan
        // and GATT managers are kept.
        if (this.scanTimer != null) {
            // Cancelling a Timer discards its scheduled tasks, and a cancelled Timer throws
            // IllegalStateException on schedule, so new timers are built below.
            this.scanTimer.cancel();
        }
        if (this.processTimer != null) {
            this.processTimer.cancel();
        }
        this.scanTimer = new Timer();
        this.processTimer = new Timer();

        // Managers survive restarts and are only rebuilt after shutdown() has nulled them.
        if (this.scanManager == null) {
            this.scanManager = new KSBluetoothScanManager();
        }
        if (this.gattManager == null) {
            this.gattManager = new KSBluetoothGattManager();
        }
    }

    private void stopScanManagerInBackground() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Takes the engine's monitor, so when started from a synchronized method such as
                // connectDevice, the stop runs only after that method returns and releases the
                // lock.
                synchronized (KSBLEServiceEngine.this) {
                    if (scanManager != null) {
                        scanManager.stopScanning();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Reset timers and connection flags when BLE Service is stopped
     */
    private synchronized void reset() {
        if (this.scanTimer != null) {
            this.scanTimer.cancel();
            // Nulling the timers turns later scheduleScan and scheduleProcessing calls into
            // log-only no-ops until initialize runs again.
            this.scanTimer = null;
            this.scanTask = null;
        }

        if (this.processTimer != null) {
            this.processTimer.cancel();
            this.processTimer = null;
            this.processTask = null;
        }

        // Clearing both flags lets the next start scan again and accept new connections.
        setGattConnected(false);
        setConnectionPending(false);
    }

    /**
     * Apply the current service mode to the scan manager
     */
    private synchronized void attachScanCallback() {
        if (this.scanManager != null) {
            // Must run before the scan task fires so that the scanner uses the current service
            // mode.
            scanManager.setScanningMode(KSBLEManager.getInstance().getServiceMode());
        }
    }

    public synchronized void rescheduleScan(long delayMs) {
        if (KSBLEServiceDataModel.getInstance().isBLEServiceRunning()) {
            // The old task is cancelled first, and the new one comes from scheduleScan because a
            // TimerTask can only be scheduled once; nothing happens while the service is not
            // running.
            if (this.scanTask != null) {
                this.scanTask.cancel();
            }
            scheduleScan(delayMs);
        }
    }

    /**
     * Atomic way to check if GATT connection is available
     * @return true if GATT is connected or a connection is pending
     */
    public synchronized boolean isConnectionActive() {
        // Either flag counts, so a connection that is still being set up blocks scanning and new
        // connections just as an open one does.
        return gattConnected || gattConnecting;
    }

    /**
     * Cancel tasks and start a new scanning process.
     * If in low power mode, record the low power scanning start time.
     */
    public synchronized void start() {
        if (KSBLEServiceDataModel.getInstance().isBLEServiceRunning()) {
            // Old tasks are stopped before initialize cancels and replaces their timers.
            cancelTasks();

            initialize();

            attachScanCallback();

            // The scan fires immediately; processing waits 200 ms and then repeats every 200 ms.
            scheduleScan(0);

            scheduleProcessing(200);

            // Stamps the movement time so that a start counts as recent activity.
            KSBLEServiceDataModel.getInstance().setLastStepDetectedTime(System.currentTimeMillis());

            if (KSUserPreferenceUtil.isLowPowerAccessMode()) {
                // In low power mode this also records when the scanning session began.
                KSBLEServiceDataModel.getInstance().setLowPowerModeScanningTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Reattaches scan callback and restarts scanning process
     */
    public void refreshScanning() {
        this.attachScanCallback();
        // Not synchronized itself: each call takes the lock on its own, and restartTimers does
        // nothing unless the service is running.
        this.restartTimers(0, 200);
    }

    public synchronized void scheduleQuickScan() {
        // Below Android N the stored scan time is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.setDefaultScanTime(3000);
        }
    }

    /**
     * Start scanning of BLE Devices around the phone
     * @return true if scanning was started
     */
    public synchronized boolean startScanning() {
        boolean scanningStarted = false;
        KSLogger.i(null, logTag, "Start Scanning");
        // Refused while a GATT connection is open or pending; the method then returns false
        // without touching the scanner.
        if (this.scanManager != null && !isConnectionActive()) {
            scanningStarted = this.scanManager.startScanning();
            KSLogger.i(null, logTag, scanningStarted ? "Started Scanning" : "Failed to start scanning");
        }

        return scanningStarted;
    }

    /**
     * Stops the BLE service, scanning, and timers.
     * Also retries failed geofence entry exit notifications
     */
    public synchronized void stopService() {
        cancelTasks();
        // Only the tasks are cancelled; the timers stay alive, so restartTimers can still schedule
        // on them later.
        stopScanning();
        // After this, connectToReader finds no scanned device for any reader id and does nothing.
        KSBLEServiceDataModel.getInstance().clearScanningDeviceMapping();
        KSGeofenceUtil.retryFailedEntryExits();
    }

    /**
     * Destroys all references
     */
    void shutdown() {
        KSBluetoothGattManager gatt;
        synchronized (this) {
            // Nulling the field under the lock means other synchronized methods see no GATT
            // manager from here on, and on this path shutdownLocked's GATT branch finds null.
            gatt = this.gattManager;
            this.gattManager = null;
            shutdownLocked();
        }
        // Released outside the engine's lock: the GATT manager's disconnect handling holds its own
        // lock while it asks the engine whether a connection is active.
        if (gatt != null) {
            gatt.release();
        }
    }

    /**
     * Must be called with the engine's monitor held; reset re-enters that monitor.
     */
    private void shutdownLocked() {
        reset();  // cancels all timer tasks

        if (this.scanManager != null) {
            this.scanManager.release();
            this.scanManager = null;
        }

        if (this.gattManager != null) {
            this.gattManager.release();
            this.gattManager = null;
        }

        this.gattConnected = false;
        this.gattConnecting = false;
    }

    /**
     * Stop scanning Devices around the phone
     * @return true if scanning was stopped
     */
    public synchronized boolean stopScanning() {
        boolean scanningStopped = false;
        KSLogger.i(null, logTag, "Stop scanning");
        if (this.scanManager != null) {
            scanningStopped = this.scanManager.stopScanning();
            KSLogger.i(null, logTag, scanningStopped ? "Stopped Scanning" : "Failed to stop scanning");
        }

        return scanningStopped;
    }

    public synchronized boolean stopAllScanning() {
        boolean scanningStopped = false;
        KSLogger.i(null, logTag, "Stop scanning");
        if (this.scanManager != null) {
            // Uses the scanner's timer-side stop routine rather than stopScanning; its result is
            // logged and returned.
            scanningStopped = this.scanManager.stopScanningFromTimer();
            KSLogger.i(null, logTag, scanningStopped ? "Stopped All Scanner Scanning" : "Not Stopped All Scanner Scanning");
        }

        return scanningStopped;
    }

    /**
     * Modify scanning times if low power access mode is on
     */
    public synchronized void scheduleScanByPowerMode() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // Applies only above Android M. Example: a screen action at 5000 ms gives a 3000 ms
            // scan when checked at 6500 ms (5000+2000 > 6500), but at 7500 ms the scan falls back
            // to 8000 ms.
            if (KSUserPreferenceUtil.isLowPowerAccessMode() && KSBLEServiceDataModel.getInstance().getDeviceScreenActionOnTime() + 2000L > System.currentTimeMillis()) {
                this.setDefaultScanTime(3000);
            } else {
                this.setDefaultScanTime(8000);
            }
        }
    }

    /**
     * Reschedule scan and process timers with new delay times
     * @param scanDelayMs delay to wait before next scan
     * @param processDelayMs delay to wait before next processing function
     */
    public synchronized void restartTimers(long scanDelayMs, long processDelayMs) {
        if (KSBLEServiceDataModel.getInstance().isBLEServiceRunning()) {
            // The scan is rescheduled before processing, and each method checks the service state
            // again itself.
            rescheduleScan(scanDelayMs);
            rescheduleProcessing(processDelayMs);
        }
    }

    /**
     * Cancel both scanning and processing tasks
     */
    private synchronized void cancelTasks() {
        // Only the tasks are cancelled here; the timers keep running and can take new tasks.
        if (this.scanTask != null) {
            this.scanTask.cancel();
        }

        if (this.processTask != null) {
            this.processTask.cancel();
        }
    }

    /**
     * Process Allegion Device
     * @param device BLEDevice found in BLE Scan
     */
    public synchronized void processAllegionDevice(KSBLEDevice device) {
        // A new processor is made for each device, and the call runs under the engine lock, so it
        // is serialized with every other synchronized engine call.
        KSBLEAllegionProcessor processor = new KSBLEAllegionProcessor();
        processor.process(device);
    }

    /**
     * Retrieve scan time from data model or set it based on the Android version
     * @return Scan Time to be used for the current iteration
     */
    public synchronized int getScanTime() {
        int scanTime = KSBLEServiceDataModel.getInstance().getDefaultScanTime();
        // Zero means no scan time has been stored yet, and the default picked here is written back
        // so that later calls return it directly. Example: the first call stores and returns 8000
        // on Android N or later, and 2000 below N.
        if (scanTime == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                scanTime = 8000;
                this.setDefaultScanTime(8000);
            } else {
                scanTime = 2000;
                this.setDefaultScanTime(2000);
            }
        }

        return scanTime;
    }

    /**
     * Restarts processing timer with new delay time
     * @param delayMs delay to wait before next processing function
     */
    public synchronized void rescheduleProcessing(long delayMs) {
        if (KSBLEServiceDataModel.getInstance().isBLEServiceRunning()) {
            // As in rescheduleScan, a fresh task is built because a cancelled task cannot be
            // scheduled again.
            if (this.processTask != null) {
                this.processTask.cancel();
            }
            scheduleProcessing(delayMs);
        }
    }

    /**
     * Disconnect active GATT connection
     */
    public synchronized void disconnectGatt() {
        if (this.gattManager != null) {
            // Does nothing after shutdown has nulled the manager.
            this.gattManager.disconnectIfActive();
        }
    }

    /**
     * Attempt to establish GATT connection
     * Logs and returns if a connection is already active
     * @param device device to attempt connection with
     */
    public synchronized void connectDevice(KSBLEDevice device) {
        boolean connectionRequestTriggered = false;

        // While a connection is active the request is only logged, and the timers are left as they
        // are.
        if(isConnectionActive()) {
            KSLogger.i(null, logTag, "Gatt Connection already exists. Returning from task");
        } else {
            // Scan and processing tasks stop so that no cycle runs during the attempt; they are
            // restarted below only if no request was made.
            cancelTasks();

            // Pausing scanner from a background thread
            this.stopScanManagerInBackground();

            // The device type string picks the path; any other type leaves
            // connectionRequestTriggered false.
            if (device.getDeviceType().equals("DALLANEX")) {
                if (this.gattManager != null) {
                    // The flag is set only when a GATT manager exists, so after shutdown DALLANEX
                    // devices fall through to the timer restart.
                    connectionRequestTriggered = true;
                    this.gattManager.connect(device);
                }
            } else if (device.getDeviceType().equals("ALLEGION")) {
                // Touring-only users at offline-type locks need a hardware address; the device is
                // then cast to KSBLEAllegionDevice, so it must be of that type here.
                if (KSAllegionTouringUtil.isTouringOnlyUser() && device.getAuthorizeReader().isOfflineTypeLock()) {
                    if (device.getHardwareAddress() == null) {
                        KSLogger.i(null, logTag, "Null Value of Hardware Address");
                    } else {
                        connectionRequestTriggered = true;
                        this.connectAllegionDeviceAsync((KSBLEAllegionDevice) device);
                    }
                } else {
                    // All other Allegion cases go straight to the async path without the address
                    // check.
                    connectionRequestTriggered = true;
                    this.connectAllegionDeviceAsync(device);
                }
            }

            if (!connectionRequestTriggered) {
                KSLogger.i(null, logTag, "Connection request not triggered. Scheduling Timers...");
                // A 10 ms scan delay and a 200 ms processing delay resume discovery after the
                // tasks cancelled above.
                KSBLEServiceEngine.getInstance().restartTimers(10, 200);
            }
        }
    }

    /**
     * Set data model scan time in millis
     * @param scanTime scan time in millis
     */
    private synchronized void setDefaultScanTime(int scanTime) {
        // Stored in the shared data model, where getScanTime and onSensorEvent read it.
        KSBLEServiceDataModel dataModel = KSBLEServiceDataModel.getInstance();
        dataModel.setDefaultScanTime(scanTime);
    }

    /**
     * Process Allegion Touring for Allegion Device
     * @param device BLEDevice found in BLE Scan
     */
    private void connectAllegionDeviceAsync(final KSBLEDevice device) {
        // Runs on its own thread, so the network data lookup and the database reads happen outside
        // the engine lock; the synchronized processAllegionDevice and processTouringDevice calls
        // it makes wait for that lock.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                KSReaderNetworkData readerNetworkData = device.getAuthorizeReader();
                KSLogger.i(null, logTag, "------------**** CONNECT ALLEGION READER ****------------");
                KSLogger.i(null, logTag, "Reader Id : " + readerNetworkData.getReaderId() + " Reader Serial Number : "
                        + readerNetworkData.getReaderNumber() + " Reader Number : " +readerNetworkData.getReaderNumber() +
                        " Reader Type : " + readerNetworkData.getReaderType());

                // For touring-only users at offline locks, a reader that is toured and has
                // unexpired tour data in the database is processed directly; otherwise, or when
                // there is no app context, touring is started.
                if (KSAllegionTouringUtil.isTouringOnlyUser() && device.getAuthorizeReader().isOfflineTypeLock()) {
                    Context context = DallanexManager.getInstance().getAppContext();
                    if (context != null) {
                        KSAppDatabase database = KSDatabaseUtil.getDatabaseInstance(context);
                        boolean isTouredReader = KSAllegionTouringUtil.isTouredReader(device.getAuthorizeReader().getReaderId()+"");
                        KSAllegionCredentialData allegionCredentialData = KSDatabaseUtil.getAllegionTouringDataByReaderId(database, device.getAuthorizeReader().getReaderId());
                        boolean isTourTimeNotExpired = KSAllegionTouringController.getInstance().hasUnexpiredTourData(allegionCredentialData);
                        if (isTouredReader && isTourTimeNotExpired) {
                            processAllegionDevice(device);
                        } else {
                            processTouringDevice((KSBLEAllegionDevice) device);
                        }
                    } else {
                        processTouringDevice((KSBLEAllegionDevice) device);
                    }
                } else {
                    processAllegionDevice(device);
                }
            }
        });

        thread.start();
    }

    synchronized void connectToReader(KSBLEReaderModel readerModel) {
        // Both managers are required, so nothing happens before start's initialize or after
        // shutdown.
        if (this.scanManager != null && this.gattManager != null) {
            if(isConnectionActive()) {
                KSLogger.i(null, logTag, "Gatt Connection already exists. Returning...");
                // While busy, the caller gets a connection-in-progress error through notifyState;
                // its message is filled in only when an app context is available.
                KSBLEReaderErrorModel error = new KSBLEReaderErrorModel();
                error.setErrorCode(KSBLEReaderErrorCode.BLE_READER_CONNECTION_IN_PROGRESS_ERROR);
                Context context = DallanexManager.getInstance().getAppContext();
                if (context != null) {
                    String notifyErrorMsg = context.getString(R.string.notification_error_connection_in_progress);
                    error.setErrorMessage(notifyErrorMsg);
                }

                KSBLEManager.getInstance().notifyState(error);
            } else {
                // Looks up the device recorded during scanning for this reader id; it is null when
                // the reader was never seen or when stopService cleared the mapping.
                KSBLEDevice device = KSBLEServiceDataModel.getInstance().getScanningDeviceFromMapping(readerModel.getReaderId());
                if (device != null) {
                    // The builder turns the scanned device into its tapped form before connecting;
                    // other types pass through unchanged.
                    if (device.getDeviceType().equals("DALLANEX")) {
                        KSBLEDallanexTappedBuilder builder = new KSBLEDallanexTappedBuilder();
                        device = builder.buildTappedDeviceInstance(device);
                    } else if (device.getDeviceType().equals("ALLEGION")) {
                        KSBLEAllegionTappedBuilder builder = new KSBLEAllegionTappedBuilder();
                        device = builder.buildTappedDeviceInstance(device);
                    }
                }

                if (device != null) {
                    // This thread already holds the lock, so the synchronized connectDevice is
                    // re-entered directly.
                    connectDevice(device);
                }
            }
        }
    }

    public synchronized void setConnectionPending(boolean connectionPending) {
        // Marks a connection attempt in progress; isConnectionActive treats it like an open
        // connection.
        this.gattConnecting = connectionPending;
    }

    /**
     * Start touring and process allegion device
     * @param device BLEDevice found in BLE Scan
     */
    private synchronized void processTouringDevice(KSBLEAllegionDevice device) {
        // Runs under the engine lock.
        KSAllegionTouringController.getInstance().startTouring(device);
    }

    /**
     * Set value for GATT connection - separate from active connection check
     * @param gattConnected true if GATT is connected
     */
    public synchronized void setGattConnected(boolean gattConnected) {
        this.gattConnected = gattConnected;
    }

    public synchronized void notifyDeviceState(KSBLEDevice bleDevice, boolean connected) {
        if (bleDevice != null) {
            // The subclass picks the zone logic; other non-null types are dropped, while a null
            // device is still forwarded to notifyReaderDoorState.
            if (bleDevice instanceof KSBLEDallanexDevice) {
                notifyDallanexDevice((KSBLEDallanexDevice) bleDevice, connected);
            } else if (bleDevice instanceof KSBLEAllegionDevice) {
                notifyAllegionDevice((KSBLEAllegionDevice) bleDevice, connected);
            }
        } else {
            KSBLEManager.getInstance().notifyReaderDoorState(bleDevice, connected);
        }
    }

    private void notifyAllegionDevice(KSBLEAllegionDevice bleDevice, boolean connected) {
        KSReaderNetworkData readerData = bleDevice.getAuthorizeReader();
        // Without authorize-reader data nothing is notified.
        if (readerData != null) {
            try {
                KSLogger.i(null, logTag, "Backend Configured RSSI for the Reader : PRESENCE : " + readerData.getPresenceRssi() +
                        " FAST SCAN : " + readerData.getFastScanRssi() + " ACTION : " + readerData.getActionRssi());
                // Backend thresholds are checked from strongest to weakest. Example with action
                // -70 and fast scan -85: -78 is below -70 and, for a non-negative
                // SURE_SHOT_RSSI_DIFF, below the sure-shot line too, so it lands in FAST_SCAN; -90
                // falls to PRESENCE.
                if (bleDevice.getRssi() > readerData.getActionRssi() + KSBLEConstants.SURE_SHOT_RSSI_DIFF) {
                    readerData.setReaderZone(KSBLEReaderZone.SURE_SHOT);
                } else if (bleDevice.getRssi() >= readerData.getActionRssi()) {
                    readerData.setReaderZone(KSBLEReaderZone.ACTION);
                } else if (bleDevice.getRssi() >= readerData.getFastScanRssi()) {
                    readerData.setReaderZone(KSBLEReaderZone.FAST_SCAN);
                } else if (bleDevice.getRssi() < readerData.getFastScanRssi()) {
                    readerData.setReaderZone(KSBLEReaderZone.PRESENCE);
                }
                // This is inside the try, so a failure while logging or picking the zone skips the
                // notification for Allegion devices.
                KSBLEManager.getInstance().notifyReaderDoorState(bleDevice, connected);
            } catch (Exception e) {
                KSLogger.exception(null, logTag, e);
            }
        }
    }

    private void notifyDallanexDevice(KSBLEDallanexDevice bleDevice, boolean connected) {
        KSReaderNetworkData readerData = bleDevice.getAuthorizeReader();
        if (readerData != null) {
            // Reports connected as false when the device lacks the e-pack flag, or when an LEQ
            // reader has not had credentials written.
            if ((connected && !bleDevice.isEPackFlag()) ||  (connected && readerData.isLEQReader() && !readerData.isCredentialsWritten())) {
                connected = false;
            }

            // Cleared on every notification, so an LEQ reader needs its credentials written again
            // before its next notification can report connected.
            readerData.setCredentialsWritten(false);
            try {
                // Same tiering as for Allegion, but using the calibrated thresholds.
                if (bleDevice.getRssi() > readerData.getCalibratedActionRSSI() + KSBLEConstants.SURE_SHOT_RSSI_DIFF) {
                    readerData.setReaderZone(KSBLEReaderZone.SURE_SHOT);
                } else if (bleDevice.getRssi() >= readerData.getCalibratedActionRSSI()) {
                    readerData.setReaderZone(KSBLEReaderZone.ACTION);
                } else if (bleDevice.getRssi() >= readerData.getCalibratedFastScanRSSI()) {
                    readerData.setReaderZone(KSBLEReaderZone.FAST_SCAN);
                } else if (bleDevice.getRssi() < readerData.getCalibratedFastScanRSSI()) {
                    readerData.setReaderZone(KSBLEReaderZone.PRESENCE);
                }
            } catch (Exception e) {
                KSLogger.exception(null, logTag, e);
            }

            // This is outside the try, so Dallanex readers are notified even when zone selection
            // throws, and the zone keeps its earlier value.
            KSBLEManager.getInstance().notifyReaderDoorState(bleDevice, connected);
        }
    }

    /**
     * Triggered when the Step detector or Proximity sensor detect movement on the phone.
     * Light sensor events update whether the phone is in a pocket.
     * @param sensorEvent sensor event
     */
    synchronized void onSensorEvent(SensorEvent sensorEvent) {
        KSBLEServiceDataModel dataModel = KSBLEServiceDataModel.getInstance();
        // Sensor types other than light, proximity and step detector leave the switch with no
        // effect.
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_LIGHT:
                // Light readings are ignored when the lower-cased model name contains the checked
                // substring; otherwise a value above 1.0 means out of pocket, and for example 0.5
                // marks the phone as in a pocket.
                if (!Build.MODEL.toLowerCase().contains("pixel")) {
                    if (sensorEvent.values[0] > 1.0F) {
                        dataModel.setIsPhoneInPocket(false);
                    } else {
                        dataModel.setIsPhoneInPocket(true);
                    }
                }
                break;
            case Sensor.TYPE_PROXIMITY:
            case Sensor.TYPE_STEP_DETECTOR: {
                String sensorType;
                if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    sensorType = "Proximity";
                    KSLogger.d(null, logTag, "Proximity Sensor Event");
                } else {
                    sensorType = "Step Detector";
                    KSLogger.d(null, logTag, "Step Detector Sensor Event");
                }
                // Movement is ignored until 1 s after the current scan window ends. Example: a
                // scan that started at 10000 with an 8000 ms scan time gives 19000, so an event at
                // 18500 is ignored and one at 19500 proceeds.
                long scanDelayPass = dataModel.getLastReaderScanStartTime() + dataModel.getDefaultScanTime() + 1000L;
                if (scanDelayPass < System.currentTimeMillis()) {
                    KSLogger.i(null, logTag, "Device movement detected - " + sensorType);
                    dataModel.setLastStepDetectedTime(System.currentTimeMillis());
                    boolean isLowPowerScanningOn = KSUserPreferenceUtil.isLowPowerAccessMode();
                    // In low power mode, movement restarts scanning only while the screen-action
                    // flag is on, and it then also stamps the low power scanning start.
                    if (!isLowPowerScanningOn || dataModel.isIsDeviceScreenActionOn()) {
                        if (isLowPowerScanningOn) {
                            dataModel.setLowPowerModeScanningTime(System.currentTimeMillis());
                        }
                        refreshScanning();
                    }
                }
            }
            break;
        }
    }

    public synchronized void notifyReaderError(KSReaderNetworkData readerNetworkData, KSBLEReaderErrorModel error) {
        if (error != null) {
            // Applies only to touring-only users on readers that are not offline-type locks.
            if (readerNetworkData != null && KSAllegionTouringUtil.isTouringOnlyUser()
                    && !readerNetworkData.isOfflineTypeLock()) {
                Context context = DallanexManager.getInstance().getAppContext();
                // Matches when the generic payload-access-failure text contains the error's
                // message; the message is then swapped for the online-lock variant.
                if (context != null && context.getString(R.string.notification_error_allegion_payload_access_failed).contains(error.getErrorMessage())) {
                    String notifyMsg = context.getString(R.string.error_allegion_online_payload_access_failed);
                    error.setErrorMessage(notifyMsg);
                }
            }
            // Any non-null error is forwarded, whether rewritten or not; a null error is dropped.
            KSBLEManager.getInstance().notifyState(error);
        }
    }
}
