/*
 * Drives the reset-PIN confirmation. startPinReset shows loading and asks the interactor for the
 * PIN, and the interactor answers through onResetResult or onResetError. The presenter registers
 * itself as the interactor's listener at construction. It holds an optional view set through
 * setView, and every view call is null-safe, so with no view attached an error is dropped while a
 * result still updates the stored reset state.
 */
package com.dalteza.fusionapplication.feature.dallanex.reset_pin

import android.content.Context
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.BasePresenter
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils

class DallanexResetPinPresenter(context: Context, private val interactor: DallanexResetPinInteractor) : BasePresenter(), DallanexResetPinInteractor.ResetPinListener {

    /**
     * Preferences store, used here only to record the reset-PIN state.
     */
    private val store = AppPreferences(context)

    private var view: DallanexResetPinView? = null

    /**
     * Registering during construction means callbacks reach this presenter even before a view is
     * set.
     */
    init {
        interactor.setListener(this)
    }

    override fun onResetError(error: String) {
        view?.let {
            it.hideLoading()
            it.displayPINResetError(error)
        }
    }

    /**
     * Runs for both true and false. The error panel and loading are cleared and the state is saved
     * as RESETPIN_INIT, but only true opens the OTP entry screen.
     */
    override fun onResetResult(success: Boolean) {
        view?.hidePINResetError()
        view?.hideLoading()
        store.saveResetPinState(DallanexUtils.ResetPinState.RESETPIN_INIT)
        if (success) {
            view?.navigateToOtpEntryScreen()
        }
    }

    /**
     * Should be called when the Reset PIN button in the dialog is clicked
     */
    fun startPinReset() {
        // Loading stays visible until one of the listener callbacks calls hideLoading.
        view?.showLoading()
        interactor.fetchPinStatus()
    }

    fun setView(view: DallanexResetPinView?) {
        this.view = view
    }

    interface DallanexResetPinView {
        fun displayPINResetError(message: String)
        fun hideLoading()
        fun hidePINResetError()
        fun navigateToOtpEntryScreen()
        fun showLoading()
    }
}
