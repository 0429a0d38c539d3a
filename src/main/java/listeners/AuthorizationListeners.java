/*
 * Holds the single process-wide registry for Authorization replies; every call to get returns that
 * same instance.
 */
package listeners;

/**
 * Screens waiting for ApiRequestManager's Authorization replies.
 */
public final class AuthorizationListeners extends ListenerRegistry {
    private static final AuthorizationListeners INSTANCE = new AuthorizationListeners();

    public static AuthorizationListeners get() {
        return INSTANCE;
    }
}
