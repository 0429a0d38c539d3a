/*
 * Gives empty default overrides for the access core's event callbacks listed here, so a subclass
 * overrides only the events it needs. The one callback with a body logs the unprovision response's
 * user and reason through Timber. All the others ignore their arguments.
 */
package com.dalteza.fusionapplication.feature.openpath

import com.norvevik.mobileaccesscore.OpenpathLocationStatus
import com.norvevik.mobileaccesscore.OpenpathLockdownPlan
import com.norvevik.mobileaccesscore.OpenpathMobileAccessCore
import com.norvevik.mobileaccesscore.OpenpathRequestResponse
import com.norvevik.mobileaccesscore.OpenpathResponse
import com.norvevik.mobileaccesscore.OpenpathUnprovisionResponse
import com.norvevik.mobileaccesscore.OpenpathUserSettings
import timber.log.Timber

/**
 * The suppression silences lint warnings about the empty overrides below.
 */
@Suppress("EmptyMethod")
abstract class OpenpathEventHandlerBase : OpenpathMobileAccessCore.OpenpathEventHandler {

    override fun onLockdownPlansSet(lockPlans: ArrayList<OpenpathLockdownPlan>?) {
    }

    override fun onOverrideResponse(response: OpenpathRequestResponse?) {
    }

    override fun onRevertResponse(response: OpenpathRequestResponse?) {
    }

    override fun onTriggerLockdownPlanResponse(response: OpenpathRequestResponse?) {
    }

    override fun onRevertLockdownPlanResponse(response: OpenpathRequestResponse?) {
    }

    /**
     * This parameter is non-null, unlike most below, so an override can use it without a null
     * check.
     */
    override fun onUserSettingsSet(setting: OpenpathUserSettings) {
    }

    override fun onFeedbackResponse(response: OpenpathResponse?) {
    }

    override fun onUnprovisionResponse(response: OpenpathUnprovisionResponse?) {
        // Safe calls keep a null response from throwing; both fields then print as the text null.
        Timber.d("onUnprovisionResponse ${response?.userOpal} ${response?.reasonDescription}")
    }

    override fun onBluetoothStatusChanged(isBluetoothEnabled: Boolean, isBluetoothLowEnergySupported: Boolean) {
    }

    override fun onBluetoothError(errorCode: Int, userErrorMessage: String?) {
    }

    override fun onInternetStatusChanged(status: Boolean) {
    }

    override fun onLocationStatusChanged(status: OpenpathLocationStatus?) {
    }

    override fun onNotificationClicked(msgExtra: String?, extra: Int) {
    }

    override fun onBatteryOptimizationStatusChanged(isEnabled: Boolean) {
    }
}
