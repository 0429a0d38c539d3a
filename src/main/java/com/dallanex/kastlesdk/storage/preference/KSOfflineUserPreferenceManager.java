/*
 * Decides whether locally changed preferences need a sync by checking a dirty flag kept by
 * KSUserPreferenceUtil, then asks KSOfflinePreferenceService to schedule that sync. The remaining
 * methods pass straight through to KSUserPreferenceUtil. The flag must be set true before either
 * scheduling method is called, since both do nothing while it is false.
 */
package com.dallanex.kastlesdk.storage.preference;

import com.dallanex.kastlesdk.services.api.KSOfflinePreferenceService;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.Utils;

public class KSOfflineUserPreferenceManager {
    /**
     * Schedule user preference when network is available
     */
    public static void scheduleUpdateUserPreferenceJobOnNetworkAvailable() {
        boolean shouldScheduleJob = isPreferenceDirtyState();
        if (shouldScheduleJob) {
            KSOfflinePreferenceService.scheduleNetworkSync();
        }
    }

    public static void scheduleServiceForOfflinePreferenceInSync() {
        boolean isUpdateRequired = isPreferenceDirtyState();
        // Run update preference when network is available if preference dirty state is set
        if (isUpdateRequired) {
            // A live connection means an immediate run; without one, the sync waits for the
            // network.
            if (Utils.isNetworkConnected()) {
                KSOfflinePreferenceService.scheduleImmediateSync();
            } else {
                KSOfflinePreferenceService.scheduleNetworkSync();
            }
        }
    }

    public static void clearPreferenceDirtyState() {
        KSUserPreferenceUtil.clearPreferenceDirtyState();
    }

    public static void setPreferenceDirtyState(boolean preferenceDirtyState) {
        KSUserPreferenceUtil.savePreferenceDirtyState(preferenceDirtyState);
    }

    public static boolean isPreferenceDirtyState() {
        return KSUserPreferenceUtil.getPreferenceDirtyState();
    }

    public static KSUserPreferenceModel getAppPreferences() {
        return KSUserPreferenceUtil.getAppPreferences();
    }

    public static void updateAppPreferences(KSUserPreferenceModel appPreferenceModel,
                                            KSServiceCallback serviceCallback) {
        KSUserPreferenceUtil.updateAppPreferences(appPreferenceModel, serviceCallback);
    }
}
