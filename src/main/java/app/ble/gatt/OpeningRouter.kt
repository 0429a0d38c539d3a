package app.ble.gatt

import android.content.Context

import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.internal.DoNotOpenNetworkAction
import com.assaabloy.mobilekeys.api.ble.internal.DoOpenNetworkAction

object OpeningRouter {

    /**
     * Decides whether an opening should go over BLE. When the network is to be used instead,
     * the network action is run.
     *
     * @param context a Context reference, or null to treat the network as available
     * @param trigger trigger to use for opening
     * @param type opening type handed to the network action
     * @param parameters reader to open
     * @param doOpenNetwork DoOpenNetworkAction reference
     * @param doNotOpenNetwork DoNotOpenNetworkAction reference
     * @return true if the opening should go over BLE, false otherwise
     */
    @JvmStatic
    fun routeOpening(context: Context?, trigger: OpeningTrigger, type: OpeningType, parameters: Reader, doOpenNetwork: DoOpenNetworkAction,
                     doNotOpenNetwork: DoNotOpenNetworkAction?): Boolean {

        // Route to BLE
        if (trigger.connectionMode == OpeningTrigger.ConnectionMode.BLE_ONLY) {
            return true
        }

        // Route to network (if applicable)
        val isNetworkActive: Boolean = context?.run {
            NetworkTriggerHelper.isNetworkAvailable(this)
        } ?: true
        if (parameters.isNetworkSupported && isNetworkActive) {
            val useNetwork = trigger.networkCondition?.shoudlUseNetwork(parameters) ?: true
            // Route to network if there is no network condition or it allows the network,
            // else route to BLE unless network only
            if (useNetwork) {
                val failedNetworkShoudltFallbackToBle: Boolean =
                    if (trigger.failedNetworkShouldFallbackToBle()) {
                        // Never fallback to BLE if network only
                        trigger.connectionMode != OpeningTrigger.ConnectionMode.NETWORK_ONLY
                    } else {
                        false
                    }
                doOpenNetwork.run(parameters, type, failedNetworkShoudltFallbackToBle)
                return false
            } else if (trigger.connectionMode == OpeningTrigger.ConnectionMode.NETWORK_ONLY) {
                doNotOpenNetwork?.run()
                return false
            }
        } else if (trigger.connectionMode == OpeningTrigger.ConnectionMode.NETWORK_ONLY) {
            // Should not attempt to route to BLE
            doNotOpenNetwork?.run()
            return false
        }
        return true
    }
}
