/*
 * Decides, for each scanned Dallanex reader, whether to ignore it, report it to
 * KSBLEServiceEngine, or connect to it. Each scan first updates the shared scan bookkeeping in
 * KSBLEServiceDataModel. It then passes through filters for a recent door open, signal strength
 * and residential hands-free. Next it calibrates the reader's RSSI thresholds and sorts the RSSI
 * into states 0 to 4 (none, presence, fast scan, action, sure shot). Finally it either stops, runs
 * a pending tap saved by KSBLEDallanexTappedBuilder, or connects according to the state. The
 * reader's network data carries state across scans: door open time, EP ack failure counter,
 * presence write time, notify status and VKK flags. The data model singleton holds the model-wide
 * VKK and elevator timing flags.
 */
package com.dallanex.kastlesdk.ble.dallanex;

import android.os.Build;

import com.dallanex.kastlesdk.ble.KSBLEManager;
import com.dallanex.kastlesdk.ble.KSBLEServiceEngine;
import com.dallanex.kastlesdk.ble.bluetooth.KSBLEDeviceProcessor;
import com.dallanex.kastlesdk.ble.dallanex.model.KSBLEDallanexDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.util.KSBLEServiceHelper;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.ble.util.constant.KSBLEConstants;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;
import com.dallanex.kastlesdk.DallanexConstants.KSBLEReaderZone;

import java.util.Date;
import java.util.List;

/**
 * Turns each scanned Dallanex reader advertisement into one action: ignore it, report it to the
 * engine, or connect to the reader. Every exit path except the final connect paths calls
 * sendDeviceToEngine first.
 */
public class KSBLEDeviceDallanexProcessor implements KSBLEDeviceProcessor {
    private static final String logTag = KSBLEDeviceDallanexProcessor.class.getName();

    /**
     * Order matters here. Calibration happens inside isPresenceRssiHigh, so classifyRssiState
     * reads thresholds computed from this scan. setNotifyDoorOpenStatus must also run before
     * shouldProcessDoorOpen and processReaderState, because both read the notify status it sets.
     */
    @Override
    public void process(KSBLEDevice device) {
        if (device instanceof KSBLEDallanexDevice) {
            KSBLEDallanexDevice dallanexDevice = (KSBLEDallanexDevice) device;
            KSReaderNetworkData readerData = dallanexDevice.getAuthorizeReader();
            // Cleared on every scan, including scans that return early below.
            readerData.setCredentialsWritten(false);
            // The notified flag is dropped once more than 4000 ms have passed since the door open
            // time. For a door opened at T, a scan at T+4001 clears it and a scan at T+4000 keeps
            // it.
            if (readerData.isDoorOpenedStatusNotified()
                && System.currentTimeMillis() - readerData.getDoorOpenTime() > 4000) {
                readerData.setDoorOpenedStatusNotified(false);
            }

            // Runs before any early return, so the last scan time, last reader id and geofence
            // entry time update for every scanned Dallanex reader.
            onReaderScanned(readerData);

            // Skip if door was opened recently
            if (isDoorOpenedRecently(readerData, dallanexDevice)) {
                KSLogger.i(null, logTag, "Opened this door in last 4  sec. No action taken for " + dallanexDevice.getReaderId());
                // LEQ readers pass their tapped-to-open flag to the engine; every other reader
                // passes true.
                sendDeviceToEngine(dallanexDevice, readerData.isLEQReader() ? readerData.isTappedToOpen() : true);
                return;
            }

            // Skip if presence RSSI is not good enough
            if (!isPresenceRssiHigh(readerData, dallanexDevice)) {
                KSLogger.i(null, logTag, "original rssi is less than -90 or less than from presence rssi after adding device calibration, so reader can't process - Returning from task");
                sendDeviceToEngine(dallanexDevice, false);
                return;
            }

            int rssiState = classifyRssiState(dallanexDevice.getRssi(), readerData);
            readerData.setReaderMacAddress(dallanexDevice.getBluetoothDevice().getAddress());

            // Validate hand-free eligibility for residential enterprises
            if (KSAppPreference.isEnterpriseTypeResidential()) {
                if (!checkHandsFreeResidential(readerData)) {
                    KSLogger.i(null, logTag, "Hands Free Processing could not be continue for this reader : " + readerData.getReaderId());
                    sendDeviceToEngine(dallanexDevice, false);
                    return;
                }
            }

            // Must run before shouldProcessDoorOpen, which reads the status set here.
            setNotifyDoorOpenStatus(dallanexDevice, readerData, rssiState);

            // Cleared on every scan that gets this far, so only shouldProcessDoorOpen can set it
            // again for this scan.
            if (readerData.isVKKReader()) {
                readerData.setSkipVKKProcessing(false);
            }

            // A true result means stop: the engine is notified but no connect is made.
            if (shouldProcessDoorOpen(dallanexDevice, readerData)) {
                sendDeviceToEngine(dallanexDevice, false);
                KSLogger.i(null, logTag, "DPS high Presence already written on this reader in last 30 seconds. Return...");
                return;
            }

            // Engine notification
            sendDeviceToEngine(dallanexDevice, false);

            // Both values are zeroed on every scan that passes the filters, before any tap or
            // connect path runs.
            readerData.setSequenceNumber(0);
            readerData.setEntryLockoutCode(0);

            // The conditions are checked in order with short-circuiting. A pending tap connects
            // and stops. Otherwise modes 3, 4 and 5 stop without connecting. Otherwise a ready
            // elevator reader stops as well, and only then is the state dispatched.
            boolean tappedToOpen = handlePendingTap(readerData, dallanexDevice);
            if (tappedToOpen ||
                    isAppTapMode(readerData, readerData.getModeOfOperation()) ||
                    isElevatorDoorReady(readerData, rssiState)) {
                KSLogger.i(null, logTag, "Return from reader processing task");
                return;
            }

            processReaderState(rssiState, readerData, dallanexDevice);

            KSLogger.i(null, logTag, "Start Processing Reader : Reader Id: " + readerData.getReaderId() +
                " RSSI : " + dallanexDevice.getRssi() + " Description: " + dallanexDevice.getAuthorizeReader().getDescription()
                + " Reader Number : " + dallanexDevice.getAuthorizeReader().getReaderNumber() + " Cardinal Reader : " + dallanexDevice.isCardinalDevice());
        } else {
            KSLogger.d(null, logTag, "Device is not supported as Dallanex BLE Device.");
        }
    }

