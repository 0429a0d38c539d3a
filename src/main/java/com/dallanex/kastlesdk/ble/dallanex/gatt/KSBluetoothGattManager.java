/*
 * Manages a single GATT connection to a door reader and hands protocol work to a delegate
 * callback. connect() starts a background HandlerThread, records the device, marks the engine
 * connected and posts connectGatt with the inner callback. On connection the callback requests
 * service discovery. Failures and disconnects are counted on the reader's data and can end in an
 * app-restart notice. Discovery picks a delegate by which service the peripheral exposes, and
 * later characteristic, descriptor and MTU events are posted to the handler thread and forwarded
 * to it. The delegate reports back through onSuccess/onError, which disconnect and clear the
 * tapped-to-open flag; release() tears everything down.
 */
package com.dallanex.kastlesdk.ble.dallanex.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.ble.KSBLEManager;
import com.dallanex.kastlesdk.ble.KSBLEServiceEngine;
import com.dallanex.kastlesdk.ble.bluetooth.KSBLEOperationCallback;
import com.dallanex.kastlesdk.ble.bluetooth.KSBluetoothScanManager;
import com.dallanex.kastlesdk.ble.dallanex.model.KSBLEDallanexDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.util.KSBLEServiceHelper;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.ble.util.constant.KSBLEConstants;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.request.KSRemoteUnlock;
import com.dallanex.kastlesdk.DallanexConstants.KSBLEReaderErrorCode;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The instance is passed to each delegate callback as the receiver of its onSuccess/onError
 * results, which closes the loop from a finished reader exchange back to disconnect and cleanup.
 */
public class KSBluetoothGattManager implements KSBLEOperationCallback {

    private static final String LOG_TAG = KSBluetoothGattManager.class.getName();

    /**
     * Created lazily by connect and reused by later connections; release sets it to null, so the
     * next connect builds a fresh instance.
     */
    private  KSBLEGattCallback gattCallback;
    /**
     * Cleared at the start of connect and filled by onConnectionStateChange; read from the
     * Bluetooth callback thread, the handler thread and callers, so methods copy it to a local
     * before posting work.
     */
    private  BluetoothGatt bluetoothGatt;
    /**
     * Only replaced when connect receives a KSBLEDallanexDevice; its authorize-reader data holds
     * the failure counter and tapped-to-open flag that the handlers update.
     */
    private  KSBLEDallanexDevice device;
    private  Handler handler;
    /**
     * Together with handler marks the background thread as running; disconnectIfActive does
     * nothing while it is false, for example after release.
     */
    private boolean processorStarted;
    /**
     * Null until services are discovered; while null, every forwarded GATT event is treated as a
     * failure and ends in disconnect plus flag cleanup.
     */
    private BluetoothGattCallback delegateCallback;

    /**
     * Checks run in order and the first match wins: a reader with a config type that
     * KSBLEServiceHelper treats as a Wiegand open-door reader skips the API, then a Cardinal
     * device skips it; otherwise the API is called only when notifyDoorOpen equals 2 or intent was
     * given and the reader is not a DD hallway reader. A non-Cardinal, non-hallway reader with
     * notifyDoorOpen 1 and no intent therefore gets no call.
     */
    private void remoteUnlockIfNeeded() {
        if (device != null) {
            KSReaderNetworkData authorizeReaderData = device.getAuthorizeReader();
            if (authorizeReaderData != null) {
                if (authorizeReaderData.getReaderConfigType() != null
                        && KSBLEServiceHelper.isWiegandOpenDoorReader(device.getAuthorizeReader())) {
                    KSLogger.i(null,LOG_TAG, "No need to invoke BLE Remote Unlock API for Weigend open door " +
                            "command");
                } else if (device.isCardinalDevice()) {
                    KSLogger.i(null,LOG_TAG, "No need to invoke BLE Remote Unlock API for Cardinal " +
                            "Reader");
                } else if ((authorizeReaderData.getNotifyDoorOpen() == 2
                        || authorizeReaderData.isIntentGiven())
                        && !authorizeReaderData.isDDHallwayReader()) {
                    // The request carries only the reader id and designator taken from the
                    // authorize-reader data.
                    KSRemoteUnlock remoteUnlock = new KSRemoteUnlock();
                    remoteUnlock.setReaderId(authorizeReaderData.getReaderId());
                    remoteUnlock.setReaderDesignator(authorizeReaderData.getReaderDesignator());
                    KSLogger.i(null,LOG_TAG, "Invoke BLEReliableRemoteUnlockAPI - Reader ID "
                            + authorizeReaderData.getReaderId()
                            + "Reader Designator " + authorizeReaderData.getReaderDesignator());
                    KSBLEUtil.performRemoteUnlock(remoteUnlock);
                }
            }
        }
    }

