/*
 * Holds the one BuildingData registry for the process; get and getInstance are interchangeable,
 * both returning the instance created when the class loads.
 */
package listeners;

/**
 * Screens waiting for ApiRequestManager's BuildingData replies.
 */
public final class BuildingDataListeners extends ListenerRegistry {
    private static final BuildingDataListeners INSTANCE = new BuildingDataListeners();

    public static BuildingDataListeners get() {
        return INSTANCE;
    }

    public static BuildingDataListeners getInstance() {
        return INSTANCE;
    }
}
