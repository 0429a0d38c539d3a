package co.rallaro.sdk.api;

/** How one command behaves on this phone: whether it is off, and the signal it needs. */
public class CommandSetting {
    public boolean disabled;
    public Integer rssiThreshold;
}
