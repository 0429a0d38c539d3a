package app.access.models;

/**
 * A device found by a device search.
 */
public class DeviceStatus {
    private final app.access.PlatinumDevice device;

    public DeviceStatus(app.access.PlatinumDevice device) {
        this.device = device;
    }

    public app.access.PlatinumDevice getDevice() {
        return device;
    }
}
