/*
 * Fetches reader data through KSFetchReadersDataAPI on the calling thread and hands the response
 * to the callback. When the device is offline, the callback gets an empty response carrying error
 * 9000 instead. After a successful fetch with data, and only if an app context exists, it starts
 * geofence creation and schedules the Allegion sync when the preference supports it. These steps
 * run after the callback has been invoked.
 */
package com.dallanex.kastlesdk.services.api;

import android.content.Context;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.allegion.KSAllegionInitService;
import com.dallanex.kastlesdk.geofence.KSGeofenceUtil;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSFetchReaderDataResponse;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

public class KSFetchReadersAPI {

    private KSServiceCallback callback;

    /**
     * A null callback is tolerated on the online path, but sendError calls it directly.
     */
    public KSFetchReadersAPI(KSServiceCallback callback) {
        this.callback = callback;
    }

    /**
     * Schedules the Allegion sync only when the preference reports that those locks are supported.
     */
    private void initAllegionLocks() {
        if (KSAppPreference.isAllegion2LocksSupported()) {
            KSAllegionInitService.scheduleSync(false);
        }
    }

    public void fetchReaders() {
        if(Utils.isNetworkConnected()) {
            // The fetch returns its response directly, so this method blocks until it finishes.
            KSFetchReaderDataResponse response = new KSFetchReadersDataAPI().fetchReaderData(DallanexManager.getInstance().getAppContext());

            if (callback != null)
                callback.onResponse(response);

            // Follow-up work needs both a success flag and non-null data.
            if (response.isSuccess() && response.getData() != null) {
                Context context = DallanexManager.getInstance().getAppContext();

                if (context != null) {
                    KSGeofenceUtil.startCreateGeofence(context);
                    initAllegionLocks();
                }
            }
        } else {
            sendError(Utils.buildErrorFromCode(9000));
        }
    }

    /**
     * Wraps the error in an otherwise empty KSFetchReaderDataResponse, so the callback receives
     * the same response type as on the online path.
     */
    private void sendError(KSError error) {
        KSServiceResponse response = new KSFetchReaderDataResponse();
        response.setError(error);
        callback.onResponse(response);
    }
}
