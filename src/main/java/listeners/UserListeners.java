package listeners;

/**
 * Screens waiting for ApiRequestManager's User replies.
 */
public final class UserListeners extends ListenerRegistry {
    private static final UserListeners INSTANCE = new UserListeners();

    public static UserListeners get() {
        return INSTANCE;
    }
}
