/*
 * Chooses BLE scanners by an integer mode, starts and stops them, and records every device they
 * report into the shared KSBLEServiceDataModel singleton. The manager passes itself to each
 * scanner as both the scan callback and the handler provider, so results come back through
 * onScanBLEDevice and scanners get their background Handler from getHandler. The data model's
 * scanning-in-progress flag decides whether a stop does anything. After any effective stop,
 * KSBLEServiceEngine reschedules scanning. release() disables the manager for good, after which
 * startScanning returns false.
 */
package com.dallanex.kastlesdk.ble.bluetooth;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.allegion.KSBLEAllegionScanner;
import com.dallanex.kastlesdk.ble.KSBLEServiceEngine;
import com.dallanex.kastlesdk.ble.dallanex.scan.KSBLEDallanexScanner;
import com.dallanex.kastlesdk.ble.model.KSBLEDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>KSBluetoothScanManager</h1>
 * This class manages the BLE scanners (Dallanex, Allegion) selected by the
 * scanning mode and starts and stops their scanning on a background handler.
 */

public class KSBluetoothScanManager implements KSBLEDeviceScanCallback, KSBLEScannerHandler {

    private static final String LOG_TAG = "com.dallanex.kastlesdk.ble.bluetooth.KSBluetoothScanManager";
    private Handler handler;
    /**
     * Set to false only by release and never set back to true here, so a released manager cannot
     * scan or recreate its handler.
     */
    private boolean scanningEnabled = true;
    // 0: none, 1: Dallanex, 2: Allegion, 3: Dallanex and Allegion
    private int scanningMode = 0;
    /**
     * Null until startScanning or setScanningMode first builds it with initScanners.
     */
    private List<KSBLEScanner> scanners;

    /**
     * Scanner instances are cached across mode changes, so switching modes reuses them; only
     * release drops them.
     */
    private KSBLEDallanexScanner dallanexScanner;
    private KSBLEAllegionScanner allegionScanner;

    //Ensure Background Thread is working fine
    private synchronized void ensureBackgroundHandler() {
        // The handler is created only once per manager; a newly constructed HandlerThread is never
        // alive, so the start branch always runs here.
        if (this.scanningEnabled && this.handler == null) {
            HandlerThread thread = new HandlerThread("Background Scanner");

            if (!thread.isAlive()) {
                thread.start();
                // HandlerThread.getLooper blocks until the new thread has prepared its looper, so
                // the handler is usable as soon as it is assigned.
                handler = new Handler(thread.getLooper());
            }
        }
    }


    // Create the scanner obj based on scanning mode
    private synchronized void initScanners() {
        KSLogger.d(null, LOG_TAG, "Initialize Scanners : " + this.scanningMode);

        // Running scanners are stopped before the list is replaced, so none keeps scanning after
        // it leaves the list.
        if (this.scanners != null) {
            stopScanning();
        }

        this.scanners = new ArrayList<>();

        // Mode 0 or any value outside 1 to 3 leaves the list empty, and startScanning then starts
        // nothing and returns false.
        if (this.scanningMode == 1) {
            if (this.dallanexScanner == null)
                this.dallanexScanner = new KSBLEDallanexScanner(this, this);
            this.scanners.add(this.dallanexScanner);
        } else if (this.scanningMode == 2) {
            if (this.allegionScanner == null)
                this.allegionScanner = new KSBLEAllegionScanner(this, this);
            this.scanners.add(this.allegionScanner);
        } else if (this.scanningMode == 3) {
            if (this.dallanexScanner == null)
                this.dallanexScanner = new KSBLEDallanexScanner(this, this);
            if (this.allegionScanner == null)
                this.allegionScanner = new KSBLEAllegionScanner(this, this);
            this.scanners.add(this.dallanexScanner);
            this.scanners.add(this.allegionScanner);
        }

        // Both cached scanners get a start time of 0, even one outside the current list, so the
        // 32-second check in stopScanningFromTimer lets a restarted Allegion scanner stop at once.
        if (this.dallanexScanner != null) {
            this.dallanexScanner.updateLastBLEScannedStartTime(0L);
        }

        if (this.allegionScanner != null) {
            this.allegionScanner.updateLastBLEScannedStartTime(0L);
        }

    }

