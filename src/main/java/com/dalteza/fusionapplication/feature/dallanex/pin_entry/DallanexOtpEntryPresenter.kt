/*
 * Validates a one-time PIN and moves the user on to new PIN entry. Registration checks call
 * DallanexUtils.validateOneTimePin with a callback, while reset checks go through PinInteractor,
 * whose Callback is this presenter. Either way the loading state is hidden, then the view either
 * navigates or shows an error. setPinFlow and onOtpChanged must run before submitOtp, because they
 * set the lateinit pinFlow and oneTimePin it reads.
 */
package com.dalteza.fusionapplication.feature.dallanex.pin_entry

import android.content.Context
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.BasePresenter
import com.dalteza.fusionapplication.feature.dallanex.DallanexUserModel
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils.PinFlow
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils.ResetPinState
import com.dalteza.fusionapplication.utility.StringUtils

/**
 * Drives the OTP screen: registration OTPs go through DallanexUtils, reset OTPs through
 * PinInteractor.
 */
class DallanexOtpEntryPresenter(private val context: Context, private val interactor: PinInteractor) :
    BasePresenter(), PinInteractor.Callback {

    /**
     * The fragment implements this. Every call goes through the nullable view, so none has an
     * effect while it is detached.
     */
    interface DallanexOtpEntryView : BasePresenter.BaseView {
        fun navigateToNewPinEntryScreen(model: DallanexUserModel?, pinFlow: PinFlow)
        fun displayDallanexError(error: String)
        fun clearDallanexError()
        fun setPinVerificationDescription(description: String)
        fun setButtonText(text: String)
        fun showCancelButton()
        fun enableContinueButton(enabled: Boolean)
        fun enableDeviceRegistrationNote(enabled: Boolean)
        fun hideKeyboard()
    }

    /**
     * Holds the stored Dallanex user and the reset PIN state between steps.
     */
    private var sessionStore: AppPreferences = AppPreferences(context)

    var view: DallanexOtpEntryView? = null
    /**
     * Only onOtpChanged assigns this, and only while a view is attached. The continue button is
     * enabled only from there.
     */
    private lateinit var oneTimePin: String
    private lateinit var pinFlow: PinFlow

    /**
     * Registering here sends every interactor result back to this presenter instance.
     */
    init {
        interactor.setCallbackListener(this)
    }

    fun setPinFlow(pinFlow: PinFlow) {
        this.pinFlow = pinFlow
        val resources = context.resources
        when (pinFlow) {
            // Registration keeps the texts that onViewCreated already set.
            PinFlow.REGISTRATION_PINFLOW -> { }
            PinFlow.RESET_PINFLOW -> {
                view?.setPinVerificationDescription(resources.getString(R.string.dallanex_reset_pin_otp_description))
                view?.enableDeviceRegistrationNote(false)
                view?.setButtonText(resources.getString(R.string.dallanex_confirm))
                view?.showCancelButton()
            }
        }
    }

    override fun onPinValidated(valid: Boolean) {
        view?.hideLoading()
        if (!valid) {
            // An invalid PIN shows the error state with an empty message, so only the error layout
            // and the red border change.
            view?.displayDallanexError("")
            return
        }
        // The reset state is saved as verified only after a valid PIN, before the stored user is
        // passed on.
        sessionStore.saveResetPinState(ResetPinState.RESETPIN_OTP_VERIFIED)
        view?.navigateToNewPinEntryScreen(sessionStore.getDallanexUser(), pinFlow)
    }

    override fun onPinError(errorMessage: String) {
        view?.hideLoading()
        view?.displayDallanexError(errorMessage)
    }

    fun submitOtp() {
        view?.hideKeyboard()
        view?.showLoading()
        when (pinFlow) {
            PinFlow.REGISTRATION_PINFLOW -> {
                // An errCode of 0 means success; any other code shows errDesc.
                DallanexUtils.validateOneTimePin(oneTimePin) { errCode, errDesc, response ->
                    if (errCode == 0) {
                        // On success with a null response nothing is saved, but navigation still
                        // happens. Otherwise the model takes siteId, guestId and otp, with its
                        // fourth value null.
                        if (response != null) {
                            val userModel = DallanexUserModel(
                                response.siteId,
                                response.guestId,
                                response.otp,
                                null
                            )
                            sessionStore.saveDallanexUser(userModel)
                        }
                        view?.hideLoading()
                        // The response itself is passed on, not the userModel built above.
                        view?.navigateToNewPinEntryScreen(response, pinFlow)
                    } else {
                        view?.hideLoading()
                        view?.displayDallanexError(errDesc)
                    }
                }
            }
            PinFlow.RESET_PINFLOW -> {
                interactor.validatePin(oneTimePin)
            }
        }
    }

    /**
     * For example, "123456" passing isValidInput enables continue, "12345" disables it, and ""
     * also clears the error.
     */
    fun onOtpChanged(otp: String) {
        if (otp == "") view?.clearDallanexError()
        view?.let {
            this.oneTimePin = otp
            it.enableContinueButton(StringUtils.isValidInput(otp) && otp.length == 6)
        }
    }
}
