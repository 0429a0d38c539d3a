/*
 * Keeps the registration email and turns email edits and button clicks into calls on a view that
 * can be detached. submitRegistration calls DallanexUtils.register and sorts the returned error
 * code into one of three outcomes: the troubleshooting screen, an error message or the PIN entry
 * screen.
 */
package com.dalteza.fusionapplication.feature.dallanex.registration

import com.dalteza.fusionapplication.common.base.BasePresenter
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.UserModel
import com.dalteza.fusionapplication.data.repository.DallanexRepository
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils
import com.dalteza.fusionapplication.utility.StringUtils
import com.dalteza.fusionapplication.data.model.ErrorResponse

class DallanexRegisterPresenter constructor(private val userDetails: UserModel, private val dallanexRepository: DallanexRepository): BasePresenter() {

    var view: DallanexRegisterView? = null
        private set
    /**
     * Starts from the user's stored address and is replaced on every edit, and submitRegistration
     * sends this value.
     */
    private var email: String = userDetails.emailAddress

    interface DallanexRegisterView: BasePresenter.BaseView {
        fun setEmailId(emailId: String)
        fun enableContinueButton(enable: Boolean)
        fun navigateToPinEntryFragment()
        fun showDallanexError(error: String)
        fun troubleRegistering(errCode: String)
    }

    fun attachView(view: DallanexRegisterView?) {
        this.view = view
    }

    fun submitRegistration() {
        view?.showLoading()
        DallanexUtils.register(email) { err, description ->
            view?.let {

                when {
                    // Checked before err != 0, so a retryable nonzero code opens troubleshooting
                    // instead of the error message, while err 0 leads to PIN entry.
                    DallanexUtils.isPinRetryable(err) -> {
                        // Both outcomes lead to the troubleshooting screen
                        dallanexRepository.updateDallanexSetting(object : ResponseCallback<Any> {
                            override fun onSuccess(data: Any?) {
                                it.troubleRegistering(err.toString())
                            }

                            override fun onError(errorResponse: ErrorResponse) {
                                it.troubleRegistering(err.toString())
                            }
                        })
                    }
                    err != 0 -> it.showDallanexError(description)
                    else -> {
                        it.navigateToPinEntryFragment()
                    }
                }

                // Runs right after the setting update is started, not when it finishes.
                it.hideLoading()
            }
        }
    }

    fun onContinueClicked() {
        view?.navigateToPinEntryFragment()
    }

    fun onEmailChanged(emailId: String) {
        email = emailId
        val isValid = StringUtils.isValidEmail(emailId)
        view?.enableContinueButton(isValid)
    }

    fun bindView() {
        view?.setEmailId(email)
        // Only ever enables the button here, so with an invalid stored address the button state
        // comes from onEmailChanged.
        if (StringUtils.isValidEmail(userDetails.emailAddress)) {
            view?.enableContinueButton(true)
        }
    }
}
