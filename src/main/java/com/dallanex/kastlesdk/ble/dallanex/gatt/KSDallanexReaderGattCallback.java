/*
 * Base GATT callback that holds the service, device and operation callback used by reader-specific
 * subclasses, and updates reader and shared model state after a door event. processDoorEvent
 * branches on the reader's notify-door-open value. A value of 1 marks the reader present and may
 * start looking for a VKK. A value of 2 marks credentials written, plays a sound, may count an
 * elevator visit and clears presence on all readers. The private helpers are called only from
 * processDoorEvent.
 */
package com.dallanex.kastlesdk.ble.dallanex.gatt;

import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.bluetooth.KSBLEOperationCallback;
import com.dallanex.kastlesdk.ble.dallanex.model.KSBLEDallanexDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEElevatorReaderProcessInfo;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.util.KSBLEElevatorUtil;
import com.dallanex.kastlesdk.ble.util.constant.KSBLEConstants;
import com.dallanex.kastlesdk.media.KSMediaNotificationManager;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.util.Date;
import java.util.List;

public class KSDallanexReaderGattCallback extends BluetoothGattCallback {

    /**
     * Set in the constructor and read directly by subclasses.
     */
    protected BluetoothGattService service;
    protected KSBLEDallanexDevice    device;
    protected KSBLEOperationCallback callback;

    KSDallanexReaderGattCallback(BluetoothGattService service, KSBLEDallanexDevice device,
                               KSBLEOperationCallback callback) {
        this.service  = service;
        this.device   = device;
        this.callback = callback;
    }

    /**
     * getNotifyDoorOpen values other than 1 and 2 change no reader state; only the isFromPkoc
     * record still runs.
     */
    protected void processDoorEvent(KSBLEDallanexDevice device, boolean isFromPkoc) {


        if (device != null) {
            KSReaderNetworkData reader = device.getAuthorizeReader();
            // Check if door is opened and closed.

            if (reader.getNotifyDoorOpen() == 1) {
                reader.setDoorOpenTime(System.currentTimeMillis());
                //Presence Update Time
                reader.setPresenceWriteTime(new Date().getTime());

                // VKK lookup starts only for a VKK reader that is neither marked to skip nor
                // already given. The shared model is reset to not-given and told to start looking,
                // and notification 7 is played.
                if (reader.isVKKReader() && !reader.isSkipVKKProcessing() &&
                        !reader.isVKKGiven()) {
                    KSBLEServiceDataModel.getInstance().setIsVKKGiven(false);
                    KSBLEServiceDataModel.getInstance().setStartLookingForVKK(true);
                    reader.setSkipVKKProcessing(false);
                    reader.setVKKGiven(false);
                    Context context = DallanexManager.getInstance().getAppContext();
                    KSMediaNotificationManager.getInstance().playNotification(context,
                            7);
                }
                // Whatever the VKK branch did, a door open resets the given and written flags and
                // marks this reader present.
                reader.setVKKGiven(false);
                reader.setCredentialsWritten(false);
                reader.setPresenceStatus(true);

            } else if (reader.getNotifyDoorOpen() == 2) {
                reader.setIntentGiven(false);
                reader.setCredentialsWritten(true);
                boolean isProcess = true;

                // An elevator reader counts a visit only if more than
                // DOOR_PROCESS_WAIT_TIME_IN_MILLISECONDS has passed since the stored door open
                // time, and the time is refreshed only then. Non-elevator readers never count but
                // still refresh the time.
                if (reader.isElevatorReader()) {
                    if (reader.getDoorOpenTime()
                            + KSBLEConstants.DOOR_PROCESS_WAIT_TIME_IN_MILLISECONDS <
                            System.currentTimeMillis()) {
                        reader.setDoorOpenTime(System.currentTimeMillis());
                        isProcess = true;
                    } else {
                        isProcess = false;
                    }
                } else {
                    reader.setDoorOpenTime(System.currentTimeMillis());
                    isProcess = false;
                }


                // Sound 3 is skipped while the phone is hooked off.
                if (!KSBLEServiceDataModel.getInstance().isPhoneHookOff()) {
                    Context context = DallanexManager.getInstance().getAppContext();
                    KSMediaNotificationManager.getInstance()
                            .playNotification(context,
                                    3);
                }

                if(isProcess) {
                    incrementElevatorCounter(reader);
                }
                // Clears presence on every listed reader, then resets the stored processing reader
                // id to 0.
                clearReaderPresence(reader.isElevatorReader());
                KSAppPreference.saveCurrentProcessingReaderId(0);
            }


            if (isFromPkoc) {
                saveElevatorProcess(reader);
            }
        }
    }

    /**
     * For example, a counter of 1 becomes 2 and sets the elevator flag, while 0 becomes 1 and
     * leaves the flag as it is.
     */
    private void incrementElevatorCounter(KSReaderNetworkData reader) {
        // Increment the counter and set the final elevator flag if the counter is 2 or more.
            reader.setElevatorCounter(reader.getElevatorCounter() + 1);
            if (reader.getElevatorCounter() >= 2) {
                reader.setElevatorReaderFlag(true);
            }
    }

    /**
     * Records building, floor, reader and time, adding the floor's button label when that floor is
     * found in the reader's elevator building, then clears any user-selected floor.
     */
    private void saveElevatorProcess(KSReaderNetworkData reader) {
        KSBLEElevatorReaderProcessInfo processInfo =
                new KSBLEElevatorReaderProcessInfo();
        processInfo.setBuildingId(reader.getBuildingId());
        processInfo.setFloorId(reader.getFloorId());
        processInfo.setReaderId(reader.getReaderId());
        processInfo.setProcessTime(System.currentTimeMillis());
        KSElevatorFloor floor =
                KSBLEElevatorUtil.findFloorById(reader.getElevatorBuilding(),
                        reader.getFloorId());
        if (floor != null) {
            processInfo.setFloorButtonLabel(floor.getButtonLabel());
        }
        KSBLEElevatorUtil.recordFirstSeenFloor(processInfo);
        KSBLEElevatorUtil.clearUserSelectedFloor();
    }

    /**
     * When the triggering reader is not an elevator reader, elevator readers also lose their flag
     * and counter, so counting restarts from 0; after an elevator event their counts are kept.
     */
    private void clearReaderPresence(boolean isElevatorReader) {
        // Clear the previous reader presence
        List<KSReaderNetworkData> readerList =
                KSBLEServiceDataModel.getInstance().getBLEReaderList();
        if(readerList != null) {
            for (KSReaderNetworkData reader : readerList) {
                if (!isElevatorReader) {
                    if (reader.isElevatorReader()) {
                        reader.setElevatorReaderFlag(false);
                        reader.setElevatorCounter(0);
                    }
                }
                reader.setPresenceStatus(false);
            }
        }

    }


}
