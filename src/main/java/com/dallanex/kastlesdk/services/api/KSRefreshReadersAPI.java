/*
 * Refreshes reader data and then starts the follow-up syncs that depend on it. refreshReaders
 * works on a new thread. With a network, it calls KSFetchReadersDataAPI.fetchReaderData
 * synchronously, turns the result into a KSRefreshReadersResponse in handleFetchResponse, and
 * posts it to the callback on the main thread. Without a network, it posts code 9000 instead.
 * After a successful fetch, it either starts a credential update through syncPkocIfNeeded or, when
 * none is needed, creates geofences, schedules lock init and resets the touring sync.
 */
package com.dallanex.kastlesdk.services.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.allegion.KSAllegionInitService;
import com.dallanex.kastlesdk.ble.touring.KSAllegionTouringUtil;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.geofence.KSGeofenceUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.response.KSFetchReaderDataResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSRefreshReadersResponse;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.lang.ref.WeakReference;

/**
 * Fetches reader data on a worker thread and reports the result on the main thread. The callback
 * is held weakly, alongside a strong reference that keeps it reachable until the result is posted.
 */
public class KSRefreshReadersAPI {

    private static final String logTag = KSRefreshReadersAPI.class.getCanonicalName();
    private WeakReference<KSServiceCallback> callbackRef;
    private final KSServiceCallback callbackHolder;

    public KSRefreshReadersAPI(KSServiceCallback callback) {
        this.callbackRef = new WeakReference<KSServiceCallback>(callback);
        this.callbackHolder = callback;
    }

    /**
     * Returns true when a credential update was started, which postpones the geofence, lock and
     * touring steps in refreshReaders to a later run.
     */
    private boolean syncPkocIfNeeded() {
        boolean pkocStarted = false;
        if (KSBLEUtil.isPkocKeyMissingOrPending()) {
           KSBLEUtil.updatePkocCredentials();
           pkocStarted = true;
        }
        return pkocStarted;
    }

    private void resetTouringSync() {
        // Only touring-only users get the saved last touring sync time set to 0 before
        // fetchTouringDataIfNeeded is called.
        if (KSAllegionTouringUtil.isTouringOnlyUser()) {
            KSAppPreference.saveLastTouringSyncingTime(0L);
            KSAllegionTouringUtil.fetchTouringDataIfNeeded();
        }
    }

    private void initAllegionLocks() {
        // Schedules the lock init service with true, only when the stored preference says these
        // locks are supported.
        if (KSAppPreference.isAllegion2LocksSupported()) {
            KSAllegionInitService.scheduleSync(true);
        }
    }

    public void refreshReaders() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isNetworkConnected()) {

                    KSFetchReadersDataAPI tempApi = new KSFetchReadersDataAPI();
                    Context context = DallanexManager.getInstance().getAppContext();
                    // The fetch blocks this worker thread, which is why the whole refresh runs off
                    // the caller's thread.
                    KSFetchReaderDataResponse response = tempApi.fetchReaderData(context);

                    // The context is read again after the blocking fetch, so the result handling
                    // and follow-ups use the current value.
                    context = DallanexManager.getInstance().getAppContext();
                    // The callback result is posted before the follow-up steps, so it does not
                    // wait for credential, geofence or touring work.
                    handleFetchResponse(response, context);
                    // The follow-ups need success, data and a context. The stricter reader-flag
                    // checks in handleFetchResponse do not gate them.
                    if (response != null && response.isSuccess() && response.getData() != null && context != null) {

                        if (syncPkocIfNeeded()) {
                            KSLogger.i(null, logTag, "Syncing PKOC is in Progress.");
                        } else {
                            KSLogger.i(null, logTag, "Syncing PKOC is already done.");
                            KSGeofenceUtil.startCreateGeofence(context);

                            initAllegionLocks();

                            resetTouringSync();
                        }
                    }
                } else {
                    dispatchError(Utils.buildErrorFromCode(9000));
                }
            }
        }).start();
    }

    private void handleFetchResponse(KSFetchReaderDataResponse tempResponse, Context context) {

        KSRefreshReadersResponse refreshReadersResponse = new KSRefreshReadersResponse();
        // Success needs both the authorized-reader and non-BLE reader flags, data and no error. A
        // server error is passed on unchanged. Any other mix, such as both flags set but data
        // null, becomes code 9008 with a resource message when a context exists.
        if (tempResponse.isAuthorizedReaderSuccessResponse()
                && tempResponse.isNonBLEReaderSuccessResponse()
                && tempResponse.getData() != null
                && tempResponse.getError() == null) {

            refreshReadersResponse.setSuccess(true);
            if (context != null) {
                refreshReadersResponse.setSuccessMessage(context.getString(R.string.message_reader_data_refresh_successfully));
            }

        } else if (tempResponse.getError() != null) {
            refreshReadersResponse.setError(tempResponse.getError());
        } else {
            KSError error = new KSError();
            error.setCode(9008);
            if (context != null) {
                error.setDescription(context.getString(R.string.message_reader_data_refresh_error));
            }
            refreshReadersResponse.setError(error);
        }

        notifyCallback(refreshReadersResponse);
    }

    private void dispatchError(KSError error) {
        KSRefreshReadersResponse refreshReadersResponse = new KSRefreshReadersResponse();
        refreshReadersResponse.setError(error);
        notifyCallback(refreshReadersResponse);
    }

    private void notifyCallback(final KSRefreshReadersResponse refreshReadersResponse) {
        // Posting to the main looper runs the callback on the UI thread. The weak reference is
        // read only when the post runs, and if it has been cleared by then, the result is dropped.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                KSServiceCallback serviceCallback = callbackRef.get();
                if (serviceCallback != null) {
                    serviceCallback.onResponse(refreshReadersResponse);
                }
            }
        });
    }
}
