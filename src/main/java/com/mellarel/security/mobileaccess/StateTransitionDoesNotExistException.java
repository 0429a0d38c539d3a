package com.mellarel.security.mobileaccess;

/**
 * A state machine has no transition for a trigger in its current state.
 */
class StateTransitionDoesNotExistException extends RuntimeException {
    StateTransitionDoesNotExistException(String currentState, String trigger) {
        super("No transition from " + currentState + " on " + trigger);
    }
}