    /**
     * The error message is filled only when an app context exists; without one the app receives
     * just the error code. Being synchronized on this, it re-enters safely from the synchronized
     * failure handlers that call it.
     */
    private synchronized void notifyRestartAppFailure() {
        KSBLEReaderErrorModel errorModel = new KSBLEReaderErrorModel();
        errorModel.setErrorCode(KSBLEReaderErrorCode.RESTART_PROCESS_ON_GATT_CONNECTION_FAILED);
        Context ctx = DallanexManager.getInstance().getAppContext();
        if (ctx != null) {
            errorModel.setErrorMessage(ctx.getString(R.string.notification_restart_app_on_reader_gatt_connection_failed));
        }
        KSLogger.i(null,LOG_TAG, "Notify App - To Restart App Process");
        DallanexManager.getInstance().notifyBLEFailure(errorModel);
    }

    /**
     * Zeroes the counter on every reader in the shared list, not only the current device, so one
     * successful connection clears all failure history; a null or empty list is skipped.
     */
    private void resetGattFailedCounters() {
        List<KSReaderNetworkData> devices = KSBLEServiceDataModel.getInstance().getBLEReaderList();
        if (devices != null && devices.size() > 0) {
            for (KSReaderNetworkData discoveredDevice : devices) {
                if (discoveredDevice.getGattFailedCounter() > 0) {
                    discoveredDevice.setGattFailedCounter(0);
                }
            }
        }
    }

