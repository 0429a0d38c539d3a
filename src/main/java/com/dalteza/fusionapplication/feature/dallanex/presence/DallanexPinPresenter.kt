/*
 * Checks an entered PIN against the PIN stored in app preferences and takes an attached view
 * through the result. On a match it clears the error and unlocks the reader through DallanexUtils.
 * It then hides the keyboard, reports success and dismisses the dialog. On a mismatch it only
 * shows the error.
 */
package com.dalteza.fusionapplication.feature.dallanex.presence

import android.content.Context
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.BasePresenter
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel

class DallanexPinPresenter(private val context: Context?, private val reader: KSBLEReaderModel?): BasePresenter() {

    private var view: DallanexPinView? = null

    interface DallanexPinView {
        fun showPinErrorMessage(show: Boolean)
        fun unlockSuccess()
        fun dismissDialog()
        fun launchResetPinConfirmDialog()
        fun hideKeyboard()
    }

    fun attachView(view: DallanexPinView?) {
        this.view = view
    }

    fun verifyPin(pin: String) {
        val appPreferences = context?.let { AppPreferences(it) }

        val dallanexUser = appPreferences?.dallanexUser

        // String?.equals gives false for a null receiver because pin is never null, so a missing
        // context, user or stored PIN counts as a wrong PIN.
        if (dallanexUser?.pin.equals(pin)) {
            view?.showPinErrorMessage(false)
            DallanexUtils.unlock(reader)
            view?.hideKeyboard()
            view?.unlockSuccess()
            view?.dismissDialog()
        } else {
            view?.showPinErrorMessage(true)
        }
    }

    fun onPinChanged(pin: String) {
        // Only an emptied field clears the error, and any other edit leaves it as it was.
        if (pin == "") {
            view?.showPinErrorMessage(false)
        }
    }

    fun onResetPinRequested() {
        view?.dismissDialog()
        view?.launchResetPinConfirmDialog()
    }

}
