/*
 * Checks that the input carries device types, but keeps only its timestamp.
 */
package app.access;

import static app.util.Preconditions.checkNotNull;

import app.access.models.DeviceTypesInput;

final class DeviceTypesRequest {

    private final long timestamp;

    public DeviceTypesRequest(DeviceTypesInput deviceTypesInput) {
        // A null input fails with NullPointerException on getDeviceTypes, before this check runs.
        checkNotNull(deviceTypesInput.getDeviceTypes(), "Device types must not be null");
        this.timestamp = deviceTypesInput.getTimestamp();
    }


    public long getTimestamp() {
        return timestamp;
    }
}
