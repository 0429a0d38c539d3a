/*
 * Stores one health read as strings, with the time of the read, the format version and any pending
 * update, and works out the reader type from the model.
 */
package co.rallaro.sdk.api;

import java.util.Date;

/** A fixture's last health read, kept with its presence until it is posted. */
public class PresenceHealth {
    public String bleName;
    public String model;
    public String health;
    public String fw;
    public String hw;
    public String sw;
    public Date readAt;
    public int version;
    public UpdateAvailable updateAvailable;
    public DeviceType readerType;
    public boolean posted;

    public PresenceHealth(String bleName, String model, String health, String fw, String hw, String sw,
                          Date readAt, int version, UpdateAvailable updateAvailable) {
        this.bleName = bleName;
        this.model = model;
        this.health = health;
        this.fw = fw;
        this.hw = hw;
        this.sw = sw;
        this.readAt = readAt;
        this.version = version;
        this.updateAvailable = updateAvailable;
        // A model containing "edge" in any case, such as "Proxy-Edge-2", gives PROXY_EDGE. Every
        // other model, null included, gives PROXY_PRO, so UNKNOWN never results here.
        this.readerType = model != null && model.toLowerCase(java.util.Locale.US).contains("edge")
                ? DeviceType.PROXY_EDGE : DeviceType.PROXY_PRO;
    }
}
