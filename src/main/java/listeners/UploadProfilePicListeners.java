/*
 * Holds the one UploadProfilePic registry for the process; every call to get hands back that same
 * instance.
 */
package listeners;

/**
 * Screens waiting for ApiRequestManager's UploadProfilePic replies.
 */
public final class UploadProfilePicListeners extends ListenerRegistry {
    private static final UploadProfilePicListeners INSTANCE = new UploadProfilePicListeners();

    public static UploadProfilePicListeners get() {
        return INSTANCE;
    }
}
