package listeners;

/**
 * Screens waiting for ApiRequestManager's Auth replies.
 */
public final class AuthListeners extends ListenerRegistry {
    private static final AuthListeners INSTANCE = new AuthListeners();

    public static AuthListeners get() {
        return INSTANCE;
    }
}
