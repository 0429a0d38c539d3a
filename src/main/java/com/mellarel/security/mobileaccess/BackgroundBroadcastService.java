/*
 * Declares the app-wide broadcast contract for mobile access events: string constants that name
 * the intent actions, their extra keys and the connection manager state values, plus paired
 * methods to send each event and to register for it. Each broadcast method has a matching
 * add…Listener method whose listener receives a Context followed by that method's arguments.
 * Listeners stay attached until the returned Subscription is unsubscribed.
 */
package com.mellarel.security.mobileaccess;

import android.content.Context;
import android.os.Parcelable;

import rx.functions.Action2;
import rx.functions.Action5;
import rx.Subscription;

interface BackgroundBroadcastService {

    String KEY_BROADCAST_READER = "com.mellarel.broadcast.KEY_ACCESS_READER";

    /**
     * Each constant name and its string value differ in their last word, so any receiver matching
     * on the raw string has to use the value and not the name.
     */
    String KEY_CONNECTION_INFORMATION_CONNECTION_REASON = "com.mellarel.broadcast.KEY_CONNECTION_INFORMATION_CONNECTION_REQUEST";
    String KEY_CONNECTION_INFORMATION_CONNECTION_READER = "com.mellarel.broadcast.KEY_CONNECTION_INFORMATION_CONNECTION_ID";
    String KEY_CONNECTION_INFORMATION_CONNECTION_STATE = "com.mellarel.broadcast.KEY_CONNECTION_INFORMATION_CONNECTION_STATE";
    String KEY_CONNECTION_INFORMATION_CONNECTION_DATA = "com.mellarel.broadcast.KEY_CONNECTION_INFORMATION_CONNECTION_DATA";
    String KEY_CONNECTION_MANAGER_STATE = "com.mellarel.broadcast.KEY_CONNECTION_MANAGER_STATE";
    String KEY_ADVERTISEMENT_INFORMATION_READER = "com.mellarel.broadcast.KEY_ADVERTISEMENT_INFORMATION_HANDLE";
    String INTENT_CONNECTION_INFORMATION = "com.mellarel.broadcast.INTENT_CONNECTION_INFORMATION";
    String INTENT_READER_UNAVAILABLE = "com.mellarel.broadcast.INTENT_READER_UNAVAILABLE";
    String INTENT_ADVERTISEMENT_INFORMATION = "com.mellarel.broadcast.INTENT_ADVERTISEMENT_INFORMATION";
    String INTENT_NFC_RETURN_TO_READER_REQUIRED = "com.mellarel.broadcast.INTENT_NFC_SESSION_PAUSED";
    String INTENT_NFC_RETURNED_TO_READER = "com.mellarel.broadcast.INTENT_NFC_SESSION_RESUMED";
    String INTENT_CONNECTION_MANAGER = "com.mellarel.broadcast.INTENT_CONNECTION_MANAGER";

    /**
     * These are the three fixed strings for the connection manager state, which
     * broadcastConnectionManagerState and its listener carry as a plain String.
     */
    String VALUE_CONNECTION_MANAGER_STATE_ENABLED = "ENABLED";
    String VALUE_CONNECTION_MANAGER_STATE_DISABLED = "DISABLED";
    String VALUE_CONNECTION_MANAGER_STATE_SCAN_FAILED = "SCAN_FAILED";

    void broadcastNfcReturnedToReader(Reader reader);
    void broadcastReturnToReaderRequired(Reader reader);
    void broadcastConnectionManagerState(String state);
    void broadcastDeviceConnectionStateChanged(Reader reader, ConnectReason reason, ReaderConnectionState readerConnectionState, Parcelable readerExtras);
    void broadcastReaderUpdate(ReaderAttributes readerAttributes);
    void broadcastReaderUnavailable(ReaderAttributes readerAttributes);

    /**
     * Each registration returns an rx Subscription, and unsubscribing it removes that one
     * listener. The Action5 listener takes a Context followed by the same four values passed to
     * broadcastDeviceConnectionStateChanged.
     */
    Subscription addReaderUpdateListener(Action2<Context, ReaderAttributes> listener);
    Subscription addReaderUnavailableListener(Action2<Context, ReaderAttributes> listener);
    Subscription addNfcReturnedToReaderListener(Action2<Context, Reader> listener);
    Subscription addNfcReturnToReaderRequiredListener(Action2<Context, Reader> listener);
    Subscription addConnectionManagerStateListener(Action2<Context, String> listener);
    Subscription addConnectionStateListener(Action5<Context, Reader, ConnectReason, ReaderConnectionState, Parcelable> listener);
}
