/*
 * Holds the single Category registry; get and getInstance return the same instance, so observers
 * added through either name receive every delivery.
 */
package listeners;

/**
 * Screens waiting for ApiRequestManager's Category replies.
 */
public final class CategoryListeners extends ListenerRegistry {
    private static final CategoryListeners INSTANCE = new CategoryListeners();

    public static CategoryListeners get() {
        return INSTANCE;
    }

    public static CategoryListeners getInstance() {
        return INSTANCE;
    }
}
