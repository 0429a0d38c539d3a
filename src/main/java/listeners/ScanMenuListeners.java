/*
 * Holds the single ScanMenu registry; get and getInstance return the same instance, so
 * registrations through one see deliveries through the other.
 */
package listeners;

/**
 * Screens waiting for ApiRequestManager's ScanMenu replies.
 */
public final class ScanMenuListeners extends ListenerRegistry {
    private static final ScanMenuListeners INSTANCE = new ScanMenuListeners();

    public static ScanMenuListeners get() {
        return INSTANCE;
    }

    public static ScanMenuListeners getInstance() {
        return INSTANCE;
    }
}
