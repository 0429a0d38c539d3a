/*
 * Holds the one Client registry for the process; get and getInstance are two names for the same
 * instance.
 */
package listeners;

/**
 * Screens waiting for ApiRequestManager's Client replies.
 */
public final class ClientListeners extends ListenerRegistry {
    private static final ClientListeners INSTANCE = new ClientListeners();

    public static ClientListeners get() {
        return INSTANCE;
    }

    public static ClientListeners getInstance() {
        return INSTANCE;
    }
}
