package listeners;

/**
 * Screens waiting for ApiRequestManager's CardList replies.
 */
public final class CardListListeners extends ListenerRegistry {
    private static final CardListListeners INSTANCE = new CardListListeners();

    public static CardListListeners get() {
        return INSTANCE;
    }
}
