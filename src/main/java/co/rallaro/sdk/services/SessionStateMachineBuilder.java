/*
 * Builds the session lifecycle as a table for StateMachineBuilder: the start state, enter and exit
 * listeners taken from Session, and for each state the events that move it elsewhere or are
 * absorbed in place. transition changes state, while internal runs a listener without leaving. The
 * main path runs INIT, CONNECTING, READING_NONCE, then REQUESTING or READY, then WRITING and
 * READING_INFO back to READY. Disconnects and errors fall back to CONNECTING_WAIT or IDLE. CLOSED
 * leads to LOST from every other state, and LOST absorbs every event.
 */
package co.rallaro.sdk.services;

import co.rallaro.sdk.stateful.StateListener;
import co.rallaro.sdk.stateful.StateMachineBuilder;

class SessionStateMachineBuilder extends StateMachineBuilder {

    SessionStateMachineBuilder() {
        // INIT is the state the built machine starts in.
        super(Session.State.INIT);

        // Enter listeners for twelve states; PENDING_NETWORK gets none, so entering it runs no
        // callback registered here.
        onEnter(Session.State.INIT, Session.onEnterInit)
                .onEnter(Session.State.CONNECTING, Session.onEnterConnecting)
                .onEnter(Session.State.CONNECTING_WAIT, Session.onEnterConnectingWait)
                .onEnter(Session.State.READING_NONCE, Session.onEnterReadingNonce)
                .onEnter(Session.State.READING_INFO, Session.onEnterReadingInfo)
                .onEnter(Session.State.REQUESTING, Session.onEnterRequesting)
                .onEnter(Session.State.REQUESTING_WAIT, Session.onEnterRequestingWait)
                .onEnter(Session.State.READY, Session.onEnterReady)
                .onEnter(Session.State.WRITING, Session.onEnterWriting)
                .onEnter(Session.State.IDLE, Session.onEnterIdle)
                .onEnter(Session.State.IGNORED, Session.onEnterIgnored)
                .onEnter(Session.State.LOST, Session.onEnterLost);

        // Ten exit listeners; REQUESTING, PENDING_NETWORK and LOST have none, and READING_NONCE
        // uses onExitReading as it stands.
        onExit(Session.State.INIT, Session.onExitInit)
                .onExit(Session.State.CONNECTING, Session.onExitConnecting)
                .onExit(Session.State.CONNECTING_WAIT, Session.onExitConnectingWait)
                .onExit(Session.State.READING_NONCE, Session.onExitReading)
                .onExit(Session.State.READING_INFO, Session.onExitReadingInfo)
                .onExit(Session.State.REQUESTING_WAIT, Session.onExitRequestingWait)
                .onExit(Session.State.WRITING, Session.onExitWriting)
                .onExit(Session.State.READY, Session.onExitReady)
                .onExit(Session.State.IDLE, Session.onExitIdle)
                .onExit(Session.State.IGNORED, Session.onExitIgnored);

        /*
         * Internal transitions run their listener while the machine stays in the same state;
         * transition(...) is used where the state changes.
         */
        transition(Session.State.INIT, Session.Event.CONNECT, Session.State.CONNECTING)
                .transition(Session.State.INIT, Session.Event.DISCONNECTED, Session.State.INIT)
                .transition(Session.State.INIT, Session.Event.ERROR, Session.State.INIT)
                .transition(Session.State.INIT, Session.Event.TIMEOUT, Session.State.LOST)
                .transition(Session.State.INIT, Session.Event.CLOSED, Session.State.LOST)
                .internal(Session.State.INIT, Session.Event.INITIALIZED, Session.onEnterIdle);

        // CONNECTED moves on to reading the nonce, while CONNECT_OK goes straight to IDLE. Cancel,
        // disconnect, error, SIGNAL_WEAK and TIMEOUT all park in CONNECTING_WAIT, making this the
        // only state where TIMEOUT does not end in LOST. NETWORK_UNAVAILABLE is the only way into
        // PENDING_NETWORK, and BLUETOOTH_UNAVAILABLE drops to IDLE. PENDING_WRITE is absorbed with
        // no state change.
        transition(Session.State.CONNECTING, Session.Event.CONNECTED,
                Session.State.READING_NONCE)
                .transition(Session.State.CONNECTING, Session.Event.CONNECT_OK,
                        Session.State.IDLE)
                .transition(Session.State.CONNECTING, Session.Event.CANCEL_CONNECT,
                        Session.State.CONNECTING_WAIT)
                .transition(Session.State.CONNECTING, Session.Event.DISCONNECTED,
                        Session.State.CONNECTING_WAIT)
                .transition(Session.State.CONNECTING, Session.Event.ERROR,
                        Session.State.CONNECTING_WAIT)
                .transition(Session.State.CONNECTING, Session.Event.TIMEOUT,
                        Session.State.CONNECTING_WAIT)
                .transition(Session.State.CONNECTING, Session.Event.NETWORK_UNAVAILABLE,
                        Session.State.PENDING_NETWORK)
                .transition(Session.State.CONNECTING, Session.Event.BLUETOOTH_UNAVAILABLE,
                        Session.State.IDLE)
                .transition(Session.State.CONNECTING, Session.Event.SIGNAL_WEAK,
                        Session.State.CONNECTING_WAIT)
                .transition(Session.State.CONNECTING, Session.Event.CLOSED,
                        Session.State.LOST)
                .internal(Session.State.CONNECTING, Session.Event.PENDING_WRITE,
                        StateListener.NOOP);

        // A CONNECTED that still arrives while waiting carries on as from CONNECTING. RETRY
        // returns to CONNECTING, while RETRY_ERROR, TIMEOUT and CLOSED give up to LOST. Further
        // disconnects, errors and pending writes are absorbed with no listener and no state
        // change.
        transition(Session.State.CONNECTING_WAIT, Session.Event.CONNECTED,
                Session.State.READING_NONCE)
                .transition(Session.State.CONNECTING_WAIT, Session.Event.RETRY,
                        Session.State.CONNECTING)
                .transition(Session.State.CONNECTING_WAIT, Session.Event.RETRY_ERROR,
                        Session.State.LOST)
                .transition(Session.State.CONNECTING_WAIT, Session.Event.TIMEOUT,
                        Session.State.LOST)
                .transition(Session.State.CONNECTING_WAIT, Session.Event.CLOSED,
                        Session.State.LOST)
                .internal(Session.State.CONNECTING_WAIT, Session.Event.DISCONNECTED,
                        StateListener.NOOP)
                .internal(Session.State.CONNECTING_WAIT, Session.Event.ERROR,
                        StateListener.NOOP)
                .internal(Session.State.CONNECTING_WAIT, Session.Event.PENDING_WRITE,
                        StateListener.NOOP);

        // READ_OK leads to REQUESTING, while NONCE_OK skips straight to READY. READ_ERROR is a
        // self-transition registered with transition, whereas RETRY uses internal to rerun the
        // enter listener directly. MISSING_CHARACTERISTIC, DISCONNECTED and ERROR fall back to
        // CONNECTING_WAIT.
        transition(Session.State.READING_NONCE, Session.Event.MISSING_CHARACTERISTIC,
                Session.State.CONNECTING_WAIT)
                .transition(Session.State.READING_NONCE, Session.Event.READ_OK,
                        Session.State.REQUESTING)
                .transition(Session.State.READING_NONCE, Session.Event.NONCE_OK,
                        Session.State.READY)
                .transition(Session.State.READING_NONCE, Session.Event.READ_ERROR,
                        Session.State.READING_NONCE)
                .internal(Session.State.READING_NONCE, Session.Event.RETRY,
                        Session.onEnterReadingNonce)
                .transition(Session.State.READING_NONCE, Session.Event.DISCONNECTED,
                        Session.State.CONNECTING_WAIT)
                .transition(Session.State.READING_NONCE, Session.Event.ERROR,
                        Session.State.CONNECTING_WAIT)
                .transition(Session.State.READING_NONCE, Session.Event.CLOSED,
                        Session.State.LOST)
                .transition(Session.State.READING_NONCE, Session.Event.TIMEOUT,
                        Session.State.LOST);

        // REQUEST_OK reaches READY, and an ordinary REQUEST_ERROR waits in REQUESTING_WAIT.
        // REQUEST_BAD_ERROR and REQUEST_NOT_FOUND send the session to IGNORED. Disconnects,
        // errors, READ_OK and READ_ERROR are swallowed, so none of them takes the session out of
        // REQUESTING.
        transition(Session.State.REQUESTING, Session.Event.REQUEST_OK,
                Session.State.READY)
                .transition(Session.State.REQUESTING, Session.Event.REQUEST_ERROR,
                        Session.State.REQUESTING_WAIT)
                .transition(Session.State.REQUESTING, Session.Event.REQUEST_BAD_ERROR,
                        Session.State.IGNORED)
                .transition(Session.State.REQUESTING, Session.Event.REQUEST_NOT_FOUND,
                        Session.State.IGNORED)
                .transition(Session.State.REQUESTING, Session.Event.CLOSED,
                        Session.State.LOST)
                .transition(Session.State.REQUESTING, Session.Event.TIMEOUT,
                        Session.State.LOST)
                .internal(Session.State.REQUESTING, Session.Event.DISCONNECTED,
                        StateListener.NOOP)
                .internal(Session.State.REQUESTING, Session.Event.ERROR,
                        StateListener.NOOP)
                .internal(Session.State.REQUESTING, Session.Event.READ_OK,
                        StateListener.NOOP)
                .internal(Session.State.REQUESTING, Session.Event.READ_ERROR,
                        StateListener.NOOP);

        // RETRY restarts from reading the nonce rather than from REQUESTING. RETRY_ERROR goes back
        // to INIT, unlike CONNECTING_WAIT, where it leads to LOST.
        transition(Session.State.REQUESTING_WAIT, Session.Event.RETRY, Session.State.READING_NONCE)
                .transition(Session.State.REQUESTING_WAIT, Session.Event.RETRY_ERROR, Session.State.INIT)
                .transition(Session.State.REQUESTING_WAIT, Session.Event.CLOSED, Session.State.LOST)
                .transition(Session.State.REQUESTING_WAIT, Session.Event.TIMEOUT, Session.State.LOST)
                .internal(Session.State.REQUESTING_WAIT, Session.Event.DISCONNECTED, StateListener.NOOP)
                .internal(Session.State.REQUESTING_WAIT, Session.Event.ERROR, StateListener.NOOP)
                .internal(Session.State.REQUESTING_WAIT, Session.Event.READ_OK, StateListener.NOOP)
                .internal(Session.State.REQUESTING_WAIT, Session.Event.READ_ERROR, StateListener.NOOP);

        // PENDING_WRITE is the only way from READY into WRITING, and PENDING_CONNECT reconnects.
        // DISCONNECTED and ERROR drop to IDLE, and a WRITE_OK arriving here is absorbed.
        transition(Session.State.READY, Session.Event.DISCONNECTED, Session.State.IDLE)
                .transition(Session.State.READY, Session.Event.ERROR, Session.State.IDLE)
                .transition(Session.State.READY, Session.Event.PENDING_CONNECT, Session.State.CONNECTING)
                .transition(Session.State.READY, Session.Event.PENDING_WRITE, Session.State.WRITING)
                .transition(Session.State.READY, Session.Event.CLOSED, Session.State.LOST)
                .transition(Session.State.READY, Session.Event.TIMEOUT, Session.State.LOST)
                .transition(Session.State.READY, Session.Event.REQUEST_BAD_ERROR, Session.State.IGNORED)
                .internal(Session.State.READY, Session.Event.WRITE_OK, StateListener.NOOP);

        // WRITE_OK continues to READING_INFO, which closes the loop back to READY. WRITE_ERROR and
        // WRITE_EXPIRED go back to READING_NONCE, and WRITE_TIMEOUT is a self-transition, unlike
        // RETRY, which reruns the enter listener through internal. PERMISSION_ERROR is handled in
        // this state alone and moves to IGNORED.
        transition(Session.State.WRITING, Session.Event.MISSING_CHARACTERISTIC, Session.State.CONNECTING_WAIT)
                .transition(Session.State.WRITING, Session.Event.WRITE_OK, Session.State.READING_INFO)
                .transition(Session.State.WRITING, Session.Event.WRITE_ERROR, Session.State.READING_NONCE)
                .transition(Session.State.WRITING, Session.Event.WRITE_EXPIRED, Session.State.READING_NONCE)
                .transition(Session.State.WRITING, Session.Event.WRITE_TIMEOUT, Session.State.WRITING)
                .internal(Session.State.WRITING, Session.Event.RETRY, Session.onEnterWriting)
                .transition(Session.State.WRITING, Session.Event.DISCONNECTED, Session.State.CONNECTING_WAIT)
                .transition(Session.State.WRITING, Session.Event.ERROR, Session.State.CONNECTING_WAIT)
                .transition(Session.State.WRITING, Session.Event.CLOSED, Session.State.LOST)
                .transition(Session.State.WRITING, Session.Event.PERMISSION_ERROR, Session.State.IGNORED)
                .transition(Session.State.WRITING, Session.Event.TIMEOUT, Session.State.LOST)
                .internal(Session.State.WRITING, Session.Event.PENDING_WRITE, StateListener.NOOP);

        // Both outcomes of the info read return to READY, so a failed info read does not end the
        // session. A lost link goes to IDLE rather than CONNECTING_WAIT, and RETRY reruns the
        // enter listener in place.
        transition(Session.State.READING_INFO, Session.Event.READ_INFO_OK, Session.State.READY)
                .transition(Session.State.READING_INFO, Session.Event.READ_INFO_ERROR, Session.State.READY)
                .transition(Session.State.READING_INFO, Session.Event.DISCONNECTED, Session.State.IDLE)
                .transition(Session.State.READING_INFO, Session.Event.ERROR, Session.State.IDLE)
                .transition(Session.State.READING_INFO, Session.Event.CLOSED, Session.State.LOST)
                .transition(Session.State.READING_INFO, Session.Event.TIMEOUT, Session.State.LOST)
                .internal(Session.State.READING_INFO, Session.Event.RETRY, Session.onEnterReadingInfo)
                .internal(Session.State.READING_INFO, Session.Event.PENDING_WRITE, StateListener.NOOP);

        // PENDING_CONNECT and PENDING_WRITE both start a new connection from IDLE, ADVERTISEMENT
        // is a self-transition, and disconnects or errors are absorbed.
        transition(Session.State.IDLE, Session.Event.ADVERTISEMENT, Session.State.IDLE)
                .transition(Session.State.IDLE, Session.Event.PENDING_CONNECT, Session.State.CONNECTING)
                .transition(Session.State.IDLE, Session.Event.PENDING_WRITE, Session.State.CONNECTING)
                .transition(Session.State.IDLE, Session.Event.TIMEOUT, Session.State.LOST)
                .transition(Session.State.IDLE, Session.Event.CLOSED, Session.State.LOST)
                .internal(Session.State.IDLE, Session.Event.DISCONNECTED, StateListener.NOOP)
                .internal(Session.State.IDLE, Session.Event.ERROR, StateListener.NOOP);

        // Left by CONNECT to CONNECTING or by NETWORK_AVAILABLE to IDLE, and no listeners are
        // registered for this state.
        transition(Session.State.PENDING_NETWORK, Session.Event.CONNECT, Session.State.CONNECTING)
                .transition(Session.State.PENDING_NETWORK, Session.Event.CLOSED, Session.State.LOST)
                .transition(Session.State.PENDING_NETWORK, Session.Event.TIMEOUT, Session.State.LOST)
                .transition(Session.State.PENDING_NETWORK, Session.Event.NETWORK_AVAILABLE, Session.State.IDLE)
                .internal(Session.State.PENDING_NETWORK, Session.Event.DISCONNECTED, StateListener.NOOP);

        // Among the events registered here, only TIMEOUT and CLOSED leave IGNORED, and both lead
        // to LOST.
        transition(Session.State.IGNORED, Session.Event.TIMEOUT, Session.State.LOST)
                .transition(Session.State.IGNORED, Session.Event.CLOSED, Session.State.LOST)
                .internal(Session.State.IGNORED, Session.Event.DISCONNECTED, StateListener.NOOP)
                .internal(Session.State.IGNORED, Session.Event.ERROR, StateListener.NOOP);

        // LOST is terminal: every event is handled there as a no-op.
        for (Session.Event event : Session.Event.values()) {
            // Registration loops over Event.values(), so a constant added to the enum is covered
            // in LOST without editing this table.
            this.internal(Session.State.LOST, event, StateListener.NOOP);
        }
    }
}
