/*
 * Maps each pair of current state and event to one target state and action, and on a trigger
 * enters that state, publishes it to observers, then runs the action. Transitions are declared
 * through TransitionBuilder, which collects a target, source states and an event, then registers
 * one StateTransition per source state in a map keyed by packed ordinals. Triggering looks up the
 * pair under the machine's lock. A missing pair raises StateTransitionDoesNotExistException, which
 * trigger turns into FatalError. Declaring the same pair twice raises
 * InvalidStateTransitionException.
 */
package com.mellarel.security.mobileaccess;

import android.annotation.SuppressLint;

import rx.subjects.PublishSubject;

import java.util.HashMap;

import rx.Observable;

/**
 * Implements a simple state machine which implements triggered state transitions and entry state actions.
 * @param <TState> The enumeration of possible state values.
 * @param <TEvent> The enumeration of possible state trigger events.
 */
class StateMachine<TState extends Enum<TState>, TEvent extends Enum<TEvent>>
{
    /**
     * Keyed by getTransitionMapKey, so each source state and event pair has at most one entry,
     * because transitionTo refuses duplicates.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer,StateTransition> mTransitionStateMap;
    /**
     * Emits each newly entered state; as a PublishSubject it does not replay, so a late subscriber
     * only sees later changes.
     */
    private PublishSubject<TState> mStateChanges;
    private TState      mCurrentState;

    StateMachine(TState initialState)
    {
        mTransitionStateMap = new HashMap<>();
        mStateChanges       = PublishSubject.create();
        mCurrentState       = initialState;
    }

    /**
     * Sets the state before emitting, so a subscriber calling getCurrentState during onNext
     * already sees the new state.
     */
    private void enterState(TState state)
    {
        mCurrentState = state;
        mStateChanges.onNext(mCurrentState);
    }

    private int getTransitionMapKey(TState fromState, TEvent trigger)
    {
        Util.Assert(fromState.ordinal() < Short.MAX_VALUE,"State count is too high");//Too many states
        Util.Assert(trigger.ordinal() <   Short.MAX_VALUE, "Event count is too high");//Too many events

        // Packs the state ordinal into the upper 16 bits and the event ordinal into the lower 16:
        // state 2 with event 3 gives 0x00020003, which is 131075. Keys stay distinct while both
        // ordinals are below 65536.
        int result = fromState.ordinal();
        result <<= 16;
        result |= trigger.ordinal();
        return result;
    }

    /**
     * Only forgets transitions; the current state and the subject are kept, so any later trigger
     * finds no transition.
     */
    void dispose()
    {
        mTransitionStateMap.clear();
    }

    TState getCurrentState()
    {
        return mCurrentState;
    }

    public Observable<TState> getStateChanges()
    {
        return mStateChanges;
    }

    TransitionBuilder transition()
    {
        return new TransitionBuilder();
    }

    /**
     * Registers source states in array order; if one pair already exists, the exception ends the
     * loop with the earlier sources already registered.
     */
    StateMachine<TState, TEvent> transitionTo(TState targetState, TState[] fromStates, TEvent event, TransitionAction transitionAction) throws InvalidStateTransitionException
    {
        for ( TState fromState : fromStates )
        {
            transitionTo(targetState, fromState, event, transitionAction);
        }
        return this;
    }

    /**
     * Turns a missing transition into the unchecked FatalError, for callers that treat an
     * undeclared event as impossible.
     */
    void trigger(TEvent trigger, Object argument)
    {
        try
        {
            triggerOrThrow(trigger, argument);
        }
        catch (StateTransitionDoesNotExistException e )
        {
            throw new FatalError("can't trigger", e);
        }
    }

    /**
     * Synchronized so that lookup, state change, observer notification and action form one step;
     * observers and the action run on the calling thread while the lock is held.
     */
    synchronized void triggerOrThrow(TEvent trigger, Object argument)  throws StateTransitionDoesNotExistException
    {
        int key = getTransitionMapKey(mCurrentState, trigger);

        StateTransition target = null;

        if (mTransitionStateMap.containsKey(key))
        {
            target = mTransitionStateMap.get(key);
        }

        // Reached when the current state has no transition for this event; the state is left
        // unchanged.
        if (target == null)
        {
            throw new StateTransitionDoesNotExistException(mCurrentState.toString(), trigger.toString());
        }

        target.transit(argument);
    }

