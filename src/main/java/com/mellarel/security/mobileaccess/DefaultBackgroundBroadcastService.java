/*
 * Turns the app-local LocalBroadcastManager into a typed publish/subscribe channel for
 * connection-manager state, reader connection state, NFC session pause and resume, and reader
 * advertisement events. Each broadcast method builds an Intent with a fixed action string, the
 * default category and named extras. The matching add...Listener method registers a receiver for
 * the same action, unpacks those extras into typed values and passes them to the caller's action.
 * Sender and receiver must agree on action names and extra keys, and enum values travel as their
 * name() strings. A listener stays registered until the Subscription it returns is unsubscribed.
 */
package com.mellarel.security.mobileaccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import rx.subscriptions.Subscriptions;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action2;
import rx.functions.Action5;

class DefaultBackgroundBroadcastService implements BackgroundBroadcastService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultBackgroundBroadcastService.class);

    private Context mContext;

    DefaultBackgroundBroadcastService(Context context) {
        this.mContext = context;
    }

    /**
     * Wraps listener in a BroadcastReceiver registered for one action and returns a Subscription
     * that unregisters it. The manager and receiver are captured in final locals so that
     * unsubscribing removes exactly this registration and no other.
     */
    private Subscription addBroadcastListener(String action, final Action2<Context, Intent> listener) {
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                listener.call(context, intent);
            }
        };

        IntentFilter intentFilter = new IntentFilter(action);
        // Every broadcast below adds CATEGORY_DEFAULT, and an IntentFilter matches only when it
        // lists every category the Intent carries, so without this line none of those broadcasts
        // would reach the receiver.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        return Subscriptions.create(new Action0() {
            @Override
            public void call() {
                // A RuntimeException from unregistering is logged and swallowed, so unsubscribing
                // never throws to the caller.
                try {
                    localBroadcastManager.unregisterReceiver(broadcastReceiver);
                } catch (RuntimeException exception) {
                    LOG.error("UnregisterReceiver error", exception);
                }
            }
        });
    }

    @Override
    public Subscription addConnectionManagerStateListener(final Action2<Context, String> listener) {
        return addBroadcastListener("com.mellarel.broadcast.INTENT_CONNECTION_MANAGER", new Action2<Context, Intent>() {
            @Override
            public void call(Context context, Intent intent) {
                // A broadcast without the state extra makes requireNonNull throw inside onReceive,
                // before listener is called.
                String state = Objects.requireNonNull(
                        intent.getStringExtra("com.mellarel.broadcast.KEY_CONNECTION_MANAGER_STATE"));
                listener.call(context, state);
            }
        });
    }

    @Override
    public Subscription addConnectionStateListener(final Action5<Context, Reader,
            ConnectReason, ReaderConnectionState, Parcelable> listener) {
        return addBroadcastListener("com.mellarel.broadcast.INTENT_CONNECTION_INFORMATION", new Action2<Context, Intent>() {
            @Override
            public void call(Context context, Intent intent) {
                Reader reader = Objects.requireNonNull(intent.<Reader>getParcelableExtra(
                        "com.mellarel.broadcast.KEY_CONNECTION_INFORMATION_CONNECTION_ID"));
                // Rebuilds the enum from the name() string written by
                // broadcastDeviceConnectionStateChanged. A missing extra throws
                // NullPointerException and an unknown name throws IllegalArgumentException, both
                // inside valueOf, so the requireNonNull wrapper adds no further check.
                ConnectReason reason = Objects.requireNonNull(ConnectReason.valueOf(intent.getStringExtra(
                        "com.mellarel.broadcast.KEY_CONNECTION_INFORMATION_CONNECTION_REQUEST")));
                ReaderConnectionState state = Objects.requireNonNull(ReaderConnectionState.valueOf(intent
                        .getStringExtra("com.mellarel.broadcast.KEY_CONNECTION_INFORMATION_CONNECTION_STATE")));
                // This extra is optional: the sender adds it only for non-null data, so listener
                // may receive null here.
                Parcelable extra = intent.getParcelableExtra(
                        "com.mellarel.broadcast.KEY_CONNECTION_INFORMATION_CONNECTION_DATA");

                listener.call(context, reader, reason, state, extra);
            }
        });
    }

    @Override
    public Subscription addNfcReturnToReaderRequiredListener(final Action2<Context, Reader> listener) {
        return addBroadcastListener("com.mellarel.broadcast.INTENT_NFC_SESSION_PAUSED", new Action2<Context, Intent>() {
            @Override
            public void call(Context context, Intent intent) {
                // Unlike the connection and advertisement listeners, the reader is not
                // null-checked, so a broadcast that lacks this extra reaches listener with null.
                Reader reader = intent.getParcelableExtra("com.mellarel.broadcast.KEY_ACCESS_READER");
                listener.call(context, reader);
            }
        });
    }

    @Override
    public Subscription addNfcReturnedToReaderListener(final Action2<Context, Reader> listener) {
        return addBroadcastListener("com.mellarel.broadcast.INTENT_NFC_SESSION_RESUMED", new Action2<Context, Intent>() {
            @Override
            public void call(Context context, Intent intent) {
                Reader reader = intent.getParcelableExtra("com.mellarel.broadcast.KEY_ACCESS_READER");
                listener.call(context, reader);
            }
        });
    }

    @Override
    public Subscription addReaderUnavailableListener(final Action2<Context, ReaderAttributes> listener) {
        return addBroadcastListener("com.mellarel.broadcast.INTENT_READER_UNAVAILABLE", new Action2<Context, Intent>() {
            @Override
            public void call(Context context, Intent intent) {
                // Uses the same extra key as addReaderUpdateListener. The two events differ only
                // in their action string.
                ReaderAttributes readerAttributes = Objects.requireNonNull(intent.
                        <ReaderAttributes>getParcelableExtra("com.mellarel.broadcast.KEY_ADVERTISEMENT_INFORMATION_HANDLE"));
                listener.call(context, readerAttributes);
            }
        });
    }

    @Override
    public Subscription addReaderUpdateListener(final Action2<Context, ReaderAttributes> listener) {
        return addBroadcastListener("com.mellarel.broadcast.INTENT_ADVERTISEMENT_INFORMATION", new Action2<Context, Intent>() {
            @Override
            public void call(Context context, Intent intent) {
                ReaderAttributes attributes = Objects.requireNonNull(intent.
                        <ReaderAttributes>getParcelableExtra("com.mellarel.broadcast.KEY_ADVERTISEMENT_INFORMATION_HANDLE"));
                listener.call(context, attributes);
            }
        });
    }

    @Override
    public void broadcastConnectionManagerState(String state) {
        Intent intent = new Intent();
        intent.setAction("com.mellarel.broadcast.INTENT_CONNECTION_MANAGER");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Read back by addConnectionManagerStateListener, which throws if this extra is null, so a
        // null state reaches no listener.
        intent.putExtra("com.mellarel.broadcast.KEY_CONNECTION_MANAGER_STATE", state);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void broadcastDeviceConnectionStateChanged(Reader reader, ConnectReason reason,
                                                      ReaderConnectionState state, Parcelable data) {
        Intent intent = new Intent();
        intent.setAction("com.mellarel.broadcast.INTENT_CONNECTION_INFORMATION");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reader is stored as a Parcelable. It must not be null, because the log call below reads
        // its name and id.
        intent.putExtra("com.mellarel.broadcast.KEY_CONNECTION_INFORMATION_CONNECTION_ID", reader);
        // Reason and state are sent as enum names, so renaming an enum constant breaks valueOf on
        // the receiving side.
        intent.putExtra("com.mellarel.broadcast.KEY_CONNECTION_INFORMATION_CONNECTION_REQUEST", reason.name());
        intent.putExtra("com.mellarel.broadcast.KEY_CONNECTION_INFORMATION_CONNECTION_STATE", state.name());
        // Omitting the extra for null data is what lets the receiving side see null via
        // getParcelableExtra.
        if (data != null) {
            intent.putExtra("com.mellarel.broadcast.KEY_CONNECTION_INFORMATION_CONNECTION_DATA", data);
        }

        LOG.info("Reader \"{}\"'s (id: {}) connection state is changing to {}", reader.getName(),
                reader.getId(), state.name());
        // Delivery stays within this app's process, because LocalBroadcastManager does not send to
        // other apps.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void broadcastNfcReturnedToReader(Reader reader) {
        Intent intent = new Intent();
        intent.setAction("com.mellarel.broadcast.INTENT_NFC_SESSION_RESUMED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mellarel.broadcast.KEY_ACCESS_READER", reader);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void broadcastReaderUnavailable(ReaderAttributes readerInfo) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mellarel.broadcast.INTENT_READER_UNAVAILABLE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mellarel.broadcast.KEY_ADVERTISEMENT_INFORMATION_HANDLE", readerInfo);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
    }

    @Override
    public void broadcastReaderUpdate(ReaderAttributes readerInfo) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mellarel.broadcast.INTENT_ADVERTISEMENT_INFORMATION");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mellarel.broadcast.KEY_ADVERTISEMENT_INFORMATION_HANDLE", readerInfo);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
    }

    @Override
    public void broadcastReturnToReaderRequired(Reader reader) {
        Intent intent = new Intent();
        // Paired with addNfcReturnToReaderRequiredListener through this action, while
        // broadcastNfcReturnedToReader uses the resumed action. Both use the same reader key.
        intent.setAction("com.mellarel.broadcast.INTENT_NFC_SESSION_PAUSED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mellarel.broadcast.KEY_ACCESS_READER", reader);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