    private void pauseBetweenScanners() {
        try {
            // Callers hold this object's lock while sleeping, so other manager calls wait these 50
            // ms too.
            Thread.sleep(50L);
        } catch (InterruptedException exception) {
            KSLogger.exception(KSBluetoothScanManager.class, LOG_TAG, exception);
        }
    }


    /**
     * Stops scanning and releases the background thread and the scanners.
     */
    public synchronized void release() {
        stopScanning();
        KSBLEServiceDataModel.getInstance().setScanningInProgress(false);
        this.scanners = null;
        // Quitting the looper ends the background HandlerThread.
        if (this.handler != null && this.handler.getLooper() != null) {
            this.handler.getLooper().quit();
        }
        this.handler = null;
        this.scanningEnabled = false;
        this.allegionScanner = null;
        this.dallanexScanner = null;
        scanningMode = 0;
    }


    /**
     * This method can be invoked to start scanning BLE device.
     * Scanners that are already running are not started again.
     */
    public synchronized boolean startScanning() {
        ensureBackgroundHandler();

        // The list is built lazily from whatever mode is currently set.
        if (this.scanners == null)
            initScanners();

        boolean started = false;
        if (this.scanningEnabled) {

            KSLogger.i(null, LOG_TAG, "Dallanex System : Start BLE Scanning");
            boolean scanned = false;

            // The flag records whether the previous scanner made a real start attempt, so the 50
            // ms pause comes only between actual attempts.
            for (KSBLEScanner scanner : this.scanners) {

                if (scanned) {
                    pauseBetweenScanners();
                }

                if (scanner instanceof KSBLEAllegionScanner) {
                    // Allegion runs only when all three preference flags are set; otherwise
                    // continue skips it and leaves started unchanged.
                    if (KSAppPreference.isAllegionEnrollmentFlag() && KSAppPreference.isAllegionRightsFetched() && KSAppPreference.isAllegionPayloadFetched()) {
                        // Allegion scanning is not started within 3 seconds of the last Dallanex reader credentials write
                        if (scanner.isScanningInProgress() ||
                                (KSBLEServiceDataModel.getInstance().getLastKaslteReaderCredentialsWriteTime() + 3000L > System.currentTimeMillis())) {
                            // Example: a credentials write at 10000 ms holds Allegion until 13000
                            // ms, so a call at 12000 ms skips it and a call at 13500 ms starts it.
                            KSLogger.d(null, LOG_TAG, "Dallanex System : No need to start Allegion Scanning as already running");
                            scanned = false;
                        } else {
                            KSLogger.i(null, LOG_TAG, "Dallanex System : Start Allegion Scanning");
                            scanned = true;
                            // On Android 12 and above, Allegion is started only when location
                            // services are on.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                if (KSBLEUtil.isLocationEnabled(DallanexManager.getInstance().getAppContext())) {
                                    started = scanner.startScan(32000L);
                                } else {
                                    KSLogger.i(null, LOG_TAG, "Dallanex System : Skip Allegion Scanning as Device OS is 12 or above version and location service is off.");
                                    started = true; // Reported as started so the scanning flag is set
                                }
                            } else {
                                started = scanner.startScan(32000L);
                            }

                        }
                    } else {
                        continue;
                    }
                } else {
                    scanned = true;
                    started = scanner.startScan();
                }
                // The shared flag is set whenever any scanner reports started, but the return
                // value is from the last scanner that was not skipped, and it stays true if the
                // last one was skipped. For example, in mode 3 a Dallanex start of true followed
                // by an Allegion start of false sets the flag yet returns false.
                if (started) {
                    KSBLEServiceDataModel.getInstance().setScanningInProgress(started);
                }

            }
        } else {
            KSLogger.i(null, LOG_TAG, "KSBluetoothScanManager initialization failed. starting Scanning Failed");
        }

        return started;
    }

    /**
     * This method can be invoked to stop scanning BLE device.
     */
    public synchronized boolean stopScanning() {
        KSBLEServiceDataModel serviceModel = KSBLEServiceDataModel.getInstance();
        // This reads the shared flag, not the state of each scanner.
        boolean wasRunning = serviceModel.isScanningInProgress();

        KSLogger.i(null, LOG_TAG, "Dallanex System : Stop BLE Scanning");
        // If the flag is clear, no scanner is touched and nothing is rescheduled.
        if (wasRunning && this.scanningEnabled) {

            for (KSBLEScanner scanner : scanners) {
                scanner.stopScan();
            }

            serviceModel.setScanningInProgress(false);
            KSBLEServiceEngine.getInstance().scheduleScanByPowerMode();
        }
        // Runs on every call, lifting the 3-second Allegion hold in startScanning.
        KSBLEServiceDataModel.getInstance().setLastKaslteReaderCredentialsWriteTime(0L);
        return wasRunning;
    }

    /**
     * This method can be invoked to stop scanning BLE device from timer.
     * So that we can take decision based on timer logic of scanner
     */
    public synchronized boolean stopScanningFromTimer() {
        KSBLEServiceDataModel serviceModel = KSBLEServiceDataModel.getInstance();

        KSLogger.i(null, LOG_TAG, "Dallanex System : Stop BLE Scanning from Timer");
        boolean wasRunning = serviceModel.isScanningInProgress();
        boolean isAllScannerStopped = false;

        if (wasRunning && scanningEnabled) {
            int i = 0;
            boolean scanned = false;
            // Counts only scanners that were running and were stopped on this call.
            for (KSBLEScanner scanner : scanners) {
                if (scanner.isScanningInProgress()) {

                    if (scanned) {
                        pauseBetweenScanners();
                    }
                    if (scanner instanceof KSBLEAllegionScanner) {
                        // Allegion scanning is kept running for 32 seconds after it started
                        if (System.currentTimeMillis() <= (scanner.getLastBLEScannedStartTime() + 32000L)) {
                            KSLogger.d(null, LOG_TAG, "Dallanex System: Skip Stop Allegion Scanning as per timer logic");
                            scanned = false;
                            continue;
                        } else {
                            KSLogger.i(null, LOG_TAG, "Dallanex System: Stop Allegion Scanning from timer as BLE Scanning need to be restart as per timer logic");
                        }
                    } else {
                        KSLogger.i(null, LOG_TAG, "Dallanex System: Stop Other Scanner Scanning");
                    }
                    scanned = true;
                    scanner.stopScan();
                    i++;
                }
            }

            // The flag is cleared only when every listed scanner was stopped now; an Allegion
            // scanner kept running or an idle scanner leaves it set, and the method returns false.
            if (serviceModel.isScanningInProgress() && i == scanners.size()) {
                serviceModel.setScanningInProgress(false);
                isAllScannerStopped = true;
            }

            // Rescheduling happens even when some scanner is still running.
            KSBLEServiceEngine.getInstance().scheduleScanByPowerMode();
        }
        return isAllScannerStopped;
    }

    /**
     * This method can be invoked to fetch current handler object
     */
    @Override
    public synchronized Handler getHandler() {
        Handler result = null;
        // Returns null before the first start or after release, so scanners cannot post to a quit
        // looper.
        if (this.scanningEnabled && this.handler != null) {
            result = this.handler;
        }
        return result;
    }

    @Override
    public void onScanBLEDevice(KSBLEDevice bleDevice) {
        KSBLEServiceDataModel serviceModel = KSBLEServiceDataModel.getInstance();

        if (bleDevice != null) {
            bleDevice.setScanTime(System.currentTimeMillis());
            serviceModel.addScannedReaderInfoItem(bleDevice);
            KSBLEServiceDataModel.getInstance().addBLEDeviceMapping(bleDevice);
        }
    }

    public synchronized void setScanningMode(int scanningMode) {

        KSLogger.i(null, LOG_TAG, "Previous Scanning Mode : " + this.scanningMode);
        KSLogger.i(null, LOG_TAG, "Current Scanning Mode : " + scanningMode);

        // Setting the same mode again keeps the current scanners running; a change stops them and
        // rebuilds the list.
        if (this.scanningMode != scanningMode) {
            this.scanningMode = scanningMode;
            initScanners();
        }
    }
}
