package listeners;

/**
 * Screens waiting for ApiRequestManager's SendEmail replies.
 */
public final class SendEmailListeners extends ListenerRegistry {
    private static final SendEmailListeners INSTANCE = new SendEmailListeners();

    public static SendEmailListeners get() {
        return INSTANCE;
    }
}
