/*
 * Unlocks an Allegion lock found by the BLE scan and reports the result. process starts an unlock
 * through a new offline lock manager with this object as the callback. It also marks the BLE
 * engine as connected and records the start time. Success or failure then updates the engine, the
 * reader state listeners, access reporting and timers. Both callbacks are synchronized and guarded
 * by the completed flag, so only the first result after each process call is acted on.
 */
package com.dallanex.kastlesdk.allegion;

import android.content.Context;

import app.access.PlatinumDevice;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.allegion.model.KSBLEAllegionDevice;
import com.dallanex.kastlesdk.ble.KSBLEManager;
import com.dallanex.kastlesdk.ble.KSBLEServiceEngine;
import com.dallanex.kastlesdk.ble.bluetooth.KSBLEDeviceProcessor;
import com.dallanex.kastlesdk.ble.model.KSBLEDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.touring.KSAllegionTouringUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.media.KSMediaNotificationManager;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.request.KSReportOfflineAccessData;
import com.dallanex.kastlesdk.ble.util.constant.KSCardFormatId;
import com.dallanex.kastlesdk.DallanexConstants.KSBLEReaderErrorCode;
import com.dallanex.kastlesdk.DallanexConstants.KSReaderAccessState;

public class KSBLEAllegionProcessor implements KSBLEDeviceProcessor, KSAllegionUnlockCallback {

    KSBLEAllegionDevice allegionDevice;
    static final String logTag = KSBLEAllegionProcessor.class.getCanonicalName();
    /**
     * Set false by each process call and true by the first result, so later success or failure
     * calls are ignored.
     */
    private boolean completed = false;
    private Long startTime;

    @Override
    public void process(KSBLEDevice device) {

        // Other device types, or a key that is not a PlatinumDevice, are ignored without any state
        // change.
        if (device instanceof KSBLEAllegionDevice
                && ((KSBLEAllegionDevice) device).getKey() instanceof PlatinumDevice) {
            allegionDevice = (KSBLEAllegionDevice) device;
            PlatinumDevice key = (PlatinumDevice) allegionDevice.getKey();
            KSReaderNetworkData reader = allegionDevice.getAuthorizeReader();

            // Reset the door-open notification once it is older than 4 seconds
            if (reader.isDoorOpenedStatusNotified()) {

                long diff = (System.currentTimeMillis() - reader.getDoorOpenTime());
                // Example: a door opened 5000 ms ago is marked not notified again, while one
                // opened 3000 ms ago keeps its flag.
                if (diff > 4000L) {
                    reader.setDoorOpenedStatusNotified(false);
                }
            }

            KSLogger.i(null, logTag, "Process Allegion Reader : Reader Id " + device.getReaderId()
                    + " Reader RSSI : " + device.getRssi());

            // Listeners hear that unlocking started before the request is sent; success or failure
            // later sends the matching end state.
            KSBLEManager.getInstance().onReaderAccessStateUpdate(allegionDevice, KSReaderAccessState.STATE_UNLOCKING_STARTED);

            completed = false;
            new KSOfflineLockManager().unlock(key, this);
            KSBLEServiceEngine.getInstance().setGattConnected(true);
            startTime = System.currentTimeMillis();
        }
    }

    private void logUnlockDuration() {
        long endTime = System.currentTimeMillis();
        // Milliseconds since process recorded startTime, narrowed to int for the log.
        int difference = (int) (endTime - startTime);

        KSLogger.i(null,"Reader - Processing",
                "Total time taken in unlocking allegion lock "
                        + " Reader : " + allegionDevice.getDeviceId()
                        + " in milliseconds is - " + difference
                );
    }

