/*
 * Background work queue that refreshes reader data and then runs the follow-up syncs that depend
 * on it. Work arrives through enqueue with an intent action, and onHandleWork acts only on
 * FETCH_READERS_DATA, ignoring any other action. After a successful fetch it either starts the
 * PKOC credential update or, when that is not needed, sets up geofences, lock sync and touring
 * data. Those later steps therefore wait for a run in which the PKOC key is present and synced.
 */
package com.dallanex.kastlesdk.services.api;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.allegion.KSAllegionInitService;
import com.dallanex.kastlesdk.ble.touring.KSAllegionTouringUtil;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.geofence.KSGeofenceUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.response.KSFetchReaderDataResponse;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

public class KSUpdateReadersDataService extends JobIntentService {
    private static final String logTag = KSUpdateReadersDataService.class.getCanonicalName();

    public static void enqueue(Context context, Intent intent) {
        // Job id 1000 identifies this queue, and every call with the same id feeds the same
        // service.
        enqueueWork(context, KSUpdateReadersDataService.class, 1000, intent);
    }

    private void initAllegionLocks() {
        if (KSAppPreference.isAllegion2LocksSupported())
            KSAllegionInitService.scheduleSync(false);
    }

    /**
     * Returns true when an update was started, which tells the caller to hold back the remaining
     * syncs for this run.
     */
    private boolean startPkocSync() {
        if (KSBLEUtil.isPkocKeyMissingOrPending()) {
            KSBLEUtil.updatePkocCredentials();
            return true;
        }
        return false;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent.getAction() != null) {
            String intentAction = intent.getAction();
            switch (intentAction) {
                case "FETCH_READERS_DATA":
                    // Without a connection nothing is fetched and only a log line is written. The
                    // work is not queued again here.
                    boolean isNetworkConnected = Utils.isNetworkConnected();
                    if (isNetworkConnected) {
                        KSFetchReadersDataAPI dallanexAPI = new KSFetchReadersDataAPI();
                        // The fetch returns its response directly, so the follow-up steps run on
                        // this worker thread after it completes. A failed fetch, or one with no
                        // data, skips them.
                        KSFetchReaderDataResponse dallanexFetchReaderDataResponse = dallanexAPI.fetchReaderData(this);
                        if (dallanexFetchReaderDataResponse.isSuccess() && dallanexFetchReaderDataResponse.getData() != null) {
                            Context context = DallanexManager.getInstance().getAppContext();
                            if(context!=null) {
                                boolean isSyncingPKOC = startPkocSync();
                                if (isSyncingPKOC) {
                                    KSLogger.info(null, logTag, "Syncing PKOC is in Progress.");
                                } else {
                                    KSLogger.info(null, logTag, "Syncing PKOC is already done.");
                                    KSGeofenceUtil.startCreateGeofence(context);
                                    initAllegionLocks();
                                    syncTouring();
                                }
                            }
                        }
                    } else {
                        KSLogger.info(null, logTag, "No Network....Please try later.");
                    }
                    break;
            }
        }
    }

    private void syncTouring() {
        boolean touringOnlyAllegionUser = KSAllegionTouringUtil.isTouringOnlyUser();
        if (touringOnlyAllegionUser) {
            // For touring-only users, the stored last sync time is set to 0 before the touring
            // fetch is requested.
            KSAppPreference.saveLastTouringSyncingTime(0L);
            KSAllegionTouringUtil.fetchTouringDataIfNeeded();
        }
    }
}
