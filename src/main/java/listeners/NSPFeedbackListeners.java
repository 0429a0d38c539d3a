package listeners;

/**
 * Screens waiting for ApiRequestManager's NSPFeedback replies.
 */
public final class NSPFeedbackListeners extends ListenerRegistry {
    private static final NSPFeedbackListeners INSTANCE = new NSPFeedbackListeners();

    public static NSPFeedbackListeners get() {
        return INSTANCE;
    }
}
