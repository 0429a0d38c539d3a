package listeners;

/**
 * Screens waiting for ApiRequestManager's EraseAccount replies.
 */
public final class EraseAccountListeners extends ListenerRegistry {
    private static final EraseAccountListeners INSTANCE = new EraseAccountListeners();

    public static EraseAccountListeners get() {
        return INSTANCE;
    }
}
