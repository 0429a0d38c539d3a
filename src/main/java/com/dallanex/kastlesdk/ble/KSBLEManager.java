package com.dallanex.kastlesdk.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;

import com.dallanex.kastlesdk.KSInitBLECallback;
import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.allegion.model.KSBLEAllegionDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.process.KSHeartBeatPresenter;
import com.dallanex.kastlesdk.ble.receiver.KSBluetoothReceiver;
import com.dallanex.kastlesdk.ble.receiver.KSLocationReceiver;
import com.dallanex.kastlesdk.ble.util.KSBLEElevatorUtil;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.ble.util.KSPermissionUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.permission.KSPermission;
import com.dallanex.kastlesdk.permission.KSPermissionsStatusCallback;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;
import com.dallanex.kastlesdk.DallanexConstants.KSBLEReaderErrorCode;

import java.lang.ref.WeakReference;
import java.util.List;

/* KSBLEManager is main class to manage the BLE Process. This class prepares the BLE callback & process.
 * */

public class KSBLEManager {

    private final static String logTag = KSBLEManager.class.getName();

    // Reader callback
    private WeakReference<KSBLECallback> readerCallback;

    // KSBluetoothReceiver
    private KSBluetoothReceiver bluetoothReceiver;

    // KSLocationReceiver
    private KSLocationReceiver locationReceiver;

    private static KSBLEManager instance;


    /**
     * Constructor KSBLEManager.
     */
    private KSBLEManager() {
        super();
    }

