/*
 * Collects enter and exit listeners, plus a map from each state to its event transitions. build
 * passes copies of the three outer maps to a StateMachine. Registering the same state, or the same
 * state and event, twice keeps only the last entry.
 */
package co.rallaro.sdk.stateful;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects a state machine's listeners and transitions; {@link #build()} makes the machine.
 */
public class StateMachineBuilder<S, E, C> {
    static final class Transition<S, C> {
        final S target;
        /**
         * Non-null only for an internal transition. StateMachine then runs this listener and skips
         * the exit and enter listeners.
         */
        final StateListener<C> internal;

        Transition(S target, StateListener<C> internal) {
            this.target = target;
            this.internal = internal;
        }
    }

    private final S initial;
    private final Map<S, Map<E, Transition<S, C>>> transitions = new HashMap<>();
    private final Map<S, StateListener<C>> enterListeners = new HashMap<>();
    private final Map<S, StateListener<C>> exitListeners = new HashMap<>();

    public StateMachineBuilder(S initial) {
        this.initial = initial;
    }

    public StateMachineBuilder<S, E, C> onEnter(S state, StateListener<C> listener) {
        enterListeners.put(state, listener);
        return this;
    }

    public StateMachineBuilder<S, E, C> onExit(S state, StateListener<C> listener) {
        exitListeners.put(state, listener);
        return this;
    }

    public StateMachineBuilder<S, E, C> transition(S from, E event, S to) {
        // A null listener marks an external transition, which runs the exit listener, then the
        // enter listener. from may equal to, so transition(A, go, A) runs A's exit and then A's
        // enter.
        transitions.computeIfAbsent(from, s -> new HashMap<>()).put(event, new Transition<>(to, null));
        return this;
    }

    public StateMachineBuilder<S, E, C> internal(S state, E event, StateListener<C> listener) {
        // The target is the same state, and the listener being set means the state never changes
        // and no exit or enter listener runs.
        transitions.computeIfAbsent(state, s -> new HashMap<>()).put(event, new Transition<>(state, listener));
        return this;
    }

    public StateMachine<S, E, C> build() {
        return new StateMachine<>(initial, new HashMap<>(transitions), new HashMap<>(enterListeners), new HashMap<>(exitListeners));
    }
}
