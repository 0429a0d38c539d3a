/*
 * Decides whether the success screen's start button can be used, based on Bluetooth. When
 * Bluetooth is on, the error is hidden and the button is enabled; when it is off, the error is
 * shown and the button is disabled. State comes either from polling the default adapter in
 * checkBluetoothState or from bluetoothCallback. Every update goes through the nullable listener,
 * so calls made while no view is set do nothing.
 */
package com.dalteza.fusionapplication.feature.dallanex.success_screen

import android.bluetooth.BluetoothAdapter
import com.dalteza.fusionapplication.common.base.BasePresenter
import com.dalteza.fusionapplication.feature.mobileaccess.model.State

class DallanexSuccessPresenter : BasePresenter() {
    private var listener: DallanexSuccessView? = null

    /**
     * Looked up once when the presenter is built; it is null on a device without Bluetooth.
     */
    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    interface DallanexSuccessView : BasePresenter.BaseView {
        fun navigateToDallanexPresenceScreen()

        fun enableStartUsingButton(enabled: Boolean)

        fun launchBluetoothSettings()

        fun displayBluetoothError(show: Boolean)
    }

    fun bluetoothCallback(state: State) {
        when (state) {
            State.STATE_ON -> {
                listener?.run {
                    // Only the STATE_ON branch hides loading; states other than on or off reach
                    // the else branch and change nothing.
                    this.hideLoading()
                    displayBluetoothError(false)
                    enableStartUsingButton(true)
                }
            }
            State.STATE_OFF -> {
                listener?.run {
                    displayBluetoothError(true)
                    enableStartUsingButton(false)
                }
            }
            else -> return
        }
    }

    fun openBluetoothSettings() {
        listener?.launchBluetoothSettings()
    }

    fun openPresenceScreen() {
        listener?.navigateToDallanexPresenceScreen()
    }

    // Leaves the view untouched when the device has no Bluetooth adapter.
    fun checkBluetoothState() {
        bluetoothAdapter?.let { adapter ->
            if (adapter.isEnabled.not()) {
                listener?.run {
                    displayBluetoothError(true)
                    enableStartUsingButton(false)
                }
            } else {
                listener?.run {
                    displayBluetoothError(false)
                    enableStartUsingButton(true)
                }
            }
        }
    }

    fun setListener(view: DallanexSuccessView?) {
        this.listener = view
    }
}
