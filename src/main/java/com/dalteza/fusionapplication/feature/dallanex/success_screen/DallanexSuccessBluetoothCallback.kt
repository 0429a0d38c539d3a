/*
 * Adapts the presenter's bluetoothCallback into a plain (State) -> Unit function, so each State
 * passed in reaches the presenter unchanged.
 */
package com.dalteza.fusionapplication.feature.dallanex.success_screen

import com.dalteza.fusionapplication.feature.mobileaccess.model.State

class DallanexSuccessBluetoothCallback(private val presenter: DallanexSuccessPresenter) : (State) -> Unit {
    override fun invoke(state: State) {
        presenter.bluetoothCallback(state)
    }
}
