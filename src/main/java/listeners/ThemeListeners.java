/*
 * Holds the single Theme registry; get and getInstance are interchangeable, both returning the one
 * instance created at class load.
 */
package listeners;

/**
 * Screens waiting for ApiRequestManager's Theme replies.
 */
public final class ThemeListeners extends ListenerRegistry {
    private static final ThemeListeners INSTANCE = new ThemeListeners();

    public static ThemeListeners get() {
        return INSTANCE;
    }

    public static ThemeListeners getInstance() {
        return INSTANCE;
    }
}
