/*
 * Holds the single ITService registry; get and getInstance return the same instance, created once
 * when the class is loaded.
 */
package listeners;

/**
 * Screens waiting for ApiRequestManager's ITService replies.
 */
public final class ITServiceListeners extends ListenerRegistry {
    private static final ITServiceListeners INSTANCE = new ITServiceListeners();

    public static ITServiceListeners get() {
        return INSTANCE;
    }

    public static ITServiceListeners getInstance() {
        return INSTANCE;
    }
}
