package listeners;

import java.util.Observable;

/**
 * A registry of the screens waiting for one kind of legacy ApiRequestManager reply: observers
 * register with addObserver, and deliver hands each of them the parsed reply (null on failure).
 */
public class ListenerRegistry extends Observable {

    public void deliver(Object result) {
        setChanged();
        notifyObservers(result);
    }
}
