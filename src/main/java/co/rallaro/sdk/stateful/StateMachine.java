package co.rallaro.sdk.stateful;

import java.util.Map;

/**
 * A finite state machine: an event is applied only where the current state has a transition for
 * it; leaving runs the old state's exit listener, entering the new state's enter listener, and an
 * internal transition only its own listener.
 */
public class StateMachine<S, E, C> {
    private final Map<S, Map<E, StateMachineBuilder.Transition<S, C>>> transitions;
    private final Map<S, StateListener<C>> enterListeners;
    private final Map<S, StateListener<C>> exitListeners;
    private S state;

    StateMachine(S initial, Map<S, Map<E, StateMachineBuilder.Transition<S, C>>> transitions,
                 Map<S, StateListener<C>> enterListeners, Map<S, StateListener<C>> exitListeners) {
        this.state = initial;
        this.transitions = transitions;
        this.enterListeners = enterListeners;
        this.exitListeners = exitListeners;
    }

    public synchronized S getState() {
        return state;
    }

    public synchronized boolean accepts(E event) {
        Map<E, StateMachineBuilder.Transition<S, C>> byEvent = transitions.get(state);
        return byEvent != null && byEvent.containsKey(event);
    }

    /**
     * Applies the event; throws IllegalStateException when the current state does not accept it.
     */
    public synchronized void apply(E event, C context) {
        Map<E, StateMachineBuilder.Transition<S, C>> byEvent = transitions.get(state);
        StateMachineBuilder.Transition<S, C> transition = byEvent != null ? byEvent.get(event) : null;
        if (transition == null) {
            throw new IllegalStateException("Event " + event + " is not accepted in state " + state);
        }
        if (transition.internal != null) {
            transition.internal.accept(context);
            return;
        }
        StateListener<C> exit = exitListeners.get(state);
        if (exit != null) {
            exit.accept(context);
        }
        state = transition.target;
        StateListener<C> enter = enterListeners.get(state);
        if (enter != null) {
            enter.accept(context);
        }
    }
}
