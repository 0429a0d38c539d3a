/*
 * Holds the one TenantRequest registry for the process; each call to get returns that same
 * instance.
 */
package listeners;

/**
 * Screens waiting for ApiRequestManager's TenantRequest replies.
 */
public final class TenantRequestListeners extends ListenerRegistry {
    private static final TenantRequestListeners INSTANCE = new TenantRequestListeners();

    public static TenantRequestListeners get() {
        return INSTANCE;
    }
}
