/*
 * Runs one touring session with an Allegion reader over Bluetooth LE through a single shared
 * manager. startTouring fills the shared touring data model, stores the caller's callback and
 * posts the GATT connect onto a dedicated handler thread, with a timer that forces a disconnect if
 * the session stalls. Errors are only recorded by onError, which also starts the disconnect;
 * onDeviceDisconnected then reports either the recorded error or success to the callback and calls
 * release. Connection errors with code 1 are retried on the background thread until the model's
 * lock count passes the retry limit.
 */
package com.dallanex.kastlesdk.allegion.touring;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.allegion.model.KSBLEAllegionDevice;
import com.dallanex.kastlesdk.ble.KSAllegionReaderConfigureCallback;
import com.dallanex.kastlesdk.ble.KSBLEServiceEngine;
import com.dallanex.kastlesdk.ble.touring.KSAllegionTouringUtil;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCredentialData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionSecurityTokenData;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.allegion.touring.constants.KSAllegionTouringConstants;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KSAllegionTouringManager {
    private static final String TAG = KSAllegionTouringManager.class.getName();

    /**
     * Together with isHandlerReady this gates post and postDelayed; both are cleared by release,
     * after which queued work is silently dropped.
     */
    private Handler handler;
    private Timer timeoutTimer;
    private TimerTask timeoutTask;
    private boolean isHandlerReady;
    private KSAllegionReaderConfigureCallback callback;
    /**
     * -1 means no error recorded; hasError, not this value, decides which callback method runs on
     * disconnect.
     */
    private int errorCode = -1;
    private String errorMessage;
    private boolean hasError;
    private static KSAllegionTouringManager instance;

    private KSAllegionTouringManager() {
        //Singleton Constructor
    }

    /**
     * Lazily creates the one shared instance, re-checking inside the class lock so two first
     * callers cannot both construct it.
     */
    public static KSAllegionTouringManager getInstance() {
        if (instance == null) {
            synchronized (KSAllegionTouringManager.class) {
                if (instance == null)
                    instance = new KSAllegionTouringManager();
            }
        }
        return instance;
    }

    /**
     * Start all the tours in a background thread
     */
    public synchronized void startTouring(KSBLEAllegionDevice allegionDevice, KSAllegionCredentialData allegionCredentialData, KSAllegionReaderConfigureCallback configureCallback) {
        // The thread must exist before post is called below, otherwise the connect runnable would
        // be discarded.
        startBackgroundThread();
        prepareTouringModel(allegionDevice, allegionCredentialData);
        // Set after the model is prepared and before connecting, so it is in place when
        // onDeviceDisconnected reports the outcome.
        this.callback = configureCallback;
        post(new Runnable() {
            @Override
            public void run() {
                connectGatt();
            }
        });
        // The timeout starts as soon as the connect is queued, so a connect that never completes
        // still ends in a disconnect.
        scheduleTimeout();
    }

    /**
     * Start a background thread for tours
     */
    private synchronized void startBackgroundThread() {
        // Reuses the running thread when a previous session was not released.
        if (isHandlerReady && handler != null) {
            return; //thread is already alive
        }
        HandlerThread backgroundThread = new HandlerThread("Background Tour Processor");
        if (backgroundThread.isAlive()) {
            return; //thread is already created and alive (should not happen)
        }
        backgroundThread.start();
        // All posted runnables, including connects and retries, run on this thread's looper in
        // order.
        handler = new Handler(backgroundThread.getLooper());
        isHandlerReady = true;
    }

    public synchronized void release() {
        if (handler != null) {
            if (handler.getLooper() != null) {
                // Quitting the looper discards pending runnables, such as a queued retry or
                // delayed reconnect.
                handler.getLooper().quit();
            }
        }

        handler = null;

        isHandlerReady = false;

        callback = null;

        errorCode = -1;

        errorMessage = null;

        hasError = false;

        // Both the task and the Timer are cancelled so no stale timeout can disconnect a later
        // session.
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }

        timeoutTask = null;

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        timeoutTimer = null;
    }

    /**
     * Despite cancelling, this ends by scheduling a fresh timeout, so calling it restarts the full
     * timeout window.
     */
    private void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        //reschedule another timeout
        scheduleTimeout();
    }

    private void scheduleTimeout() {
        timeoutTask = new TimerTask() {
            public void run() {
                //Kill this operation in 30 seconds
                disconnectGatt();
            }
        };
        // Only one timer is kept; replacing it cancels any earlier pending timeout.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer();
        timeoutTimer.schedule(timeoutTask, KSAllegionTouringConstants.TOUR_DISCONNECT_TIMER_TASK_SCHEDULE_TIME);
    }

    /**
     * Disconnect from the bluetooth device.
     */
    private void disconnectGatt() {
        // A null GATT, for example before the connect has produced one, makes this a no-op and no
        // disconnect event follows.
        BluetoothGatt gatt = KSAllegionTouringDataModel.getInstance().getGatt();
        if (gatt != null) {
            KSLogger.info(null,TAG, "disconnectGattConnection : Calling Gatt Disconnect");
            gatt.disconnect();
        }
    }

    /**
     * Connect to the bluetooth device
     */
    private void connectGatt() {
        BluetoothDevice device = KSBLEUtil.getBluetoothDevice(KSAllegionTouringDataModel.getInstance().getDevice().getHardwareAddress());
        Context appContext = DallanexManager.getInstance().getAppContext();
        if (appContext == null || device == null) {
            return; //we cannot connect
        }
        // The engine's connected flag is set before the connect is requested, and stays set even
        // though the outcome is still unknown.
        KSBLEServiceEngine.getInstance().setGattConnected(true);
        // Each fresh connect uses a new callback instance, unlike reconnectGatt, which keeps the
        // caller's callback and its state.
        device.connectGatt(appContext, false, new KSAllegionTouringGattCallback(), BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Connect to the bluetooth device
     */
    private void reconnectGatt(KSAllegionTouringGattCallback callback) {
        BluetoothDevice device = KSBLEUtil.getBluetoothDevice(KSAllegionTouringDataModel.getInstance().getDevice().getHardwareAddress());
        Context appContext = DallanexManager.getInstance().getAppContext();
        if (appContext == null || device == null) {
            return; //we cannot connect
        }
        KSBLEServiceEngine.getInstance().setGattConnected(true);
        device.connectGatt(appContext, false, callback, BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Reconnect with the given callback after a short delay and restart the timeout.
     */
    public void reconnectAfterDelay(KSAllegionTouringGattCallback callback) {
        // After 800 ms the reconnect runs and the timeout window restarts, giving the reconnected
        // session a full period.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reconnectGatt(callback);
                cancelTimeout();
            }
        }, 800L);
    }

    /**
     * Execute a runnable in the background thread
     */
    public synchronized void post(Runnable action) {
        // Returns without error when released, so callers cannot tell the action was dropped.
        if (handler == null || !isHandlerReady) {
            return; //operation cannot be completed
        }
        handler.post(action);
    }

    /**
     * Execute a runnable in the background thread
     */
    public synchronized void postDelayed(Runnable action, long delay) {
        if (handler == null || !isHandlerReady) {
            return; //operation cannot be completed
        }
        handler.postDelayed(action, delay);
    }

    /**
     * Fill the touring data model with the device and credential data.
     */
    public static void prepareTouringModel(KSBLEAllegionDevice allegionDevice, KSAllegionCredentialData allegionCredentialData) {
        KSAllegionTouringDataModel touringEntity = KSAllegionTouringDataModel.getInstance();
        // Clears the previous session before filling, so nothing from an earlier tour leaks into
        // this one.
        touringEntity.reset();
        touringEntity.setDevice(allegionDevice);
        touringEntity.setReaderNetworkData(allegionDevice.getAuthorizeReader());
        touringEntity.setSecurityToken(allegionCredentialData.getAllegionSecurityToken());
        touringEntity.setSessionId(allegionCredentialData.getTempKey());
        touringEntity.setTourName(KSAllegionTouringUtil.getVirtualCardId());
        touringEntity.setDeviceId(allegionDevice.getDeviceId());
        touringEntity.onCredentialReceived(allegionCredentialData);
        touringEntity.setLockTourDataList(allegionCredentialData.getTouringCommand());

        List<KSAllegionSecurityTokenData> securityTokenDataList = allegionCredentialData.getSecurityTokenDataList();
        // Sorts the list from the credential in place by the elements' natural ordering before
        // handing it to the model.
        Collections.sort(securityTokenDataList);
        touringEntity.setSecurityTokens(securityTokenDataList);
        touringEntity.setTouringOnlyUser(KSAllegionTouringUtil.isTouringOnlyUser());
        touringEntity.setGraceTimePeriod(KSAppPreference.getAllegionTourGraceTimePeriod().intValue());
        // Run last because the step count depends on the values set above.
        touringEntity.computeProgressSteps();
    }

    /**
     * An error occurred during this operation.
     * @param errorCode        Error code
     * @param errorMessage     Description of the error
     */
    public void onError(final int errorCode, final String errorMessage) {
        // Code 1 is treated as a retryable connection failure; every other code ends the session
        // at once.
        if (errorCode == 1) {
            // Retry Code Implementation
            final int retryCount = KSAllegionTouringDataModel.getInstance().getLockCount();
            // The check uses <= and the count only grows when the delayed retry actually runs;
            // starting from 0 with a limit of 2, counts 0, 1 and 2 each retry, giving three
            // retries.
            if (retryCount <= KSAllegionTouringConstants.TOUR_CONNECTION_RETRY_COUNTER) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // retryCount was captured before the delay, so the logged value is the
                        // count before this retry's increment.
                        KSLogger.info(null,TAG, "Connection Error - Will Retry to Connect & Retry Counter is - " + retryCount);
                        KSAllegionTouringDataModel.getInstance().setLockCount(KSAllegionTouringDataModel.getInstance().getLockCount() + 1);
                        connectGatt();
                    }
                }, KSAllegionTouringConstants.TOUR_CONNECTION_RETRY_TIME_INTERVAL);
            } else {
                // Out of retries: recorded like any other error and reported on disconnect.
                disconnectGatt();
                // Recorded so that onDeviceDisconnected reports this error instead of success.
                this.errorCode = errorCode;
                this.errorMessage = errorMessage;
                hasError = true;
            }
        } else {
            disconnectGatt();
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            hasError = true;
        }
    }

    /**
     * The status of the current process has changed.
     * @param progress         Progress of the current process
     * @param message          Description of the current process.
     */
    public void onProgress(float progress, String message) {
        KSLogger.info(null,TAG, "Progress - " + progress + " Message : " + message);
    }

    /**
     * The lock has disconnected.
     */
    public void onDeviceDisconnected() {
        KSLogger.info(null,TAG, "onDeviceDisconnected");
        // Exactly one of onError or onSuccess is delivered per session, then release tears down
        // the thread, timer and stored state.
        if (hasError) {
            callback.onError(errorCode, errorMessage);
            KSLogger.info(null,TAG, "Error Occurred - " + errorMessage);
        } else {
            callback.onSuccess();
            KSLogger.info(null,TAG, "Success");
        }
        release();
    }

    /**
     * Clears the recorded error without releasing the thread or callback, so the next disconnect
     * reports success unless a new error is recorded.
     */
    public void reset() {
        disconnectGatt();
        errorCode = -1;
        errorMessage = null;
        hasError = false;
    }
}
