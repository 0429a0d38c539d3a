package com.dalteza.fusionapplication.feature.mobileaccess

/**
 * How a screen wants a connection check run (UiUtils.checkConnection): whether the action runs
 * again when the device comes back online, and who hears that the user went to the network
 * settings.
 */
class NetworkConnectionSetting(
    val runOnConnectedStateChange: Boolean = false,
    val networkConnectionListener: Listener? = null
) {
    interface Listener {
        fun onOpenSettings()
    }
}
