package listeners;

/**
 * Screens waiting for ApiRequestManager's TSRForm replies.
 */
public final class TSRFormListeners extends ListenerRegistry {
    private static final TSRFormListeners INSTANCE = new TSRFormListeners();

    public static TSRFormListeners get() {
        return INSTANCE;
    }
}
