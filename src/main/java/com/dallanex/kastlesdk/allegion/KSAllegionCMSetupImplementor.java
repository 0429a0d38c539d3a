/*
 * Reports Allegion credential setup state to one registered callback at a time. A caller registers
 * through getAllegionCMSSetupState. When no sync is running, the final outcome is worked out from
 * the stored stage flags and sent once. While a sync runs, the last stored progress state is
 * replayed. The sync job pushes each new state through updateSetupState. All methods synchronize
 * on the instance, so registration, updates and clearing do not interleave.
 */
package com.dallanex.kastlesdk.allegion;

import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.DallanexConstants.KSAllegionCMSetupState;

import java.lang.ref.WeakReference;

public class KSAllegionCMSetupImplementor implements KSAllegionCMSSetupInteractor {

    /**
     * Held weakly so a registered callback does not keep its owner reachable; null when no caller
     * is waiting.
     */
    private WeakReference<KSAllegionCMSSetupCallback> callbackRef;
    /**
     * Last state and message passed to updateSetupState, replayed to callers that register while a
     * sync runs.
     */
    private int setupState;
    private String setupMessage;

    @Override
    public synchronized void getAllegionCMSSetupState(KSAllegionCMSSetupCallback callback) {
        callbackRef = new WeakReference<>(callback);

        if (!KSBLEServiceDataModel.getInstance().isAllegionCMSSyncingInProgress()) {

            // Flags are checked from the furthest stage back, so the first unfinished stage names
            // the failure; for example rights fetched but no payload fetched gives the payload
            // failure state.
            if (KSAppPreference.isAllegionPayloadFetched()) {
                dispatchState(KSAllegionCMSetupState.ALLEGION_SETUP_COMPLETED, KSBLEUtil.getStringResource(R.string.allegion_cms_setup_state_completed));
            } else if (KSAppPreference.isAllegionRightsFetched()) {
                dispatchState(KSAllegionCMSetupState.ALLEGIION_PAYLOAD_FAILED, KSBLEUtil.getStringResource(R.string.allegion_cms_allegion_payload_failed));
            } else if (KSAppPreference.isAllegionEnrollmentFlag()) {
                dispatchState(KSAllegionCMSetupState.ALLEGION_RIGHTS_FAILED, KSBLEUtil.getStringResource(R.string.allegion_cms_allegion_rights_failed));
            } else {
                dispatchState(KSAllegionCMSetupState.ALLEGION_ENROLLMENT_FAILED, KSBLEUtil.getStringResource(R.string.allegion_cms_allegion_enrollment_failed));
            }
        } else {
            // Syncing still running: replay the last in-progress state
            if (setupState == KSAllegionCMSetupState.ALLEGION_ENROLLING) {
                updateSetupState(setupState, setupMessage);
            } else if (setupState == KSAllegionCMSetupState.ALLEGION_FETCHING_RIGHTS) {
                updateSetupState(setupState, setupMessage);
            } else if (setupState == KSAllegionCMSetupState.ALLEGION_FETCHING_PAYLOADS) {
                updateSetupState(setupState, setupMessage);
            }
        }
    }

    /**
     * Called by the sync job for each progress or final state. The callback is cleared only once
     * syncing is no longer in progress, and the job clears that flag before sending any final
     * state, so a final state reaches the caller and then ends its registration.
     */
    public synchronized void updateSetupState(int state, String message) {
        setupState = state;
        setupMessage = message;

        if (callbackRef != null && callbackRef.get() != null) {
            KSAllegionCMSSetupCallback callback = callbackRef.get();

            if (callback != null) {
                callback.onAllegionCMSSetupStateUpdate(state, message);
            }
        }

        if (!KSBLEServiceDataModel.getInstance().isAllegionCMSSyncingInProgress()) {
            clearCallback();
        }
    }

    /**
     * Sends a final state; when a registration exists it is dropped afterwards, even if its
     * referent was already collected.
     */
    private synchronized void dispatchState(int status, String message) {
        if (callbackRef != null) {
            KSAllegionCMSSetupCallback callback = callbackRef.get();

            if (callback != null) {
                callback.onAllegionCMSSetupStateUpdate(status, message);
            }
            clearCallback();
        }
    }

    private synchronized void clearCallback() {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.clear();
            callbackRef = null;
        } else {
            callbackRef = null;
        }
    }
}
