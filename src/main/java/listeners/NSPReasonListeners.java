package listeners;

/**
 * Screens waiting for ApiRequestManager's NSPReason replies.
 */
public final class NSPReasonListeners extends ListenerRegistry {
    private static final NSPReasonListeners INSTANCE = new NSPReasonListeners();

    public static NSPReasonListeners get() {
        return INSTANCE;
    }
}