    /**
     * Starts a builder with its target already set; chain from and withEvent, then end with
     * action, noAction or handler.
     */
    StateMachine<TState, TEvent>.TransitionBuilder transitionTo(TState toState)
    {
        return transition().to(toState);
    }

    void trigger(TEvent trigger)
    {
        trigger(trigger, null);
    }

    /**
     * Nothing is registered until action, noAction or handler is called, and action expects the
     * target, sources and event to be set by then.
     */
    class TransitionBuilder
    {
        private TState  mToState;
        private TState[] mFromStates;
        private TEvent mEvent;

        TransitionBuilder()
        {
        }

        /**
         * Registers the transition with an action that ignores its arguments, so only the state
         * change and its notification happen.
         */
        public StateMachine<TState, TEvent> noAction() throws InvalidStateTransitionException
        {
            return action(new TransitionAction<TState>() {
                @Override
                public void call(Object arg1, TState arg2)
                {
                }
            });
        }

        @SuppressLint("Assert")
        public StateMachine<TState, TEvent> action(TransitionAction transitionAction) throws InvalidStateTransitionException {
            Util.AssertNotNull(mToState);
            Util.Assert(mFromStates != null && mFromStates.length > 0);
            Util.AssertNotNull(mEvent);

            return transitionTo(mToState, mFromStates, mEvent, transitionAction);
        }

        /**
         * Keeps the varargs array itself; each element becomes a separate map entry when the
         * transition is registered.
         */
        @SafeVarargs
        public final TransitionBuilder from(TState... fromStates)
        {
            mFromStates = fromStates;
            return this;
        }

        /**
         * Same as action, but rethrows a duplicate declaration as the unchecked FatalError, so
         * declarations need no throws clause.
         */
        public StateMachine<TState, TEvent> handler(TransitionAction transitionAction)
        {
            try
            {
                return action(transitionAction);
            }
            catch (InvalidStateTransitionException e)
            {
                throw new FatalError("State machine transition handler declaration threw exception", e);
            }
        }

        public TransitionBuilder to(TState state)
        {
            mToState = state;
            return this;
        }

        TransitionBuilder withEvent(TEvent event)
        {
            mEvent = event;
            return this;
        }
    }

    /**
     * One instance is stored per source state and event key, pairing the target state with the
     * action run after entering it.
     */
    private class StateTransition
    {

        private final TState mState;
        private final TransitionAction mTransitionAction;

        private StateTransition(TState state, TransitionAction transitionAction)
        {
            mState = state;
            mTransitionAction = transitionAction;
        }

        private void transit(Object arg)
        {
            TState current = getCurrentState();

            // A transition whose target is already the current state does nothing, with no
            // notification and no action, as when a declaration lists its own target among its
            // sources.
            if (current == mState)
            {
                return;
            }

            enterState(mState);

            // Runs after observers have seen the new state and receives the state just left, so
            // the action can tell which source fired it.
            mTransitionAction.call(arg, current);
        }
    }

    StateMachine<TState, TEvent> transitionTo(TState targetState, TState fromState, TEvent event, TransitionAction transitionAction) throws InvalidStateTransitionException
    {
        // Uses the same packing as triggerOrThrow, so lookups there match entries made here.
        int key = getTransitionMapKey(fromState, event);

        //Only allow 1 transition per trigger
        if(mTransitionStateMap.containsKey(key))
            throw new InvalidStateTransitionException(targetState.name(), fromState.name(), event.name()); //Should never run used to ensure one transition per event per state

        StateTransition stateTransition = new StateTransition(targetState, transitionAction);
        mTransitionStateMap.put(key, stateTransition);

        return this;
    }

    /**
     * Nested interfaces are implicitly static, so this TState is the interface's own parameter,
     * separate from the machine's.
     */
    public interface TransitionAction<TState>
    {
        void call(Object arg, TState previousState);
    }
}
