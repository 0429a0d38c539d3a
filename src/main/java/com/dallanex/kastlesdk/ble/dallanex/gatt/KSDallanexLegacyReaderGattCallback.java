/*
 * Writes a one-shot encrypted credential to a reader over GATT and reports the outcome through the
 * operation callback held by the base class. When services are discovered, onServicesDiscovered
 * looks up the write characteristic and takes the virtual card from the shared service data model.
 * It takes the BLE key from the device's authorized reader, picks an elevator floor when the
 * reader and building allow it, builds the encrypted payload and queues the write. The platform
 * then calls onCharacteristicWrite, which stamps the write time in the shared model and turns the
 * GATT status into onSuccess or onError. processDoorEvent runs as soon as the write is queued,
 * before that completion arrives.
 */
package com.dallanex.kastlesdk.ble.dallanex.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.dallanex.kastlesdk.ble.bluetooth.KSBLEOperationCallback;
import com.dallanex.kastlesdk.ble.dallanex.model.KSBLEDallanexDevice;
import com.dallanex.kastlesdk.ble.dallanex.util.KSAuthEncryptionHelper;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.util.KSBLEElevatorUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardDetailsNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;

import java.util.UUID;

/**
 * Gatt Interation with Reader.
 *
 */
class KSDallanexLegacyReaderGattCallback extends KSDallanexReaderGattCallback {

    private static final String TAG = KSDallanexLegacyReaderGattCallback.class.getCanonicalName();

    /**
     * Initializes BLE callbacks
     */
    KSDallanexLegacyReaderGattCallback(final BluetoothGattService service, final KSBLEDallanexDevice device, final KSBLEOperationCallback callback) {
        // The service, device and callback passed here are read by this class as inherited fields
        // in both overridden callbacks.
        super(service, device, callback);
    }