    /**
     * Method to return an instance of KSBLEManager
     *
     * @return instance
     */
    public static KSBLEManager getInstance() {
        // The second null check inside the lock keeps two threads that both pass the first check
        // from creating two managers.
        if (instance == null) {
            synchronized (KSBLEManager.class) {
                if (instance == null) {
                    instance = new KSBLEManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stop the BLE Service
     */
    public synchronized void stopBLEService() {
        // Without an application context this is a silent no-op.
        Context c = DallanexManager.getInstance().getAppContext();
        if (c != null) {
            c.stopService(new Intent(c, KSBLEService.class));
        }
    }


    /**
     * Registers BLE communicating Receiver.
     */
    public void registerReceivers() {
        Context c = DallanexManager.getInstance().getAppContext();
        if (c != null) {
            // Without BLE permissions nothing is registered. updateOnRequestPermissionsResult
            // calls this again once the grant arrives.
            if (KSPermissionUtil.areBLEPermissionsGranted(c)) {
                // The fields keep only the latest receivers, so a receiver that is already
                // registered is kept rather than registered again.
                if (bluetoothReceiver == null) {
                    bluetoothReceiver = new KSBluetoothReceiver();
                    c.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                }
                // Below Android 12 provider changes are always watched, because location gates the
                // service there. From 12 on, they are watched only when the Allegion two-lock
                // option applies.
                if (locationReceiver == null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        locationReceiver = new KSLocationReceiver();
                        c.registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
                    } else {
                        if (isAllegionTwoLocksSupported()) {
                            locationReceiver = new KSLocationReceiver();
                            c.registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregister BLE communicating Receivers.
     */
    public void unregisterReceiver() {
        Context c = DallanexManager.getInstance().getAppContext();
        if (c != null) {
            if (bluetoothReceiver != null) {
                // The fields are cleared after unregistering, so a repeat call skips them instead
                // of unregistering the same receiver twice, which throws IllegalArgumentException.
                c.unregisterReceiver(bluetoothReceiver);
                bluetoothReceiver = null;
            }
            if (locationReceiver != null) {
                c.unregisterReceiver(locationReceiver);
                locationReceiver = null;
            }
        }
    }

    /**
     * RequestBLEPermissions with given context.
     *
     * @param activity to get activity context
     */
    private void requestBLEPermissions(final Activity activity) {
        KSLogger.i(null, logTag, "Request Permission for App which are required for BLE Solution");
        KSPermissionUtil.requestPermissions(activity, 1001);
    }

    /**
     * Bluetooth state update.
     *
     * @param bluetoothEnabled to control bluetooth condition
     */
    public void updateBluetoothState(boolean bluetoothEnabled) {
        // Residential enterprises use mode 2 and others mode 3, which also requires working hours.
        // forceStart=true enables the Android 10/11 background-location skip.
        if (bluetoothEnabled) {
            // Bluetooth is on, start the service with force start - true (2nd Param)
            if (KSAppPreference.isEnterpriseTypeResidential()) {
                startBLEService(2, true);
            } else {
                startBLEService(3, true);
            }

        } else {
            // notify the bluetooth / location state to the callback.
            checkBluetoothAndLocationState();
            // Bluetooth is off, turn off the ble service
            stopBLEService();
        }
    }

    /**
     * Checks bluetooth and location state
     *
     * @return true if bluetooth or location is turned off
     */
    private boolean checkBluetoothAndLocationState() {
        // A null context returns false, the same result as both radios being on. startBLEService
        // has already returned on a null context before it reaches this call.
        Context c = DallanexManager.getInstance().getAppContext();
        if (c != null) {
            boolean isBluetoothEnabled = KSBLEUtil.isBluetoothEnabled(c);
            boolean isLocationEnabled = false;

            // From Android 12 location is treated as always on, so error codes 2 and 3 cannot
            // occur there and only Bluetooth decides the result.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                isLocationEnabled = KSBLEUtil.isLocationEnabled(c);
            } else {
                isLocationEnabled = true;
            }

            // application current screen state
            if (isHomeScreenInFront()) {
                KSBLEReaderErrorModel errorModel = new KSBLEReaderErrorModel();
                if (!isBluetoothEnabled && !isLocationEnabled) {
                    // bluetooth and location both are off.
                    errorModel.setErrorCode(KSBLEReaderErrorCode.DEVICE_BLUETOOTH_LOCATION_OFF);
                    errorModel.setErrorMessage(DallanexManager.getInstance().getAppContext().getString(R.string.notification_action_switch_on_bluetooth_and_location));
                } else if (!isBluetoothEnabled) {
                    // bluetooth is off.
                    errorModel.setErrorCode(KSBLEReaderErrorCode.DEVICE_BLUETOOTH_OFF);
                    errorModel.setErrorMessage(DallanexManager.getInstance().getAppContext().getString(R.string.notification_action_switch_on_bluetooth));
                } else if (!isLocationEnabled) {
                    // location is off.
                    errorModel.setErrorCode(KSBLEReaderErrorCode.DEVICE_LOCATION_OFF);
                    errorModel.setErrorMessage(DallanexManager.getInstance().getAppContext().getString(R.string.notification_action_switch_on_location));
                } else {
                    // Bluetooth and location both are on
                    errorModel.setErrorCode(KSBLEReaderErrorCode.NONE);
                    errorModel.setErrorMessage(DallanexManager.getInstance().getAppContext().getString(R.string.notification_error_door_not_in_range));
                }
                notifyState(errorModel);
            }

            if (isBluetoothEnabled && isLocationEnabled) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Location provider state update.
     *
     * @param isLocationProviderLive true then check bluetooth and location state
     */
    public void updateLocationProviderState(boolean isLocationProviderLive) {
        if (isLocationProviderLive) {
            // Location is on, start the service with force start - true (2nd Param).
            if (KSBLEServiceDataModel.getInstance().isBLEServiceRunning()) {
                // With the two-lock option, a running service refreshes its scan as soon as
                // location returns. The start below still runs its full checks, and it returns
                // early if the service cannot start.
                if (isAllegionTwoLocksSupported()) {
                    KSBLEServiceEngine.getInstance().refreshScanning();
                }
            }

            if (KSAppPreference.isEnterpriseTypeResidential()) {
                startBLEService(2, true);
            } else {
                startBLEService(3, true);
            }
        } else {
            // Without the two-lock option, losing location stops the service. With it, the service
            // keeps running and only the location-needed notice is sent. Below Android 12 the
            // first branch is always taken.
            if (!isAllegionTwoLocksSupported()) {
                // notify the bluetooth / location state to the callback.
                checkBluetoothAndLocationState();
                // Location is off, turn off the ble service
                stopBLEService();
            } else {
                notifyLocationNeededForAllegion();
            }
        }
    }

    /**
     * Updates on Request Permissions Result.
     */
    public void updateOnRequestPermissionsResult() {
        // Receivers are registered and the service is started only when all BLE permissions are
        // granted. A partial grant changes nothing.
        boolean isAllPermissionBLEGranted = KSPermissionUtil.areBLEPermissionsGranted(DallanexManager.getInstance().getAppContext());
        KSLogger.i(null, logTag, "Permission Status of BLE Solution - Granted : " + isAllPermissionBLEGranted);
        if (isAllPermissionBLEGranted) {
            // Register Receiver
            registerReceivers();
            // invoke BLE Service
            startBLEService(1);
        }
    }

    /**
     * Updates on Request Permissions Result with status callback
     *
     * @param statusCallback Callback to notify the status of the permissions
     */
    public void updateOnRequestPermissionsResult(KSPermissionsStatusCallback statusCallback) {
        // The status callback is told first, receiving a null list on success. The plain overload
        // then runs whether or not a callback was given.
        List<KSPermission> notGrantedPermissions = KSPermissionUtil.getNotGrantedPermissions(DallanexManager.getInstance().getAppContext());
        if (statusCallback != null) {
            if (notGrantedPermissions.size() > 0) {
                statusCallback.onPermissionStatusUpdate(false, notGrantedPermissions);
            } else {
                statusCallback.onPermissionStatusUpdate(true, null);
            }
        }
        updateOnRequestPermissionsResult();
    }

    /**
     * On App Screen On/Off.
     * Start the service or stop service depending on the access mode and screen state.
     *
     * @param isScreenOn false then stop the ble service in foreground access mode.
     */
    public synchronized void onAppScreenOnOff(boolean isScreenOn) {
        // The screen flag is stored before any start, so the checks in startBLEService and
        // startServiceForMode see the new value.
        KSBLEServiceDataModel.getInstance().setIsAppScreenOn(isScreenOn);
        // Check if Foreground service execution mode - stop BLE service if app screen is off else start BLE service.
        if (KSUserPreferenceUtil.isForegroundAccessMode()) {
            // In foreground access mode the service runs only while the screen is on.
            if (isScreenOn) {
                startBLEService(1);
            } else {
                stopBLEService();
            }
        } else {
            // This branch reads the two-lock preference directly, without the Android 12 gate in
            // isAllegionTwoLocksSupported, so it applies on every version. With the preference on,
            // a running scan is refreshed and a stopped service is started.
            if (isScreenOn && !KSBLEServiceDataModel.getInstance().isBLEServiceRunning()) {
                startBLEService(1);
            } else {
                if (KSAppPreference.isAllegion2LocksSupported()) {
                    if (KSBLEServiceDataModel.getInstance().isBLEServiceRunning()) {
                        KSBLEServiceEngine.getInstance().refreshScanning();
                    } else {
                        startBLEService(1);
                    }
                }
            }
        }
    }

    /**
     * On BLE Service execution mode change.
     */
    public void onBLEServiceExecutionModeChange() {
        // The service is stopped first so the restart re-reads the current mode preferences in
        // startServiceForMode and startServiceCompat.
        stopBLEService();
        // Start BLE service with current updated execution mode.
        startBLEService(1);
    }

    /**
     * Start the BLE Service
     *
     * @param executionMode BLE Service Execution Mode
     */
    public void startBLEService(int executionMode) {
        startBLEService(executionMode, false);
    }

    /**
     * Start the BLE Service
     * If forceStart is true, the service is not started on Android 10 and 11 while the app is in background
     * and the background location permission is not granted.
     *
     * @param executionMode BLE Service Execution Mode
     * @param forceStart    check the background location permission if the value is true
     */
    public void startBLEService(int executionMode, boolean forceStart) {
        KSLogger.d(null, logTag, "startBLEService: mode: " + executionMode);
        Context appContext = DallanexManager.getInstance().getAppContext();
        // Checks run in this order: context, registration, BLE permissions, radio state. A
        // registration failure reports code 9 and a permission failure reports code 10.
        if (appContext == null) {
            KSLogger.i(null, logTag, "BLE Service can not be start as context is null");
            return;
        }
        if (!KSBLEUtil.isUserRegistered()) {
            KSLogger.i(null, logTag, "User not authorized or token invalidApp can not start BLE Service");
            notifyUserNotAuthorized();
            return;
        }

        if (!KSPermissionUtil.areBLEPermissionsGranted(DallanexManager.getInstance().getAppContext())) {
            KSLogger.i(null, logTag, "BLE specific permission are not granted currently. App can not start BLE Service");
            notifyPermissionNotGranted();
            return;
        }

        // Besides the result, this call pushes the current radio state to a live callback, with
        // code 0 when both radios are on.
        if (checkBluetoothAndLocationState()) {
            KSLogger.i(null, logTag, "Either Bluetooth or Location / Bluetooth and Location are currently toggled off.App can not start BLE Service");
        } else {
            if (forceStart) {
                int sdkVersion = Build.VERSION.SDK_INT;
                // On Android 10 and 11 a forced start is skipped when background location is not
                // granted and the stored screen flag is off. Non-forced starts, such as mode 1
                // from screen or callback events, never take this branch.
                if (sdkVersion >= Build.VERSION_CODES.Q && sdkVersion < Build.VERSION_CODES.S
                        && !KSPermissionUtil.isBackgroundLocationPermissionGranted(appContext)
                        && !KSBLEServiceDataModel.getInstance().isIsAppScreenOn()) {
                    KSLogger.i(null, logTag, "Skip Start BLE Service as ACCESS_LOCATION_BACKGROUND permission is not granted and app is in background.");
                    return;
                }
            }

            // The location notice goes out before the start attempt, so the callback hears it even
            // when startServiceForMode declines to start.
            notifyLocationNeededForAllegion();
            startServiceForMode(executionMode);
        }
    }

    /**
     * Start service for mode.
     *
     * @param executionMode mode type to start a service.
     */
    private synchronized void startServiceForMode(int executionMode) {
        KSLogger.d(null, logTag, "execute: mode: " + executionMode);
        // Only modes 2 and 3 honour the force-stop flag and the foreground-mode screen rule, and
        // only mode 3 honours working hours. Mode 1, and any other value, bypasses all three
        // checks.
        if (executionMode == 2 || executionMode == 3) {
            if (KSAppPreference.isBLEServiceForceStoped()) {
                KSLogger.i(null, logTag, "Not Starting BLE Service as Service is force stopped and can be start in APP_LAUNCH_MODE");
                return;
            }
            if (KSUserPreferenceUtil.isForegroundAccessMode() && !KSBLEServiceDataModel.getInstance().isIsAppScreenOn()) {
                KSLogger.i(null, logTag, "Not Starting BLE Service as BLE Service Mode is Foreground and app screen is off");
                return;
            }
            if (executionMode == 3 && !KSUserPreferenceUtil.isCurrentTimeIsWorkingHours()) {
                KSLogger.i(null, logTag, "Not Starting BLE Service due to current time which is not in working hours");
                return;
            }
        }
        Context c = DallanexManager.getInstance().getAppContext();
        if (c != null) {
            KSLogger.i(null, logTag, "Request to start BLE Service");
            startServiceCompat(c);
            // The force-stop flag is cleared only after a start request was made, so later mode 2
            // and 3 starts are allowed again.
            KSAppPreference.saveBLEServiceForceStopFlag(false);
        } else {
            KSLogger.i(null, logTag, "BLE Service can not be start as context is null");
        }
    }

    /**
     * Start service compat.
     * Hands free or low power mode on Android 8 and above starts a foreground service,
     * otherwise a simple service is started.
     *
     * @param c the application context
     */
    private synchronized void startServiceCompat(Context c) {
        Intent i = new Intent(c, KSBLEService.class);
        // startForegroundService exists only from Android 8, and the started service must then
        // call startForeground within the system time limit. Other access modes always use a plain
        // start.
        if (KSUserPreferenceUtil.isHandsFreeAccessMode() || KSUserPreferenceUtil.isLowPowerAccessMode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                c.startForegroundService(i);
            } else {
                c.startService(i);
            }
        } else {
            c.startService(i);
        }
    }


    /**
     * Method to register activities with KSBLEManager.
     *
     * @param activityCallback the BLE callback.
     */
    public synchronized void registerReaderCallback(KSBLECallback activityCallback) {
        // Only a weak reference is held, so the caller must keep its own strong reference. Once
        // the callback is collected, isHomeScreenInFront returns false and all notifications stop.
        readerCallback = new WeakReference<KSBLECallback>(activityCallback);

        KSHeartBeatPresenter ksHeartBeatPresenter = new KSHeartBeatPresenter();
        ksHeartBeatPresenter.sendHeartBeat(activityCallback);

        // Refresh the scanning after register for reader callback
        if (KSBLEServiceDataModel.getInstance().isBLEServiceRunning()) {
            notifyLocationNeededForAllegion();
            KSBLEServiceEngine.getInstance().refreshScanning();
        } else {
            startBLEService(1);
        }
    }

    /**
     * Unregister activities with KSBLEManager
     */
    public synchronized void unregisterReaderCallback() {
        readerCallback = null;
    }

    /**
     * Returns whether to is home screen in front
     * this method will return true when callback is registered and still alive.
     *
     * @return if Reader callback is registered
     */
    public synchronized boolean isHomeScreenInFront() {
        // Returns false both after unregisterReaderCallback and after the registered callback was
        // garbage collected.
        return readerCallback != null && readerCallback.get() != null;
    }

    /**
     * Notify state.
     *
     * @param error an error model.
     */
    public synchronized void notifyState(KSBLEReaderErrorModel error) {
        // The referent is read once into a local, because it can be collected between the liveness
        // check and the call.
        if (isHomeScreenInFront() && readerCallback != null) {
            KSBLECallback callback = readerCallback.get();
            if (callback != null) {
                callback.notifyState(error);
            }
        }
    }

    /**
     * Update the current state of reader.
     *
     * @param bleDevice the ks ble device
     */
    synchronized void notifyReaderDoorState(KSBLEDevice bleDevice, boolean isDoorOpened) {
        if (isHomeScreenInFront()) {
            // Notify Reader model back to callback
            KSBLEReaderModel bleReader = new KSBLEReaderModel();
            // A null device reports code 7, door not in range. A device without server reader data
            // produces no callback at all.
            if (bleDevice != null) {
                KSReaderNetworkData readerNetworkResp = bleDevice.getAuthorizeReader();
                if (readerNetworkResp != null) {
                    bleReader.setReaderId(bleDevice.getReaderId());
                    bleReader.setReaderRSSI(bleDevice.getRssi());
                    bleReader.setIsDoorOpened(isDoorOpened);
                    bleReader.setReaderZone(readerNetworkResp.getReaderZone());
                    bleReader.setDescription(readerNetworkResp.getDescription());
                    bleReader.setNCBLEIntentRequired(readerNetworkResp.getNCBLEIntentRequired());
                    bleReader.setDoorOpenTime(readerNetworkResp.getDoorOpenTime());
                    bleReader.setIdentifier(bleDevice.getHardwareAddress());

                    // Allegion readers always get mode of operation 3 and its label, while other
                    // readers take the mode from the server data.
                    if (bleDevice.getDeviceType().equals("ALLEGION")) {
                        // Build default values for allegion reader.
                        bleReader.setReaderModeOfOperation(3);
                        bleReader.setReaderModeOfOperationString(KSBLEUtil.getDoorModeLabel(DallanexManager.getInstance().getAppContext(), 3));

                        bleReader.setReaderType(readerNetworkResp.getReaderLocation());
                        bleReader.setReaderTypeString(readerNetworkResp.getReaderLocationString());
                    } else {
                        // Set received door mode of operation for UI.
                        bleReader.setReaderModeOfOperation(readerNetworkResp.getReaderModeOfOperation());
                        bleReader.setReaderModeOfOperationString(readerNetworkResp.getModeOfOperationString());

                        bleReader.setReaderType(readerNetworkResp.getReaderLocation());
                        bleReader.setReaderTypeString(readerNetworkResp.getReaderLocationString());
                    }

                    // Tapping is turned off only when getModeOfOperation returns 9. This is a
                    // different getter from getReaderModeOfOperation, which is used above.
                    if (readerNetworkResp.getModeOfOperation() == 9) {
                        bleReader.setIsReaderTappingEnabled(false);
                    } else {
                        bleReader.setIsReaderTappingEnabled(true);
                    }

                    // The elevator flag needs both reader and building support. The floor list and
                    // destination are set only when building data is also present.
                    if (readerNetworkResp.isSmartElevatorReader() && readerNetworkResp.isTouchlessElevatorSupportedForBuilding()) {
                        bleReader.setIsSmartElevatorReader(readerNetworkResp.isSmartElevatorReader());

                        if (readerNetworkResp.getElevatorBuilding() != null) {
                            // This is a Smart Elevator reader, so set values needed for the touchless elevator.
                            bleReader.setElevatorFloorList(readerNetworkResp.getElevatorBuilding().getElevatorFloorList());
                            bleReader.setCurrentDestinationFloor(KSBLEElevatorUtil.resolveDestinationFloor(readerNetworkResp));
                        }
                    }

                    bleReader.setDeviceType(bleDevice.getDeviceType());

                    // Notify door unlocked only once per reader, then the process update.
                    if (readerCallback != null) {
                        KSBLECallback callback = readerCallback.get();
                        if (callback != null) {
                            // The unlock callback fires only once per reader, because the flag
                            // lives on that reader's server data object and stays set while that
                            // object is reused. onReaderProcessUpdate, by contrast, fires on every
                            // call.
                            if (bleReader.isDoorOpened() && !readerNetworkResp.isDoorOpenedStatusNotified()) {
                                readerNetworkResp.setDoorOpenedStatusNotified(true);
                                callback.onReaderUnlocked(bleReader);
                            }
                            callback.onReaderProcessUpdate(bleReader);
                        }
                    }
                }
            } else {
                // Notify door not in range when no device is found
                if (readerCallback != null) {
                    KSBLECallback callback = readerCallback.get();
                    if (callback != null) {
                        KSBLEReaderErrorModel errorModel = new KSBLEReaderErrorModel();
                        errorModel.setErrorCode(KSBLEReaderErrorCode.BLE_READER_NOT_IN_RANGE_ERROR);
                        errorModel.setErrorMessage(DallanexManager.getInstance().getAppContext().getString(R.string.notification_error_door_not_in_range));
                        callback.notifyState(errorModel);
                    }
                }
            }
        }
    }

    /**
     * Update Reader Access State.
     *
     * @param allegionDevice allegion Device
     * @param state          state of the reader access.
     */
    public synchronized void onReaderAccessStateUpdate(KSBLEDevice allegionDevice, int state) {
        if (isHomeScreenInFront() && readerCallback != null) {
            // Only KSBLEAllegionDevice instances are reported, and any other device type is
            // ignored.
            if (allegionDevice instanceof KSBLEAllegionDevice) {
                KSBLEReaderModel bleReader = new KSBLEReaderModel();
                KSReaderNetworkData readerNetworkResp = allegionDevice.getAuthorizeReader();
                // Without server data, the reader id, RSSI and descriptive fields stay unset.
                if (readerNetworkResp != null) {
                    bleReader.setReaderId(allegionDevice.getReaderId());
                    bleReader.setReaderRSSI(allegionDevice.getRssi());
                    bleReader.setReaderZone(readerNetworkResp.getReaderZone());
                    bleReader.setDescription(readerNetworkResp.getDescription());
                    bleReader.setNCBLEIntentRequired(readerNetworkResp.getNCBLEIntentRequired());
                    bleReader.setDoorOpenTime(readerNetworkResp.getDoorOpenTime());
                    bleReader.setIdentifier(allegionDevice.getHardwareAddress());
                }

                if (allegionDevice.getDeviceType().equals("ALLEGION")) {
                    // Build default values for allegion reader.
                    bleReader.setReaderModeOfOperation(3);
                    bleReader.setReaderModeOfOperationString(KSBLEUtil.getDoorModeLabel(DallanexManager.getInstance().getAppContext(), 3));

                    if (readerNetworkResp != null) {
                        bleReader.setReaderType(readerNetworkResp.getReaderLocation());
                        bleReader.setReaderTypeString(readerNetworkResp.getReaderLocationString());
                    }
                }

                if (readerCallback != null) {
                    KSBLECallback callback = readerCallback.get();
                    if (callback != null) {
                        callback.onReaderAccessStateUpdate(bleReader, state);
                    }
                }
            }
        }
    }

    /**
     * Initialize the BLE Solution.
     *
     * @param initCallback Init BLE callback
     */
    public synchronized void initialize(KSInitBLECallback initCallback) {
        KSLogger.d(null, logTag, "initialize");

        // Registration is checked before anything else. A failure reports state 1 and starts
        // nothing.
        if (!KSBLEUtil.isUserRegistered()) {
            notifyInitFailure(initCallback, 1, R.string.error_message_init_ble_user_unauthorized);
            KSLogger.i(null, logTag, "User not registered or Authorized. Init BLE Failed");
            return;
        }

        // The startup sync is skipped while a registration is still in progress.
        if (!KSBLEUtil.isRegistrationInProgress()) {
            KSBLEUtil.performStartupSync();
        }

        final boolean processPermissions;

        // Below Android 6 permissions are granted at install time, so the checks are skipped and
        // the start is attempted directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if required permissions are granted, if not notify init failure
            List<KSPermission> nonGrantedPermissions = KSPermissionUtil.getNotGrantedPermissions(DallanexManager.getInstance().getAppContext());
            // A missing permission reports init failure with state 2 and the list. Success is
            // reported only when nothing is missing. Either way the service still starts below if
            // the BLE-specific subset is granted, so a failed init can still run the service.
            if (nonGrantedPermissions != null && nonGrantedPermissions.size() > 0) {
                notifyInitFailureWithPermissions(initCallback, 2,
                        R.string.error_message_app_settings_permission, nonGrantedPermissions);
                processPermissions = false;
            } else {
                processPermissions = true;
            }

            if (processPermissions && initCallback != null) {
                initCallback.onInitSuccess();
            }

            if (!KSPermissionUtil.areBLEPermissionsGranted(DallanexManager.getInstance().getAppContext())) {
                KSLogger.i(null, logTag, "BLE Specific Permission not granted.");
                return;
            }
        }
        startBLEService(1);
    }


    /**
     * Initialize the BLE Solution
     *
     * @param activity - Initialization Activity used to request the permissions
     */
    @Deprecated
    public synchronized void initialize(Activity activity) {
        KSLogger.d(null, logTag, "initialize");

        if (!KSBLEUtil.isUserRegistered()) {
            KSLogger.i(null, logTag, "User not registered or Authorized. Init BLE Failed");
            return;
        }

        if (!KSBLEUtil.isRegistrationInProgress()) {
            KSBLEUtil.performStartupSync();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This asks for every permission but continues only on the BLE subset. The request
            // completes asynchronously, and updateOnRequestPermissionsResult then starts the
            // service.
            if (!KSPermissionUtil.areAllPermissionsGranted(DallanexManager.getInstance().getAppContext())) {
                requestBLEPermissions(activity);
            }
            if (!KSPermissionUtil.areBLEPermissionsGranted(DallanexManager.getInstance().getAppContext())) {
                return;
            }
        }
        startBLEService(1);
    }


    /**
     * Notifies the callback that the BLE permissions are not granted.
     */
    private void notifyPermissionNotGranted() {
        KSBLEReaderErrorModel errorModel = new KSBLEReaderErrorModel();
        Context c = DallanexManager.getInstance().getAppContext();
        if (c != null) {
            // Android 12 and later get their own message, and the error code is 10 either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                errorModel.setErrorMessage(c.getString(R.string.notification_action_ble_permission_not_granted_above_r));
            } else {
                errorModel.setErrorMessage(c.getString(R.string.notification_action_ble_permission_not_granted));
            }
            errorModel.setErrorCode(KSBLEReaderErrorCode.BLE_PERMISSION_ERROR);
            notifyState(errorModel);
        }
    }

    /**
     * Notifies the callback that the user is not authorized.
     */
    private void notifyUserNotAuthorized() {
        KSBLEReaderErrorModel errorModel = new KSBLEReaderErrorModel();
        Context c = DallanexManager.getInstance().getAppContext();
        if (c != null) {
            errorModel.setErrorMessage(c.getString(R.string.notification_action_user_not_authorized));
            errorModel.setErrorCode(KSBLEReaderErrorCode.UNAUTHORIZED_USER_ERROR);
            notifyState(errorModel);
        }
    }

    /**
     * Notify init failure (without permission list).
     *
     * @param callback          - init callback
     * @param initBLEErrorState -  error state for init failure
     * @param resourceId        - error message id
     */
    private void notifyInitFailure(KSInitBLECallback callback, int initBLEErrorState, int resourceId) {
        Context context = DallanexManager.getInstance().getAppContext();
        // Nothing is reported when either the callback or the context is null.
        if (callback != null && context != null) {
            callback.onInitFailure(initBLEErrorState, context.getString(resourceId));
        }
    }

    /**
     * Notify init failure (with permission list).
     *
     * @param callback             - init callback
     * @param initBLEErrorState      error state for init failure
     * @param resourceId             error message id
     * @param nonGrantedPermissions  non granted permissions list
     */
    private void notifyInitFailureWithPermissions(KSInitBLECallback callback, int initBLEErrorState, int resourceId, List<KSPermission> nonGrantedPermissions) {
        Context context = DallanexManager.getInstance().getAppContext();
        if (callback != null && context != null) {
            callback.onInitFailure(initBLEErrorState, context.getString(resourceId), nonGrantedPermissions);
        }
    }

    /**
     * Clear ks ble service properties
     */
    void clearServiceProperties() {
        KSBLEServiceDataModel.getInstance().clearBLEServiceProperties();
    }

    /**
     * Select touch less elevator destination floor
     *
     * @param selectedElevatorFloor the selected elevator floor
     */
    public synchronized void selectTouchlessElevatorDestinationFloor(KSElevatorFloor selectedElevatorFloor) {
        KSBLEElevatorUtil.saveUserSelectedFloor(selectedElevatorFloor);
    }

    /**
     * Returns the current BLE execution mode.
     *
     * @return int - the current BLE Execution mode
     */
    int getServiceMode() {
        // Mode 3 applies only while the screen is on with the two-lock preference set. Every other
        // case gives mode 1.
        int executionMode = 1;
        if (KSBLEServiceDataModel.getInstance().isIsAppScreenOn() && KSAppPreference.isAllegion2LocksSupported()) {
            executionMode = 3;
        }
        return executionMode;
    }

    /**
     * Notify Location needed for Allegion
     */
    private void notifyLocationNeededForAllegion() {
        final Context c = DallanexManager.getInstance().getAppContext();
        if (c != null) {
            // The notice is sent only when location is off and the two-lock option applies, which
            // requires Android 12 or later.
            if (!KSBLEUtil.isLocationEnabled(c)) {
                if (isAllegionTwoLocksSupported()) {
                    final KSBLEReaderErrorModel errorModel = new KSBLEReaderErrorModel();
                    errorModel.setErrorCode(KSBLEReaderErrorCode.BLE_ALLEGION_SCANNING_LOCATION_SERVICE_ACCESS_ERROR);
                    errorModel.setErrorMessage(DallanexManager.getInstance().getAppContext().getString(R.string.notification_action_switch_on_location_for_allegion_scan));

                    // notifyState is synchronized on this manager, so this thread waits until any
                    // caller holding the manager's lock has returned. The callback therefore runs
                    // on a background thread, not the caller's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            notifyState(errorModel);
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Is allegion 2 locks support.
     *
     * @return the boolean
     */
    private boolean isAllegionTwoLocksSupported() {
        // Returns false below Android 12, whatever the preference says.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && KSAppPreference.isAllegion2LocksSupported());
    }

    /**
     * Connect to reader
     *
     * @param reader - BLE Data model object
     */
    public synchronized void connectToDevice(KSBLEReaderModel reader) {
        // Connection requests are dropped while no live callback is registered.
        if (isHomeScreenInFront()) {
            KSLogger.i(null, logTag, "New Connection Requested by App...");
            KSBLEServiceEngine.getInstance().connectToReader(reader);
        }
    }
}
