package com.mellarel.security.mobileaccess;

/**
 * A state machine was asked to move along a transition it does not allow.
 */
class InvalidStateTransitionException extends RuntimeException {
    InvalidStateTransitionException(String targetState, String fromState, String event) {
        super("Invalid transition to " + targetState + " from " + fromState + " on " + event);
    }
}
