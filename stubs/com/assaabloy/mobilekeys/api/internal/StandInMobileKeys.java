// Stand-in for the Seos-style mobile-keys SDK's own mobile-keys object (no registry serves the SDK):
// it holds the keys of a stand-in Seos applet and hands out the lease, bus and session listeners
// that the reader sessions in app.ble.gatt reach it through.
package com.assaabloy.mobilekeys.api.internal;

import android.content.Context;

import app.ble.gatt.DataStoreKeys;
import app.ble.gatt.EventBus;
import app.ble.gatt.LeaseHolder;
import app.ble.gatt.LeaseHolderProvider;
import app.ble.gatt.MigrationListenerProvider;
import app.ble.gatt.MobileKeysHandle;
import app.ble.gatt.NfcSessionListener;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.session.ReaderSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInMobileKeys implements MobileKeys, LeaseHolderProvider, MigrationListenerProvider, DataStoreKeys, MobileKeysHandle {
    public final Context context;
    private final LeaseHolder leaseHolder = new LeaseHolder();
    private final List<MobileKey> keys = new ArrayList<>();
    // The stand-in applet keeps no per-session state, so the session listener has nothing to do.
    private final NfcSessionListener sessionListener = new NfcSessionListener() {
        @Override
        public void onNfcSessionOpened() {
        }

        @Override
        public void onNfcSessionCompleted() {
        }
    };

    public StandInMobileKeys(Context context) {
        this.context = context;
    }

    /** Puts a key into the stand-in applet; it stands in for the endpoint setup, which the app does not run. */
    public synchronized void installKey(MobileKey key) {
        keys.add(key);
    }

    @Override
    public EndpointInfo getEndpointInfo() {
        return () -> !keys.isEmpty();
    }

    @Override
    public synchronized List<MobileKey> listMobileKeys() {
        return Collections.unmodifiableList(new ArrayList<>(keys));
    }

    @Override
    public ReaderSession openReaderSession() {
        return new StandInSeosApplet();
    }

    @Override
    public void scheduleReadback() {
        // The stand-in applet's keys never change under a session, so there is nothing to read back.
    }

    @Override
    public LeaseHolder leaseHolder() {
        return leaseHolder;
    }

    @Override
    public NfcSessionListener migrationListener() {
        return sessionListener;
    }

    @Override
    public NfcSessionListener seosSession() {
        return sessionListener;
    }

    @Override
    public EventBus dataStore() {
        return EventBus.getInstance(context);
    }
}
