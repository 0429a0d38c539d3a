/*
 * Holds the one process-wide AfterQR registry; get and getInstance return the same instance, so
 * observers added through either receive the same deliveries.
 */
package listeners;

/**
 * Screens waiting for ApiRequestManager's AfterQR replies.
 */
public final class AfterQRListeners extends ListenerRegistry {
    private static final AfterQRListeners INSTANCE = new AfterQRListeners();

    public static AfterQRListeners get() {
        return INSTANCE;
    }

    public static AfterQRListeners getInstance() {
        return INSTANCE;
    }
}