    /**
     * Records the credentials write time and reports the result of the write to the operation callback.
     */
    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        KSLogger.i(null, "BluetoothGattCallback","onCharacteristicRead write: "+status);
        // The time is stamped before the status is checked, so a failed write also updates it.
        KSBLEServiceDataModel.getInstance().setLastKaslteReaderCredentialsWriteTime(System.currentTimeMillis());
        if (status == BluetoothGatt.GATT_SUCCESS) {
            KSLogger.i(null, TAG, "onCharacteristicWrite- BluetoothGatt.GATT_SUCCESS");
            callback.onSuccess();
        } else {
            KSLogger.i(null, TAG, "onCharacteristicWrite - BluetoothGatt.GATT_FAILURE");
            callback.onError();
        }
    }

    /**
     * Builds the encrypted credential payload and writes it to the reader's characteristic.
     */
    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {

        KSLogger.i(null, TAG, "onServicesDiscovered - Getting BluetoothGattService Characteristics");
        // A missing characteristic gets exactly one immediate second lookup on the same service
        // object. If both lookups return null, the operation fails without writing anything.
        BluetoothGattCharacteristic writeCharacteristic = service.getCharacteristic(UUID.fromString("cc032550-559e-4556-9799-67010c15f562"));
        if(writeCharacteristic==null) {
            KSLogger.i(null, TAG, "onServicesDiscovered - Retrying Getting BluetoothGattService Characteristics : as value received null");
            writeCharacteristic = service.getCharacteristic(UUID.fromString("cc032550-559e-4556-9799-67010c15f562"));
            if(writeCharacteristic==null) {
                KSLogger.i(null, "BluetoothGattCallback","onServicesDiscovered - Failed to Retrieve BluetoothGatt Characteristic... Closing Gatt");
                callback.onError();
                return;
            }
        }

        KSLogger.i(null, TAG, "onServicesDiscovered - Received BluetoothGattService Characteristics");
        String virtualCard = null;
        String bleKey = null;
        // If the model, the card details, the device or its authorized reader is missing, the
        // matching variable stays null. The flow then ends in the error branch at the bottom
        // instead of throwing.
        KSCardDetailsNetworkData cardDetailsNetworkData = KSBLEServiceDataModel.getInstance() != null ? KSBLEServiceDataModel.getInstance().getCardDetails() : null;
        if (cardDetailsNetworkData != null) {
            virtualCard = cardDetailsNetworkData.getVirtualCard();
            if(device != null && device.getAuthorizeReader() != null) {
                bleKey = device.getAuthorizeReader().getReaderValidBLEKey();
            }
        }

        // Both the key and the card must be present. readerInfo is then non-null, because the BLE
        // key came from it above.
        if (bleKey != null && virtualCard != null) {
            KSElevatorFloor userSelectedElevatorFloor = null;
            final KSReaderNetworkData readerInfo = device.getAuthorizeReader();
            // A floor is chosen only when both flags are true. The floor the user picked comes
            // first; otherwise getDestinationFloor supplies one from the reader and its elevator
            // building.
            if(readerInfo.isDDHallwayReader() && readerInfo.isTouchlessElevatorSupportedForBuilding()) {
                KSLogger.i(null, TAG, "Reader is Smart Touchless Elevator Reader and touchless elevator operation are supported for the building");
                KSLogger.i(null, TAG, "Reader is Smart Touchless Elevator Reader and touchless elevator operation are supported for the building");
                userSelectedElevatorFloor = KSBLEElevatorUtil.getUserSelectedFloor(device.getAuthorizeReader());
                if(userSelectedElevatorFloor!=null) {
                    KSLogger.i(null, TAG, "Smart Elevator processed with selected destination floor from Reader Tile screen in progress for destination floor number: " + userSelectedElevatorFloor.getFloorNumber() + " destination Floor Button Label : " + userSelectedElevatorFloor.getButtonLabel());
                } else {
                    userSelectedElevatorFloor = KSBLEElevatorUtil.getDestinationFloor(readerInfo, readerInfo.getElevatorBuilding());
                    KSLogger.i(null, TAG, "Default Floor Destination Dispatch Hallway Reader is - destination floor number: " + userSelectedElevatorFloor.getFloorNumber() + " destination Floor Button Label : " + userSelectedElevatorFloor.getButtonLabel());
                }
            } else {
                KSLogger.i(null, TAG, "Reader is not a Smart Touchless Elevator Reader or touchless elevator operation are not supported for the building");
            }

            final byte[] payloadBytes;
            boolean shouldTouchlessElevatorOperationInProgress = false;
            // A chosen floor switches to the floor-aware encryption, which also takes the constant
            // 8 and the floor number, and marks the operation as touchless elevator for
            // processDoorEvent. Otherwise the plain reader payload is built. RSSI is narrowed to
            // short, so a reading of -67 is passed as -67.
            if(userSelectedElevatorFloor!=null) {
                shouldTouchlessElevatorOperationInProgress = true;
                payloadBytes= KSAuthEncryptionHelper.encryptAuthBytes(virtualCard, bleKey, (short) device.getRssi(), readerInfo, 8, userSelectedElevatorFloor.getFloorNumber());
            } else {
                payloadBytes = KSAuthEncryptionHelper.encryptAuthBytesForReader(virtualCard, bleKey, (short) device.getRssi(), readerInfo);
            }
            KSLogger.i(null, TAG, "onServicesDiscovered - Write Data");
            writeCharacteristic.setValue(payloadBytes);
            // Elapsed time since the device's processing start, narrowed to int. It is used only
            // in the log line below.
            final int total_time_to_write_gatt_characteristic_in_millis = (int) (System.currentTimeMillis() - device.getStartProcessingTime());
            KSLogger.i(null, "Reader - Processing","Total time taken in processing reader to write Gatt Characteristic for Reader : " + device.getReaderId() + " in milliseconds is -" + total_time_to_write_gatt_characteristic_in_millis);
            // The value must be set before the write is queued. Once queued, the outcome arrives in
            // onCharacteristicWrite, which reports success or error.
            if (!gatt.writeCharacteristic(writeCharacteristic)) {
                KSLogger.i(null, TAG, "onServicesDiscovered - Write could not be queued");
                callback.onError();
                return;
            }
            // Reached only after the write was accepted for queuing, so the door event is
            // processed before onCharacteristicWrite reports the final result.
            processDoorEvent(device, shouldTouchlessElevatorOperationInProgress);
        } else {
            callback.onError();
            KSLogger.i( null, TAG, "Null values of BLE Key or virtual card");
        }
    }

}
