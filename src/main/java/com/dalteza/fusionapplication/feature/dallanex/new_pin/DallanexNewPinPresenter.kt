/*
 * HOLDS THE TWO PIN ENTRIES AND THE FLOW FOR THE NEW PIN SCREEN AND TURNS THEM INTO VIEW UPDATES.
 * THE FRAGMENT FEEDS EACH EDIT INTO ONFIRSTPINCHANGED OR ONSECONDPINCHANGED. ONCE BOTH FIELDS HAVE
 * BEEN EDITED, THE REGISTER BUTTON IS ENABLED ONLY FOR A MATCHING NUMERIC PIN. SUBMITPIN THEN
 * SAVES THE PIN INTO THE USER MODEL AND PICKS THE NEXT SCREEN BY FLOW, WHICH APPLYPINFLOW MUST
 * HAVE SET FIRST.
 */
package com.dalteza.fusionapplication.feature.dallanex.new_pin

import android.content.Context
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.BasePresenter
import com.dalteza.fusionapplication.feature.dallanex.DallanexUserModel
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils

class DallanexNewPinPresenter(private var userModel: DallanexUserModel, private val context: Context) :
    BasePresenter() {

    private val sessionStore = AppPreferences(context)

    /**
     * THIS IS NULL WHILE THE FRAGMENT IS PAUSED. EVERY VIEW CALL USES ?., SO THE CALL IS SKIPPED
     * THEN.
     */
    private var view: NewPinView? = null

    /**
     * EACH PIN STAYS UNSET UNTIL ITS FIELD IS FIRST EDITED. THE ISINITIALIZED CHECKS BELOW LEAVE
     * THE BUTTON UNTOUCHED UNTIL BOTH PINS EXIST.
     */
    private lateinit var firstPin: String
    private lateinit var secondPin: String

    private lateinit var pinFlow: DallanexUtils.PinFlow

    fun onFirstPinChanged(pin: String) {
        firstPin = pin
        if (::firstPin.isInitialized && ::secondPin.isInitialized) {
            // E.G. WITH FIRST "1234" AND SECOND "1234", THE PINS ARE EQUAL, SO THE BUTTON IS
            // ENABLED IF ISNUMERICPIN ACCEPTS "1234". CHANGING THE FIRST TO "1235" DISABLES IT.
            view?.enableRegisterButton(enable = isNumericPin(pin) && firstPin == secondPin)
        }
    }

    fun onSecondPinChanged(pin: String) {
        secondPin = pin
        if (::firstPin.isInitialized && ::secondPin.isInitialized) {
            view?.enableRegisterButton(enable = isNumericPin(pin) && firstPin == secondPin)
            // THE ERROR SHOWS WHENEVER THE TWO PINS DIFFER, EVEN WHILE THE SECOND IS STILL BEING
            // TYPED.
            view?.displayPinMismatchError(firstPin != secondPin)
        }
    }

    fun submitPin() {
        view?.showLoading()
        /**
         * SAVE USER MODEL ENRICHED WITH NEW CREATED PIN
         */
        userModel.setPin(firstPin)
        // THE WHOLE MODEL IS STORED, NOW CARRYING FIRSTPIN. SECONDPIN IS NOT SAVED.
        sessionStore.saveDallanexUser(userModel)
        view?.hideLoading()
        // THE REGISTRATION BRANCH LEAVES THE RESET STATE UNCHANGED. ONLY A FINISHED RESET RECORDS
        // RESETPIN_DONE.
        when (pinFlow) {
            DallanexUtils.PinFlow.REGISTRATION_PINFLOW -> {
                view?.navigateToSuccessScreen()
            }
            DallanexUtils.PinFlow.RESET_PINFLOW -> {
                sessionStore.saveResetPinState(DallanexUtils.ResetPinState.RESETPIN_DONE)
                view?.navigateToDallanexPresenceScreen()
            }
        }
    }

    fun attachView(view: NewPinView?) {
        this.view = view
    }

    /**
     * THE FLOW IS STORED EVEN WHEN NO VIEW IS ATTACHED, BUT THE RESET TEXTS ARE THEN NOT
     * DELIVERED. FOR REGISTRATION THE LAYOUT'S TEXTS STAY.
     */
    fun applyPinFlow(pinFlow: DallanexUtils.PinFlow) {
        this.pinFlow = pinFlow
        val resources = context.resources
        when (pinFlow) {
            DallanexUtils.PinFlow.REGISTRATION_PINFLOW -> {
            }
            DallanexUtils.PinFlow.RESET_PINFLOW -> {
                view?.setScreenTitle(resources.getString(R.string.dallanex_set_your_new_pin))
                view?.setScreenDescription(resources.getString(R.string.dallanex_set_new_pin_description))
                view?.setButtonText(resources.getString(R.string.dallanex_set_new_pin))
            }
        }
    }

    /**
     * TRUE ONLY WHEN ISVALIDPIN ACCEPTS THE TEXT AND IT ALSO PARSES AS AN INT. E.G. A DIGIT STRING
     * ABOVE 2147483647 MAKES PARSEINT THROW, SO THE RESULT IS FALSE.
     */
    private fun isNumericPin(text: String): Boolean {
        var numeric = true
        if (DallanexUtils.isValidPin(text)) {
            try {
                Integer.parseInt(text)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                numeric = false
            }
        } else {
            numeric = false
        }
        return numeric
    }

    interface NewPinView : BasePresenter.BaseView {
        fun displayPinMismatchError(shouldDisplay: Boolean)
        fun enableRegisterButton(enable: Boolean)
        fun navigateToSuccessScreen()
        fun navigateToDallanexPresenceScreen()
        fun setScreenTitle(title: String)
        fun setScreenDescription(description: String)
        fun setButtonText(buttonText: String)
    }
}
