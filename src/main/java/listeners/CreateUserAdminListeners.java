/*
 * Holds the one CreateUserAdmin registry for the process; get and getInstance both return it, so
 * an observer added through one sees deliveries made through the other.
 */
package listeners;

/**
 * Screens waiting for ApiRequestManager's CreateUserAdmin replies.
 */
public final class CreateUserAdminListeners extends ListenerRegistry {
    private static final CreateUserAdminListeners INSTANCE = new CreateUserAdminListeners();

    public static CreateUserAdminListeners get() {
        return INSTANCE;
    }

    public static CreateUserAdminListeners getInstance() {
        return INSTANCE;
    }
}