    /**
     * Returns true for modes 3, 4 and 5, which ends process without a connect; any other value
     * returns false.
     */
    private boolean isAppTapMode(KSReaderNetworkData readerData, int modeOfOperation) {
        if (modeOfOperation == 3
            || modeOfOperation == 4
            || modeOfOperation == 5) {
            KSLogger.i(null, logTag, "Door Function Mode of operation of reader is APP Tap related: Description - " + readerData.getReaderId());
            return true;
        }

        return false;
    }

    /**
     * Matches the id saved by KSBLEDallanexTappedBuilder, but only while the home screen is in
     * front. On a match it connects, then resets the saved id to 0 so the tap runs only once.
     */
    private boolean handlePendingTap(KSReaderNetworkData readerData, KSBLEDallanexDevice deviceData) {
        if (KSBLEManager.getInstance().isHomeScreenInFront()) {
            int readerId = KSAppPreference.getCurrentProcessingReaderId();
            if (readerData.getReaderId() == readerId) {
                KSLogger.i(null, logTag, "onReaderTileClicked : Pending Processing found to be executed for reader " + readerData.getReaderId());

                readerData.setVKKGiven(false);
                readerData.setIntentGiven(true);
                readerData.setTappedToOpen(true);
                handleDoorTap(readerData, deviceData);
                KSAppPreference.saveCurrentProcessingReaderId(0);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true, which makes process stop, only when VKK processing is not skipped, the reader
     * is not LEQ, the notify status is 1 and the presence write time is still inside its wait
     * window. A VKK reader always returns false, because notify status 1 sets its skip flag first.
     */
    private boolean shouldProcessDoorOpen(KSBLEDallanexDevice deviceData, KSReaderNetworkData readerData) {
        if (deviceData.isEPackFlag() || readerData.getNotifyDoorOpen() == 1) {
            KSLogger.i(null, logTag, "scanRecord.EPAckFlag " + deviceData.isEPackFlag() + " and Notify Door Open status : " + readerData.getNotifyDoorOpen());
            if (readerData.isVKKReader()) {
                readerData.setSkipVKKProcessing(true);
            }
        }

        // Because of short-circuiting, refreshOtherReaderPresence and its side effects run only
        // when the first three conditions hold.
        return !readerData.isSkipVKKProcessing() && !readerData.isLEQReader()
            && readerData.getNotifyDoorOpen() == 1 && !refreshOtherReaderPresence(readerData);
    }

    /**
     * Once this reader's presence write time plus the wait constant is in the past, every other
     * reader in the list gets the current time as its presence write time and true is returned.
     * Inside the window nothing changes and false is returned.
     */
    private boolean refreshOtherReaderPresence(KSReaderNetworkData readerData) {
        if (readerData.getPresenceWriteTime() + KSBLEConstants.DOOR_PROCESS_PRESENCE_WAIT_TIME_IN_SECOND < System.currentTimeMillis()) {
            List<KSReaderNetworkData> readers = KSBLEServiceDataModel.getInstance() != null ? KSBLEServiceDataModel.getInstance().getBLEReaderList() : null;
            if (readers != null) {
                for (KSReaderNetworkData reader : readers) {
                    if (!reader.getReaderId().equals(readerData.getReaderId())) {
                        reader.setPresenceWriteTime(new Date().getTime());
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    private void sendDeviceToEngine(KSBLEDallanexDevice deviceData, boolean flag) {
        KSBLEServiceEngine.getInstance().notifyDeviceState(deviceData, flag);
    }

    /**
     * Inside the wait time after the door open time, the scan is skipped and the EP ack counter
     * reset to 0. The exception is a non-PKOC reader inside the EP ack retry window: processing
     * continues so the retry can connect. Once the wait time is over it returns false and leaves
     * the counter untouched.
     */
    private boolean isDoorOpenedRecently(KSReaderNetworkData readerData, KSBLEDallanexDevice deviceData) {
        final long opened = readerData.getDoorOpenTime();

        if (opened + KSBLEConstants.DOOR_PROCESS_WAIT_TIME_IN_MILLISECONDS >= new Date().getTime()) {
            if (readerData.isPKOCEnabled()) {
                readerData.setEPAckFailedCounter(0);
                return true;
            }

            if (!isEPAckRetryWindow(deviceData, readerData)) {
                readerData.setEPAckFailedCounter(0);
                return true;
            }
        }
        return false;
    }

    private void setNotifyDoorOpenStatus(KSBLEDallanexDevice deviceData, KSReaderNetworkData readerData, int rssiState) {
        readerData.setNotifyDoorOpen(resolveProcessingMode(deviceData, readerData, rssiState));
        KSLogger.i(null, logTag, "Notify Door Open Status " + readerData.getNotifyDoorOpen());
    }

    /**
     * tappedToOpen is cleared first, and only the sure shot state sets it back to true. State 0,
     * or any other value, changes nothing else.
     */
    private void processReaderState(int rssiState, KSReaderNetworkData readerData, KSBLEDallanexDevice deviceData) {
        KSLogger.i(null, logTag, "Processing Door");
        readerData.setTappedToOpen(false);

        switch (rssiState) {
            case 1:
                KSLogger.d(null, logTag, "Reader RSSI State - PRESENCE");
                readerData.setReaderZone(KSBLEReaderZone.PRESENCE);
                sendDeviceToEngine(deviceData, false);
                break;

            case 2:
                KSLogger.d(null, logTag, "Reader RSSI State - FAST SCAN");
                readerData.setReaderZone(KSBLEReaderZone.FAST_SCAN);
                if (readerData.isVKKReader() && !readerData.isSkipVKKProcessing()) {
                    KSBLEServiceDataModel.getInstance().setIsVKKReader(true);
                    // Example with presence written at T. At T+3000 the connect runs only if the
                    // model's VKK-given flag is set. At T+6000 it runs with VKKGiven false. At
                    // exactly T+5000 neither branch runs.
                    final long lastWriteTime = readerData.getPresenceWriteTime() + 5000;
                    final long currentTime = System.currentTimeMillis();
                    if (lastWriteTime > currentTime && KSBLEServiceDataModel.getInstance().isIsVKKGiven()) {
                        readerData.setVKKGiven(true);
                        handleFastScanDoor(readerData, deviceData);
                    } else if (lastWriteTime < currentTime) {
                        readerData.setVKKGiven(false);
                        handleFastScanDoor(readerData, deviceData);
                    }
                } else if (readerData.isLEQReader()) {
                    KSLogger.i(null, logTag, "LEQ - Writing presence - For Reader : " + readerData.getReaderId());
                    handleFastScanDoor(readerData, deviceData);
                }
                break;

            case 3:
                KSLogger.d(null, logTag, "Reader RSSI State - ACTION");
                KSBLEServiceDataModel.getInstance().setIsVKKReader(false);
                KSBLEServiceDataModel.getInstance().setStartLookingForVKK(false);

                // The tap runs in low power access mode, on any model not named pixel, or when the
                // previous action-zone time is still within the max window. Because the time is
                // stamped after this check, on a pixel model the first action-zone scan only
                // stamps the time and a second scan within the window taps.
                if (KSUserPreferenceUtil.isLowPowerAccessMode()
                    || !Build.MODEL.equalsIgnoreCase("pixel") || readerData.getLastActionRSSITime() + KSBLEConstants.LAST_ACTION_RSSI_ACTION_MAX_TIME_IN_MILLISECONDS >= System.currentTimeMillis()) {
                    handleDoorTap(readerData, deviceData);
                } else {
                    KSLogger.i(null, logTag, "No action required to be taken in Action Zone");
                }

                readerData.setLastActionRSSITime(System.currentTimeMillis());
                break;

            case 4:
                KSLogger.d(null, logTag, "Reader RSSI State - SURE SHOT");

                // For a VKK reader with notify status 1, a presence write still inside the door
                // wait time ends processing here, before the model's VKK flags are reset.
                if (readerData.isVKKReader() && !readerData.isSkipVKKProcessing() && readerData.getNotifyDoorOpen() == 1) {
                    readerData.setVKKGiven(false);
                    final long lastWriteTime = readerData.getPresenceWriteTime() + KSBLEConstants.DOOR_PROCESS_WAIT_TIME_IN_MILLISECONDS;
                    final long currentTime = System.currentTimeMillis();
                    if (lastWriteTime > currentTime) {
                        return;
                    }
                }
                KSBLEServiceDataModel.getInstance().setIsVKKGiven(false);
                KSBLEServiceDataModel.getInstance().setStartLookingForVKK(false);

                readerData.setTappedToOpen(true);
                readerData.setLastActionRSSITime(System.currentTimeMillis());
                handleDoorTap(readerData, deviceData);
                break;

            default:
        }
    }

    /**
     * Requires both the residential hands-free setting and the reader's company in the enabled
     * list.
     */
    private boolean checkHandsFreeResidential(KSReaderNetworkData readerData) {
        if (KSAppPreference.isHandfreeSupportedForResidential()) {
            KSLogger.i(null, logTag, "Hands Free Processing is enabled for Residential Enterprise");
            return isHandsFreeEnabled(readerData);
        } else {
            KSLogger.i(null, logTag, "Hands Free Processing is not enabled for Residential Enterprise");
            return false;
        }
    }

    /**
     * There are two gates. The raw RSSI must be above -90, and only then does calibrateRssi run
     * and the RSSI get compared with the calibrated presence threshold. Example: -85 against a
     * calibrated -87 passes, while -91 fails without calibrating.
     */
    private boolean isPresenceRssiHigh(KSReaderNetworkData readerData, KSBLEDallanexDevice deviceData) {
        if (deviceData.getRssi() > -90) {
            calibrateRssi(readerData, deviceData);
            if (deviceData.getRssi() > readerData.getCalibratedPresenceRSSI()) return true;
        }
        return false;
    }

    /**
     * True ends process without a connect. A sure shot state (4) never returns true here.
     */
    private boolean isElevatorDoorReady(KSReaderNetworkData readerData, int rssiState) {
        if (readerData.isElevatorReader() && readerData.isElevatorReaderFlag() && rssiState != 4) {
            final long lastOpenTime = readerData.getDoorOpenTime() + KSBLEConstants.DOOR_PROCESS_WAIT_TIME_IN_MILLISECONDS;
            final long currentTime = System.currentTimeMillis();
            if (lastOpenTime <= currentTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * The in-memory list is preferred; the stored preference list is used only when the in-memory
     * one is null.
     */
    private boolean isHandsFreeEnabled(KSReaderNetworkData readerData) {
        List<Integer> instIdsList = KSBLEServiceDataModel.getInstance().getHandsFreeEnableInstIdList();
        if (instIdsList == null) instIdsList = KSUserPreferenceUtil.getHandsFreeEnableInstIdList();

        return instIdsList != null && instIdsList.size() > 0 && instIdsList.contains(readerData.getCompanyID());
    }

    /**
     * Elevator flags on all readers are reset when the gap since the last scan of any reader
     * exceeds the reset time. The scan time is updated right after, so the gap is measured between
     * consecutive scans of any reader.
     */
    private void onReaderScanned(KSReaderNetworkData readerData) {
        KSBLEServiceDataModel dataModel = KSBLEServiceDataModel.getInstance();
        if (dataModel.getLastReaderScanTime() + KSBLEConstants.ELEVATOR_FLAGS_RESET_MAX_TIME < System.currentTimeMillis()) {
            KSLogger.i(null, logTag, "Reset Elevator Flags");
            resetElevatorFlags();
        }
        dataModel.setLastReaderScanTime(System.currentTimeMillis());
        dataModel.setLastScanReaderId(readerData.getReaderId());
        KSAppPreference.setGeofenceEntryTime(System.currentTimeMillis());
    }

    /**
     * Counts an EP ack retry when inside the retry window, forces notify status 1, stamps the
     * start time and asks the engine to connect. Reader info is stored both before and after
     * connectDevice.
     */
    private void handleFastScanDoor(KSReaderNetworkData readerData, KSBLEDallanexDevice deviceData) {
        try {
            if (isEPAckRetryWindow(deviceData, readerData)) {
                /**
                 * Counter starts at zero and is incremented when the reader gave no ACK; at most
                 * two retries are made between 1 and 3 seconds after the door open time.
                 **/
                KSLogger.i(null, logTag, "Door Process - opened this door in last 1 sec but EPAck Flag is false - " + readerData.getReaderId());
                readerData.setEPAckFailedCounter(readerData.getEPAckFailedCounter() + 1);
            }
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }

        readerData.setNotifyDoorOpen(1);
        KSBLEUtil.storeReaderInfo(readerData.getVObjectID(), deviceData.getRssi());
        markGattProcessingStart(deviceData);
        KSBLEServiceEngine.getInstance().connectDevice(deviceData);
        KSBLEUtil.storeReaderInfo(readerData.getVObjectID(), deviceData.getRssi());
    }

    /**
     * Same retry counting and connect as handleFastScanDoor, but the notify status and stored
     * reader info are left unchanged.
     */
    private void handleDoorTap(KSReaderNetworkData readerData, KSBLEDallanexDevice deviceData) {
        try {
            if (isEPAckRetryWindow(deviceData, readerData)) {
                /**
                 * Counter starts at zero and is incremented when the reader gave no ACK; at most
                 * two retries are made between 1 and 3 seconds after the door open time.
                 **/
                KSLogger.i(null, logTag, "Door Process : opened this door in last 1 sec but EPAckflag is false. - " + readerData.getReaderId());
                readerData.setEPAckFailedCounter(readerData.getEPAckFailedCounter() + 1);
            }
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }

        markGattProcessingStart(deviceData);
        KSBLEServiceEngine.getInstance().connectDevice(deviceData);
    }

    private void markGattProcessingStart(KSBLEDallanexDevice deviceData) {
        long startTime = System.currentTimeMillis();
        KSLogger.i(null, "Reader - Processing", "Start Gatt Processing " + startTime + " Reader : " + deviceData.getReaderId());
        deviceData.setStartProcessingTime(startTime);
    }

    /**
     * True only when there is no EP ack flag, fewer than two failures, and the current time lies
     * in [open+1000, open+3000). For a door opened at T: T+999 gives false, T+1000 true, T+2999
     * true, T+3000 false.
     */
    private boolean isEPAckRetryWindow(KSBLEDallanexDevice deviceData, KSReaderNetworkData readerData) {
        return !deviceData.isEPackFlag() && readerData.getEPAckFailedCounter() < 2
                && readerData.getDoorOpenTime() + 1000 <= new Date().getTime()
                && readerData.getDoorOpenTime() + 3000 > new Date().getTime();
    }

    /**
     * All three thresholds get the same offset: TX power plus device calibration plus device
     * sensitivity, with the boost factor added to the action threshold only. Example: TX -4,
     * calibration -2, unlock distance 2, phone in pocket and no intent required gives sensitivity
     * -1 and offset -7, so presence -80 becomes -87. An exception leaves the previous calibrated
     * values in place.
     */
    private void calibrateRssi(KSReaderNetworkData readerData, KSBLEDallanexDevice deviceData) {
        KSLogger.i(null, logTag, "Reset RSSI according to device settings");
        try {
            final KSBLEServiceDataModel dataModel = KSBLEServiceDataModel.getInstance();
            final int kitkatCalibrationFactor = -8;
            final int txPower = deviceData.getTxPower();
            final int deviceCalibration = dataModel.getDeviceCalibration();

            int readerSensitivity = txPower + deviceCalibration;
            KSLogger.i(null, logTag, "Scan Record Tx Power : " + txPower + " + And API Device Calibration : " + deviceCalibration + " - Reader Sensitivity - " + readerSensitivity);

            int deviceSensitivity = KSUserPreferenceUtil.getUnlockDoorDistance();
            KSLogger.i(null, logTag, "Device Sensitivity of AppSettings - " + deviceSensitivity);
            // Garage and loop readers ignore the user's unlock distance setting.
            if (isGarageLoopReader(readerData)) {
                KSLogger.i(null, logTag, "Set Device Sensitivity to 0 for GarageReaderLoopType");
                deviceSensitivity = 0;
            }

            // Phone hook off takes precedence, so at most one of the -5 and -3 factors is applied.
            if (dataModel.isPhoneHookOff()) {
                KSLogger.i(null, logTag, "Added Phone Hook Calibration Factor - -5 Into Device Sensitivity - " + deviceSensitivity);
                deviceSensitivity -= 5;
            } else if (dataModel.isIsPhoneInPocket() && !readerData.getNCBLEIntentRequired() && deviceCalibration >= -3) {
                KSLogger.i(null, logTag, "Added Pocket Calibration Factor - -3 Into Device Sensitivity - " + deviceSensitivity);
                deviceSensitivity -= 3;
            }

            // Below Lollipop the sensitivity is raised to at least -8; for example, -10 becomes
            // -8.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && deviceSensitivity < kitkatCalibrationFactor) {
                KSLogger.i(null, logTag, "Set Device Sensitivity to - " + kitkatCalibrationFactor + " As Device SDK Version is less than LOLLIPOP and Device Sensitivity is less than ANDROID KITKAT CALIBRATION MAX FACTOR - " + deviceSensitivity);
                deviceSensitivity = kitkatCalibrationFactor;
            }

            readerSensitivity += deviceSensitivity;
            KSLogger.i(null, logTag, "Final Base Sensitivity - readerSensitivity + deviceSensitivity : " + readerSensitivity);
            KSLogger.i(null, logTag, "Before Calibration : Presence RSSI - " + readerData.getPresenceRssi() + " Fast Scan RSSI - " + readerData.getFastScanRssi() + " Action RSSI - " + readerData.getActionRssi());
            readerData.setCalibratedPresenceRSSI(readerData.getPresenceRssi() + readerSensitivity);
            readerData.setCalibratedFastScanRSSI(readerData.getFastScanRssi() + readerSensitivity);
            int rssiBoostFactor = getRssiBoostFactor(readerData.getReaderType(), deviceData.isRexFlag());
            readerData.setCalibratedActionRSSI(readerData.getActionRssi() + readerSensitivity + rssiBoostFactor);
            KSLogger.i(null, logTag, "After Calibration : Presence RSSI - " + readerData.getCalibratedPresenceRSSI() + " Fast Scan RSSI - " + readerData.getCalibratedFastScanRSSI() + " Action RSSI - " + readerData.getCalibratedActionRSSI());
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }
    }

    /**
     * Adds 4 per step of bits 9-10 of the reader type, but only when the REX flag is set and bit
     * 29 is clear. Bits 9-10 equal to 0 give 0, 512 gives 4, 1024 gives (1024-512)/512+1 = 2 and
     * so 8, and 1536 gives 3 and so 12.
     */
    private int getRssiBoostFactor(int readerType, boolean REXFlag) {
        int rssiBoostFactor = 0;
        boolean isReaderWithNoRSSIBoost = (readerType & (1 << 29)) == (1 << 29);
        boolean mbbEnabledFlag = REXFlag;
        if (mbbEnabledFlag && !isReaderWithNoRSSIBoost) {
            int multiple = 0;
            // After masking, only 0, 512, 1024 or 1536 can remain.
            readerType = readerType & (0x3 << 9);
            switch (readerType) {
                case 0:
                    break;

                case 1 << 9:
                    multiple = 1;
                    break;

                default:
                    try {
                        multiple = ((readerType - (1 << 9)) / (1 << 9)) + 1;
                    } catch (Exception ex) {
                        multiple = 0;
                    }
                    break;
            }
            rssiBoostFactor = 4 * multiple;
        } else {
            rssiBoostFactor = 0;
        }
        return rssiBoostFactor;
    }

    private boolean isGarageLoopReader(KSReaderNetworkData readerData) {
        return KSBLEServiceHelper.isGarageReader(readerData) || KSBLEServiceHelper.isLoopTypeReader(readerData);
    }

    /**
     * Only elevator readers are changed: their flag becomes false and their counter 0.
     */
    private void resetElevatorFlags() {
        List<KSReaderNetworkData> readers = KSBLEServiceDataModel.getInstance().getBLEReaderList();
        if (readers != null && readers.size() > 0) {
            for (KSReaderNetworkData reader : readers) {
                if (reader.isElevatorReader()) {
                    KSLogger.i(null, logTag, "Reset Elevator Flags for Reader - " + reader.getReaderId());
                    reader.setElevatorReaderFlag(false);
                    reader.setElevatorCounter(0);
                }
            }
        }
    }

    /**
     * Status 1 needs a reader that is neither elevator nor automatic, with no intent given, and
     * either the DPS flag or an LEQ reader outside sure shot. Everything else gets 2. A reader
     * whose intent flag is set, as KSBLEDallanexTappedBuilder and handlePendingTap do, gets 2.
     */
    private int resolveProcessingMode(KSBLEDallanexDevice deviceData, KSReaderNetworkData readerData, int rssiState) {
        return !readerData.isElevatorReader() && !readerData.isAutomaticReader() && !readerData.isIntentGiven()
            && ((deviceData.isDpsFlag() || (readerData.isLEQReader() && rssiState != 4)))
            ? 1
            : 2;
    }

    /**
     * Example with calibrated action -60, fast scan -70 and presence -80: RSSI -48 gives 4 (at or
     * above -50), -55 gives 3, -65 gives 2, -75 gives 1 and -85 gives 0.
     */
    private int classifyRssiState(int rssi, KSReaderNetworkData readerData) {
        int readerState = 0;
        if (rssi >= readerData.getCalibratedActionRSSI() + 10) {
            readerState = 4;
            KSLogger.i(null, logTag, "Reader RSSI STATE : SURE_SHOT");
        } else if (rssi >= readerData.getCalibratedActionRSSI()) {
            readerState = 3;
            KSLogger.i(null, logTag, "Reader RSSI STATE : ACTION");
        } else if (rssi >= readerData.getCalibratedFastScanRSSI()) {
            readerState = 2;
            KSLogger.i(null, logTag, "Reader RSSI STATE : FAST_SCAN");
        } else if (rssi >= readerData.getCalibratedPresenceRSSI() && rssi <= readerData.getCalibratedFastScanRSSI()) {
            readerState = 1;
            KSLogger.i(null, logTag, "Reader RSSI STATE : PRESENCE");
        }
        return readerState;
    }
}
