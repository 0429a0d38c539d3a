package listeners;

/**
 * Returned when a listener is registered; remove() unregisters it again.
 */
public interface ListenerHandle {
    void remove();
}
