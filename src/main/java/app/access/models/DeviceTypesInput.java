package app.access.models;

import com.allegion.accesssdk.enums.AlDeviceType;

/**
 * Device search input: the device types to look for and the scan duration.
 */
public class DeviceTypesInput {
    private final AlDeviceType[] deviceTypes;
    private final long timestamp;

    public DeviceTypesInput(AlDeviceType[] deviceTypes, long timestamp) {
        this.deviceTypes = deviceTypes;
        this.timestamp = timestamp;
    }

    public AlDeviceType[] getDeviceTypes() {
        return deviceTypes;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
