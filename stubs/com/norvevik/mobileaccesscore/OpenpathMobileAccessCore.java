// Stand-in for the Openpath-style mobile-access SDK's entry class (not in the tree, not served):
// only its nested event-handler interface, which the app's OpenpathEventHandlerBase implements.
package com.norvevik.mobileaccesscore;

import java.util.ArrayList;

public final class OpenpathMobileAccessCore {

    private OpenpathMobileAccessCore() {
    }

    /** The SDK's callbacks to the app. */
    public interface OpenpathEventHandler {
        void onLockdownPlansSet(ArrayList<OpenpathLockdownPlan> lockPlans);

        void onOverrideResponse(OpenpathRequestResponse response);

        void onRevertResponse(OpenpathRequestResponse response);

        void onTriggerLockdownPlanResponse(OpenpathRequestResponse response);

        void onRevertLockdownPlanResponse(OpenpathRequestResponse response);

        void onUserSettingsSet(OpenpathUserSettings setting);

        void onFeedbackResponse(OpenpathResponse response);

        void onUnprovisionResponse(OpenpathUnprovisionResponse response);

        void onBluetoothStatusChanged(boolean isBluetoothEnabled, boolean isBluetoothLowEnergySupported);

        void onBluetoothError(int errorCode, String userErrorMessage);

        void onInternetStatusChanged(boolean status);

        void onLocationStatusChanged(OpenpathLocationStatus status);

        void onNotificationClicked(String msgExtra, int extra);

        void onBatteryOptimizationStatusChanged(boolean isEnabled);
    }
}
