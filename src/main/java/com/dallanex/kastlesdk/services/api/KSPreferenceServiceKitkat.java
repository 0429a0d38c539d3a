/*
 * A plain started service that fetches the app preferences and then queues a reader-data refresh.
 * onStartCommand asks KSUserPreferenceUtil for the preferences. The callback then refreshes
 * readers and stops the service whatever the response holds. It never reads the fetched
 * preferences and never changes the BLE mode.
 */
package com.dallanex.kastlesdk.services.api;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;

public class KSPreferenceServiceKitkat extends Service {

    private static final String logTag = KSPreferenceServiceKitkat.class.getCanonicalName();

    static void startSync() {
        Context context = DallanexManager.getInstance().getAppContext();
        if (context == null) {
            return;
        }

        // The intent targets this class using the SDK app context, which was checked for null just
        // above.
        Intent intent = new Intent(DallanexManager.getInstance().getAppContext(), KSPreferenceServiceKitkat.class);
        context.startService(intent);
    }

    private void refreshReaders() {
        Intent readerIntent = new Intent("FETCH_READERS_DATA");
        KSUpdateReadersDataService.enqueue(DallanexManager.getInstance().getAppContext(), readerIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        syncPreferences();
        // START_STICKY asks the system to recreate the service after it is killed, and stopSelf in
        // the callback ends it once the preferences come back.
        return Service.START_STICKY;
    }

    void syncPreferences() {
        KSLogger.i(null, logTag, "Request to update default BLE Service Model");
        KSUserPreferenceUtil.getAppPreferences(callback);
    }

    private KSServiceCallback callback = new KSServiceCallback() {

        @Override
        public void onResponse(final KSServiceResponse serviceResponse) {
            // The response is ignored here, so readers are refreshed after both successful and
            // failed preference fetches.
            refreshReaders();
            stopSelf();
        }
    };
}
