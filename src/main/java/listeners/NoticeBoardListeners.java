/*
 * Holds the one NoticeBoard registry for the process; get and getInstance return the same
 * instance, so observers and deliveries through either name meet.
 */
package listeners;

/**
 * Screens waiting for ApiRequestManager's NoticeBoard replies.
 */
public final class NoticeBoardListeners extends ListenerRegistry {
    private static final NoticeBoardListeners INSTANCE = new NoticeBoardListeners();

    public static NoticeBoardListeners get() {
        return INSTANCE;
    }

    public static NoticeBoardListeners getInstance() {
        return INSTANCE;
    }
}