    @Override
    public synchronized void success() {
        KSLogger.i(null, logTag, "Unlock Allegion Lock : successfully");

        if (!completed) {
            KSLogger.d(null, logTag, "Execute success Callback : mIsCompleted - " + completed);
            logUnlockDuration();
            reportAccess(true, -1);
            // The door-open time set here is what process later compares against the 4 second
            // window.
            allegionDevice.getAuthorizeReader().setDoorOpenTime(System.currentTimeMillis());
            KSBLEServiceEngine.getInstance().notifyDeviceState(allegionDevice, true);
            KSBLEServiceEngine.getInstance().setGattConnected(false);
            KSBLEManager.getInstance().onReaderAccessStateUpdate(allegionDevice, KSReaderAccessState.STATE_UNLOCKING_SUCCESS);
            resetReaderEngine();

            playMediaNotification(3);
            completed = true;
        }
    }

    /**
     * Plays the given notification type on a new thread, and not at all when the data model
     * reports the phone hook off.
     */
    private void playMediaNotification(final int notificationType) {
        boolean isPhoneHookOff = KSBLEServiceDataModel.getInstance().isPhoneHookOff();

        if (!isPhoneHookOff) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DallanexManager dallanexManager = DallanexManager.getInstance();
                    Context appContext = dallanexManager.getAppContext();

                    KSMediaNotificationManager.getInstance().playNotification(appContext, notificationType);
                }
            }).start();
        }
    }

    @Override
    public synchronized void failure(final String error, int errorCode) {
        KSLogger.i(null, logTag, "Unlock Allegion Lock : Failure");
        // Logged before the completed check, so the duration is written for every failure call,
        // including ignored ones.
        logUnlockDuration();

        if (!completed) {
            KSLogger.d(null, logTag, "Execute Failure Callback : mIsCompleted - " + completed);
            reportAccess(false, errorCode);
            KSBLEServiceEngine.getInstance().setGattConnected(false);
            KSBLEReaderErrorModel errorModel = new KSBLEReaderErrorModel();

            String finalError = error;
            // Codes 4 and 5 add a syncing notice to the message and, further down, schedule a
            // forced re-enrollment.
            if (errorCode == 4 || errorCode == 5) {
                finalError += " Allegion Credentials Syncing in progress. Please Wait for 1 minute.";
            }

            errorModel.setErrorMessage(finalError);
            errorModel.setErrorCode(KSBLEReaderErrorCode.BLE_ALLEGION_UNLOCK_ERROR);
            KSBLEServiceEngine.getInstance().notifyReaderError(allegionDevice.getAuthorizeReader(), errorModel);
            KSBLEManager.getInstance().onReaderAccessStateUpdate(allegionDevice, KSReaderAccessState.STATE_UNLOCKING_FAILED);

            resetReaderEngine();

            // Credentials missing on the device: trigger a fresh enrollment
            if (errorCode == 4 || errorCode == 5) {
                KSAllegionInitService.scheduleSync(true);
            }
            completed = true;
        }
    }

    private void resetReaderEngine() {
        // Called after either result, so the engine restarts its timers once this unlock ends.
        KSBLEServiceEngine.getInstance().restartTimers(10L, 200L);
    }

    /**
     * Touring updates are skipped for error codes 2 and 3. Success passes -1, so for a
     * touring-only user a success always reaches the touring update. Offline access is reported
     * only for readers marked as offline-type locks.
     */
    private void reportAccess(boolean isUnlocked, int errorCode) {

        if (KSAllegionTouringUtil.isTouringOnlyUser() && errorCode != 2 && errorCode != 3) {

            KSAllegionTouringUtil.updateTouredReaderAsync(allegionDevice.getAuthorizeReader().getReaderId().intValue(), isUnlocked);
        }

        KSReaderNetworkData reader = allegionDevice.getAuthorizeReader();

        if (reader.isOfflineTypeLock()) {
            KSReportOfflineAccessData reportAccess = new KSReportOfflineAccessData();
            reportAccess.setReader(allegionDevice.getAuthorizeReader());
            reportAccess.setSerialNumber(allegionDevice.getDeviceName());
            reportAccess.setIsUnlocked(isUnlocked);
            reportAccess.setCardFormatId(KSCardFormatId.CARD_FORMAT_ID_ALLEGION);
            reportAccess.setRssi(allegionDevice.getRssi());
            Utils.reportOfflineAccess(reportAccess);
        }
    }
}
