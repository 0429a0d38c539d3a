package co.rallaro.sdk.services;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Parcelable;

import java.util.Locale;
import java.util.UUID;

import timber.log.Timber;

/**
 * This class implements a custom gatt service extended from the Bluetooth GATT abstract class.
 *
 * Creates a few Bluetooth GATT characteristics, adds descriptor to each if required
 * and adds them to the custom gatt service.
 */
class GattService extends BluetoothGattService {

    public static final Parcelable.Creator<GattService> CREATOR = null;

    /**
     * Builds a primary service with three characteristics: ROAMING is read-only, CHALLENGE is
     * write plus notify, and HEALTH_KIOSK is broadcast plus read.
     */
    GattService(UUID uuid) {
        // Create a new service with some characteristics with read/write
        // on that service and add descriptors
        super(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);

        // Properties and permissions are bit flags combined with |. CHALLENGE has only write
        // permission; its notify setting is reached through the descriptor added below.
        BluetoothGattCharacteristic[] characteristics = {

                // This characteristic can be read.
                new BluetoothGattCharacteristic(
                        AssignedNumbers.Characteristic.ROAMING.uuid,
                        BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ),

                // This characteristic can be written and notifies.
                new BluetoothGattCharacteristic(
                        AssignedNumbers.Characteristic.CHALLENGE.uuid,
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_WRITE),

                // This characteristic can be broadcast and read.
                new BluetoothGattCharacteristic(
                        AssignedNumbers.Characteristic.HEALTH_KIOSK.uuid,
                        BluetoothGattCharacteristic.PROPERTY_BROADCAST | BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ),

        };

        // Only characteristics that need descriptors will have them added.
        for (BluetoothGattCharacteristic ch : characteristics) {
            // Only NOTIFY or INDICATE characteristics get a CCCD descriptor, so of these three
            // only CHALLENGE does. Clients write that descriptor to turn notifications on, hence
            // read and write permission.
            if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                    || (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                // The descriptor is attached before the characteristic is added to the service.
                if (ch.addDescriptor(
                        new BluetoothGattDescriptor(
                                AssignedNumbers.Descriptor.CCCD_ID.uuid,
                                BluetoothGattDescriptor.PERMISSION_READ |
                                        BluetoothGattDescriptor.PERMISSION_WRITE))) {
                    Timber.i("CCCD descriptor added to characteristic %s, uuid=%s, properties=%s, permissions=%s",
                            AssignedNumbers.Characteristic.fromUuid(ch.getUuid()), ch.getUuid(), ch.getProperties(), ch.getPermissions());

                } else {
                    final String errorMessage = String.format(Locale.US,
                            "CCCD descriptor not added to characteristic %s, uuid=%s, properties=%s, permissions=%s",
                            AssignedNumbers.Characteristic.fromUuid(ch.getUuid()), ch.getUuid(), ch.getProperties(), ch.getPermissions());
                    // Failure is logged and construction continues, so the characteristic is added
                    // without its descriptor.
                    Timber.e(new Exception(errorMessage));
                }
            }

            if (addCharacteristic(ch)) {
                Timber.i("Characteristic %s added, uuid=%s, properties=%s, permissions=%s",
                        AssignedNumbers.Characteristic.fromUuid(ch.getUuid()), ch.getUuid(), ch.getProperties(), ch.getPermissions());

            } else {
                final String errorMessage = String.format(Locale.US,
                        "Characteristic %s not added, uuid=%s, properties=%s, permissions=%s",
                        AssignedNumbers.Characteristic.fromUuid(ch.getUuid()), ch.getUuid(), ch.getProperties(), ch.getPermissions());

                // Failure is logged and the loop continues, so the service can end up missing this
                // characteristic.
                Timber.e(new Exception(errorMessage));
            }
        }
    }
}
