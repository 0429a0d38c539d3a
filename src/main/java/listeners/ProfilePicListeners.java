package listeners;

/**
 * Screens waiting for ApiRequestManager's ProfilePic replies.
 */
public final class ProfilePicListeners extends ListenerRegistry {
    private static final ProfilePicListeners INSTANCE = new ProfilePicListeners();

    public static ProfilePicListeners get() {
        return INSTANCE;
    }
}
