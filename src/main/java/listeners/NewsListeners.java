package listeners;

/**
 * Screens waiting for ApiRequestManager's News replies.
 */
public final class NewsListeners extends ListenerRegistry {
    private static final NewsListeners INSTANCE = new NewsListeners();

    public static NewsListeners get() {
        return INSTANCE;
    }
}
