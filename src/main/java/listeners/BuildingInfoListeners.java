/*
 * Holds the one BuildingInfo registry for the process; get and getInstance return the same
 * instance, so registrations and deliveries through either meet.
 */
package listeners;

/**
 * Screens waiting for ApiRequestManager's BuildingInfo replies.
 */
public final class BuildingInfoListeners extends ListenerRegistry {
    private static final BuildingInfoListeners INSTANCE = new BuildingInfoListeners();

    public static BuildingInfoListeners get() {
        return INSTANCE;
    }

    public static BuildingInfoListeners getInstance() {
        return INSTANCE;
    }
}
