/*
 * Holds the one MobileBuildingData registry for the process; every call to get returns the
 * instance created when the class loads.
 */
package listeners;

/**
 * Screens waiting for ApiRequestManager's MobileBuildingData replies.
 */
public final class MobileBuildingDataListeners extends ListenerRegistry {
    private static final MobileBuildingDataListeners INSTANCE = new MobileBuildingDataListeners();

    public static MobileBuildingDataListeners get() {
        return INSTANCE;
    }
}