    /**
     * Apart from onConnectionStateChange, each override posts its work to the handler thread, so
     * delegate code runs off the thread Android uses for GATT callbacks and in order with
     * disconnect requests. When handler is null, as after release, the event is dropped.
     */
    private class KSBLEGattCallback extends BluetoothGattCallback {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The same pattern repeats in every forwarding override: with no delegate chosen yet,
            // the event cannot be interpreted, so the connection is dropped and the tapped-to-open
            // flag reset.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegateCallback != null) {
                            delegateCallback.onCharacteristicChanged(gatt, characteristic);
                        } else {
                            disconnectIfActive();
                            clearTappedToOpen();
                        }
                    }
                });
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegateCallback != null) {
                            delegateCallback.onCharacteristicRead(gatt, characteristic, status);
                        } else {
                            disconnectIfActive();
                            clearTappedToOpen();
                        }
                    }
                });
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegateCallback != null) {
                            delegateCallback.onCharacteristicWrite(gatt, characteristic, status);
                        } else {
                            disconnectIfActive();
                            clearTappedToOpen();
                        }
                    }
                });
            }
        }

        /**
         * Runs directly on the callback thread without posting; the handlers it calls are
         * synchronized on the manager, which serializes them with connect and release.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Keep the latest GATT instance for later operations
            bluetoothGatt = gatt;
            KSLogger.i(null, "KSBLEGattCallback", "onConnectionStateChange Callback: ");
            // Disconnection is tested before status, so a disconnect carrying an error status goes
            // to handleDisconnect rather than handleConnectionFailure.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                KSLogger.i(null,"KSBLEGattCallback", "Disconnected from GATT server.");
                handleDisconnect();
            } else {
                // A non-zero status in any other state counts as a connection failure; status 0
                // equals BluetoothGatt.GATT_SUCCESS.
                if (status != 0) {
                    KSLogger.i(null,"KSBLEGattCallback", "Gatt Connection Error : Status Not GATT SUCCESS : " + status);
                    handleConnectionFailure();
                } else {
                    // Other states with a success status, such as connecting, fall through with no
                    // action.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Attempts to discover services after successful connection.
                        KSLogger.i(null,"KSBLEGattCallback", "Connected to GATT Server.");
                        KSLogger.i(null,"BluetoothGattCallback", "Attempting to start service discovery:");
                        discoverServices();
                    }
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegateCallback != null) {
                            delegateCallback.onDescriptorWrite(gatt, descriptor, status);
                        } else {
                            disconnectIfActive();
                            clearTappedToOpen();
                        }
                    }
                });
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegateCallback != null) {
                            delegateCallback.onMtuChanged(gatt, mtu, status);
                        } else {
                            disconnectIfActive();
                            clearTappedToOpen();
                        }
                    }
                });
            }
        }

        // New services discovered
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Collects every failure path (non-success status, missing service, or any
                        // exception such as a null device) so disconnect and flag cleanup happen
                        // in one place after the try block.
                        boolean disconnect = false;
                        try {
                            KSLogger.i(null,"KSBLEGattCallback", "onServicesDiscovered Callback: ");
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                KSLogger.i(null,"KSBLEGattCallback", "onServicesDiscovered Callback : BluetoothGatt.GATT_SUCCESS");
                                KSLogger.i(null,"KSBLEGattCallback", "onServicesDiscovered - Retrieving BluetoothGattService : ee1c7c8d-53fe-423d-a711-02cc30e089b1");
                                // Lookup order decides the delegate: if the service
                                // 41fb60a1-d4d0-4ae9-8cbb-b62b5ae81810 is present the PKOC
                                // delegate is used; otherwise the legacy service
                                // ee1c7c8d-53fe-423d-a711-02cc30e089b1 is looked up.
                                BluetoothGattService gattService = gatt.getService(UUID.fromString("41fb60a1-d4d0-4ae9-8cbb-b62b5ae81810"));
                                if (gattService != null) {
                                    // Both branches enable PKOC on the reader data and build the
                                    // same delegate with the same arguments, so Cardinal and other
                                    // readers take one path here.
                                    if (device.isCardinalDevice()) {
                                        device.getAuthorizeReader().setPKOCEnabled(true);
                                        delegateCallback = new KSDallanexPKOCReaderObfuscationGattCallback(gattService, device,
                                                KSBluetoothGattManager.this, true);
                                    } else {
                                        device.getAuthorizeReader().setPKOCEnabled(true);
                                        delegateCallback = new KSDallanexPKOCReaderObfuscationGattCallback(gattService, device,
                                                KSBluetoothGattManager.this, true);
                                    }
                                    // The delegate receives the discovery event itself so it can
                                    // start its own reads, writes or notifications on this gatt.
                                    delegateCallback.onServicesDiscovered(gatt, status);
                                } else {
                                    if (gattService == null) {
                                        gattService = gatt.getService(UUID.fromString("ee1c7c8d-53fe-423d-a711-02cc30e089b1"));
                                    }

                                    if (gattService == null) {
                                        KSLogger.i(null,"KSBLEGattCallback", "onServicesDiscovered - Retrying Retrieving BluetoothGattService : " +
                                                "as value received null");
                                        // The legacy service is fetched a second time before
                                        // giving up; only when both lookups return null is the
                                        // connection dropped.
                                        gattService = gatt.getService(UUID.fromString("ee1c7c8d-53fe-423d-a711-02cc30e089b1"));
                                        if (gattService == null) {
                                            KSLogger.i(null,"KSBLEGattCallback", "Failed to Retrieve BluetoothGattService... Closing Gatt connection");
                                            disconnect = true;
                                        }
                                    }
                                    if (gattService != null) {
                                        // The legacy delegate is built without the extra boolean
                                        // the PKOC delegate takes, and then receives the same
                                        // discovery event.
                                        delegateCallback = new KSDallanexLegacyReaderGattCallback(gattService,device,
                                                KSBluetoothGattManager.this);
                                        delegateCallback.onServicesDiscovered(gatt, status);
                                    }
                                }
                            } else {
                                KSLogger.i(null,"KSBLEGattCallback", "onServicesDiscovered received: BluetoothGatt.GATT_NOT_SUCCESS");
                                disconnect = true;
                            }
                        } catch (Exception e) {
                            KSLogger.exception(null , "KSBLEGattCallback", e);
                            disconnect = true;
                        }
                        if (disconnect) {
                            disconnectIfActive();
                            clearTappedToOpen();
                        }
                    }
                });
            }
        }
    }

    /**
     * Elapsed time is now minus the device's start processing time, cast to int; a start of 1000
     * ms and an end of 1350 ms logs 350. The device is then flagged with setEPackFlag(true) and
     * the engine notified of its state; nothing happens when device is null.
     */
    private void finishWriteProcessing() {
        if (device != null) {
            Date eventEndTime = new Date();
            int processingTime = (int) (eventEndTime.getTime() - device.getStartProcessingTime());
            KSLogger.i(null,"Reader - Processing", "Total time taken after Gatt " +
                    "Characterstic write callback for Reader : " + device.getReaderId() + " in milliseconds is -" + processingTime);
            device.setEPackFlag(true);
            KSBLEServiceEngine engine = KSBLEServiceEngine.getInstance();
            engine.notifyDeviceState(device, true);
        }
    }

    /**
     * Stamps the same credentials-write time as a success, so the engine sees when the last
     * exchange ended either way, then tears the connection down.
     */
    @Override
    public void onError() {

        KSBLEServiceDataModel.getInstance().setLastKaslteReaderCredentialsWriteTime(System.currentTimeMillis());

        disconnectIfActive();
        clearTappedToOpen();
    }

    /**
     * Processing is finished and the engine notified before the disconnect is posted, while device
     * still refers to the reader just handled.
     */
    @Override
    public void onSuccess() {

        KSBLEServiceDataModel.getInstance().setLastKaslteReaderCredentialsWriteTime(System.currentTimeMillis());
        finishWriteProcessing();

        disconnectIfActive();
        clearTappedToOpen();
    }

    /**
     * Reads the reader data under the lock and resets its tapped-to-open flag; when device or its
     * reader data is null, for example after release, nothing changes.
     */
    private void clearTappedToOpen() {
        synchronized (this) {
            KSReaderNetworkData readerData = null;
            synchronized (this) {
                if (device != null) {
                    readerData = device.getAuthorizeReader();
                }
            }
            if (readerData != null) {
                readerData.setTappedToOpen(false);
            }
        }
    }

   /**
    * Only posts the disconnect, so it runs on the handler thread after any delegate work already
    * queued. The client is not closed here; close happens in handleDisconnect when the
    * disconnected state arrives. The engine flag is cleared only if a client exists.
    */
   private synchronized void disconnectGatt() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bluetoothGatt != null) {
                        KSLogger.i(null,LOG_TAG, "Disconnecting Gatt Connection");
                        bluetoothGatt.disconnect();
                        // Setting Connection condition status as false
                        KSBLEServiceEngine.getInstance().setGattConnected(false);
                    }
                } catch (Exception e) {
                    KSLogger.exception(null,LOG_TAG, e);
                } finally {
                    KSLogger.i(null,LOG_TAG, "Gatt Connection disconnected");
                }
            }
        });
    }

    /**
     * Called when a connection succeeds. Failure counters and the VKK flag are reset first, and
     * the client and handler are copied to locals so the posted task keeps consistent references
     * even if release clears the fields.
     */
    private synchronized void discoverServices() {
        resetGattFailedCounters();
        // if VKK flag given previously, reset flag.
        KSBLEServiceDataModel model = KSBLEServiceDataModel.getInstance();
        model.setIsVKKGiven(false);
        BluetoothGatt gatt = bluetoothGatt;
        Handler tmpHandler = handler;

        if (gatt != null && tmpHandler != null) {

            // requestConnectionPriority exists from API 21 onward, so older releases skip the
            // priority request and go straight to discovery.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            }

            tmpHandler.post(new Runnable() {
                @Override
                public void run() {
                    gatt.discoverServices();
                }
            });
        } else {
            // Without a client or handler, discovery cannot start, so the engine timers are
            // restarted and the connection marked down instead.
            KSBLEServiceEngine.getInstance().restartTimers(10L, 200L);
            KSBLEServiceEngine.getInstance().setGattConnected(false);
        }
    }

    /**
     * While the engine reports an active connection, each failure raises the reader's counter.
     * Once the counter has already reached KS_MAX_GATT_CONNECTION_FAILED_COUNTER, the next failure
     * resets it to 0 and notifies the app, so with a limit of N the N+1th consecutive failure
     * triggers the notice.
     */
    private synchronized void handleConnectionFailure() {
        if (KSBLEServiceEngine.getInstance().isConnectionActive()) {
            if (device != null && device.getAuthorizeReader() != null) {
                KSReaderNetworkData readerData = device.getAuthorizeReader();
                if (readerData.getGattFailedCounter() >= KSBLEConstants.KS_MAX_GATT_CONNECTION_FAILED_COUNTER) {
                    readerData.setGattFailedCounter(0);
                    KSLogger.i(null,LOG_TAG, "Notify App to restart process");
                    notifyRestartAppFailure();
                } else {
                    readerData.setGattFailedCounter(readerData.getGattFailedCounter() + 1);
                }
            }
        }
        // With a client present, the disconnect is posted and engine state is left to the later
        // disconnected callback; without one, the engine is reset here.
        if (bluetoothGatt != null) {
            disconnectGatt();
        } else {
            KSBLEServiceEngine.getInstance().restartTimers(10L, 200L);
            KSBLEServiceEngine.getInstance().setGattConnected(false);
        }
        clearTappedToOpen();
    }


    /**
     * A disconnect while the engine still reports an active connection counts as a failure and
     * shares its counter with handleConnectionFailure. The early return skips the timer restart at
     * the end, leaving the reconnect to drive the next state change.
     */
    private synchronized void handleDisconnect() {
        if (KSBLEServiceEngine.getInstance().isConnectionActive()) {
            if (device != null && device.getAuthorizeReader() != null) {
                KSReaderNetworkData readerData = device.getAuthorizeReader();
                if (readerData.getGattFailedCounter() >= KSBLEConstants.KS_MAX_GATT_CONNECTION_FAILED_COUNTER) {
                    KSLogger.i(null,LOG_TAG, "Notify App to restart process");
                    readerData.setGattFailedCounter(0);
                    notifyRestartAppFailure();
                } else {
                    readerData.setGattFailedCounter(readerData.getGattFailedCounter() + 1);
                    // Reconnect once if the door wait time has already passed
                    if (readerData.getGattFailedCounter() < KSBLEConstants.KS_MAX_LIMIT_GATT_CONNECTION_FAILED_COUNTER_TO_RETRY && bluetoothGatt != null && readerData.getDoorOpenTime() +
                            KSBLEConstants.DOOR_PROCESS_WAIT_TIME_IN_MILLISECONDS < new Date().getTime()) {
                        // The retry reuses the existing client and is allowed only while the
                        // incremented counter stays below the retry limit and the door wait time
                        // since doorOpenTime has passed. The early return skips close, so the
                        // client stays usable for this reconnect.
                        bluetoothGatt.connect();
                        return;
                    }
                }
            }
            // When no retry is taken the client is closed but the field is kept; the next connect
            // clears it before a new connectGatt.
            if (bluetoothGatt != null) {
                KSLogger.i(null,LOG_TAG, "Closing Gatt Connection");
                bluetoothGatt.close();
            }
        } else {
            // After close() the same BluetoothGatt
            // cannot reconnect, and connect() starts from a fresh connectGatt call.
            KSLogger.i(null,LOG_TAG, "Closing Gatt Connection");
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
            }
        }
        // Setting Connection condition status as false
        clearTappedToOpen();
        // Reached on every path except the retry, so engine state and timers are reset once per
        // disconnect.
        KSBLEServiceEngine.getInstance().setGattConnected(false);
        KSBLEServiceEngine.getInstance().restartTimers(10L, 200L);
    }


    /**
     * A freshly created HandlerThread is never alive before start, so whenever the flag or handler
     * is missing a new thread is started and the handler replaced; while both are set, repeated
     * connects reuse the same thread.
     */
    private synchronized void ensureHandlerThread() {

        if (!processorStarted || handler == null) {
            HandlerThread backgroundExecutionThread = new HandlerThread("Background Door Processor");

            if (!backgroundExecutionThread.isAlive()) {
                backgroundExecutionThread.start();
                handler = new Handler(backgroundExecutionThread.getLooper());
                processorStarted = true;
            }
        }
    }

    /**
     * Disconnect and close run synchronously on the calling thread, unlike disconnectGatt.
     * Quitting the looper drops any queued tasks, and the null handler makes later GATT callbacks
     * drop their events; the next connect starts a new thread.
     */
    public synchronized void release() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        gattCallback = null;
        bluetoothGatt = null;
        device = null;
        processorStarted = false;
        Handler tmpHandler = handler;
        if (tmpHandler != null && tmpHandler.getLooper() != null) {
            handler.getLooper().quit();
        }
        handler = null;
    }

    /**
     * Both conditions must hold: after release processorStarted is false, so a late delegate
     * result cannot post to a dead handler.
     */
    public synchronized void disconnectIfActive() {
        if (KSBLEServiceEngine.getInstance().isConnectionActive() && processorStarted) {
            disconnectGatt();
        }
    }

    /**
     * The engine is marked connected before the attempt starts. bluetoothGatt is cleared so no
     * earlier client is used until onConnectionStateChange stores the new one. If the argument is
     * not a KSBLEDallanexDevice, the previously held device is kept.
     */
    public synchronized void connect(final KSBLEDevice dallanexDevice) {
        // The thread must be running before anything is posted, since both connectGatt and later
        // disconnects go through this handler.
        ensureHandlerThread();
        KSLogger.i(null,LOG_TAG, "Device Info - Reader " + dallanexDevice.getReaderId());
        KSLogger.i(null,LOG_TAG, "Device Info - RSSI " + dallanexDevice.getRssi());

        Context context = DallanexManager.getInstance().getAppContext();
        if (context != null) {
            if (gattCallback == null) {
                gattCallback = new KSBLEGattCallback();
            }

            if (dallanexDevice instanceof KSBLEDallanexDevice) {
                device = (KSBLEDallanexDevice) dallanexDevice;
            }

            KSBLEServiceEngine.getInstance().setGattConnected(true);
            bluetoothGatt = null;

            if (device.getBluetoothDevice() != null && this.handler != null) {
                // Connect to GATT
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        KSBLEServiceDataModel.getInstance().setLastReaderConnectTime(System.currentTimeMillis());
                        KSLogger.i(KSBluetoothScanManager.class,LOG_TAG, "Started connecting reader");
                        // Builds above M (API 24 and later) restart the engine timers with 6000
                        // and 6200; older builds use 3000 and 3200. The restart happens on the
                        // handler thread just before connectGatt.
                        boolean isNewerApi = (Build.VERSION.SDK_INT > Build.VERSION_CODES.M);
                        final int CONNECT_SCAN_INTERVAL_TIME = (isNewerApi ? 6000 : 3000);
                        final int CONNECT_SCAN_WINDOW_TIME = ((isNewerApi) ? 6200 : 3200);
                        KSBLEServiceEngine.getInstance().restartTimers(CONNECT_SCAN_INTERVAL_TIME, CONNECT_SCAN_WINDOW_TIME);
                        if (gattCallback != null) {
                            // The overload taking a transport exists from API 23, so older
                            // releases use the three-argument form; autoConnect is false in both,
                            // making this a direct connection attempt.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                device.getBluetoothDevice().connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                            } else {
                                device.getBluetoothDevice().connectGatt(context, false, gattCallback);
                            }
                        }
                    }
                });

            }
        }
        // Runs on the calling thread right after the connect is posted, without waiting for the
        // connection; the engine flag was set true above whenever an app context exists.
        if (KSBLEServiceEngine.getInstance().isConnectionActive()) {
            // Invoke Remote Unlock Api
            remoteUnlockIfNeeded();
        }
    }

    /**
     * Same cleanup as onError() but also forwards the delegate's code and message to KSBLEManager
     * before disconnecting, so the app learns why the exchange failed.
     */
    @Override
    public void onError(int errorCode, String callbackMessage) {

        KSBLEServiceDataModel.getInstance().setLastKaslteReaderCredentialsWriteTime(System.currentTimeMillis());

        KSBLEReaderErrorModel errorData = new KSBLEReaderErrorModel();
        errorData.setErrorCode(errorCode);
        errorData.setErrorMessage(callbackMessage);
        KSBLEManager.getInstance().notifyState(errorData);

        disconnectIfActive();
        clearTappedToOpen();
    }
}
