/*
 * KEEPS A PIN SCREEN INSIDE THE REGISTRATION OR RESET FLOW UNTIL THE USER EITHER FINISHES OR
 * CONFIRMS LEAVING. ON RESUME IT HIDES THE BOTTOM NAVIGATION AND SENDS TOOLBAR BACK TAPS AND
 * MAINACTIVITY EVENTS TO THE CANCEL ALERT; ON STOP IT RESTORES THE NAVIGATION AND CLEARS THE
 * ACTIVITY LISTENER. THE ALERT CALLS BACK INTO ONDISCONTINUECLICKED, WHICH USES PINFLOW TO CHOOSE
 * WHERE TO GO.
 */
package com.dalteza.fusionapplication.feature.dallanex.base

import android.view.View
import androidx.annotation.LayoutRes
import com.dalteza.fusionapplication.common.IntEventListener
import com.dalteza.fusionapplication.common.MainActivity
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils
import com.dalteza.fusionapplication.feature.dallanex.base.incomplete_alert.DallanexRegistrationCancelAlert
import app.format.hideKeyboard as hideSoftKeyboard

/**
 * OPEN BASE FOR DALLANEX PIN SCREENS. WHILE SHOWN IT HIDES THE BOTTOM NAVIGATION AND TURNS BACK
 * ACTIONS INTO THE INCOMPLETE REGISTRATION ALERT.
 */
open class DallanexRegistrationBaseFragment : CbreFragment, IntEventListener,
    DallanexRegistrationCancelAlert.DiscontinueListener {

    /**
     * SUBCLASSES SET THIS FROM THEIR ARGUMENTS. WHILE IT IS NULL, THE ALERT SHOWS REGISTRATION
     * TEXT AND DISCONTINUING ONLY SAVES THE RESET STATE.
     */
    var pinFlow: DallanexUtils.PinFlow? = null

    fun hideKeyboard() {
        activity?.let { it.currentFocus?.hideSoftKeyboard() }
    }

    override fun onDiscontinueClicked() {
        // WHEN A CONTEXT IS ATTACHED, RESETPIN_DONE IS SAVED WHATEVER THE FLOW, BEFORE ANY
        // NAVIGATION, SO LEAVING A RESET ALSO MARKS IT DONE.
        context?.let { context -> AppPreferences(context).saveResetPinState(DallanexUtils.ResetPinState.RESETPIN_DONE) }
        when (pinFlow) {
            DallanexUtils.PinFlow.REGISTRATION_PINFLOW -> {
                (activity as MainActivity).startFragmentHome()
            }
            DallanexUtils.PinFlow.RESET_PINFLOW -> {
                onBackPressed()
            }
            else -> {}
        }
    }

    constructor() : super()

    constructor(@LayoutRes layoutResId: Int) : super(layoutResId)

    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            (activity as MainActivity).setBottomNavigationVisibility(View.GONE)
        }
        // BOTH LISTENERS ARE SET ON EVERY RESUME, AND ONSTOP CLEARS THE ACTIVITY ONE, SO EVENTS
        // REACH THIS SCREEN ONLY BETWEEN THOSE TWO CALLBACKS.
        cbreToolbar.setOnBackClickListener { showIncompleteRegistrationAlert() }
        (activity as MainActivity).setListener(this)
    }

    override fun onStop() {
        super.onStop()
        if (activity is MainActivity) {
            (activity as MainActivity).setBottomNavigationVisibility(View.VISIBLE)
        }
        (activity as MainActivity).setListener(null)
    }

    /**
     * RECEIVES EVENTS FROM MAINACTIVITY; EVENT 1 SHOWS THE INCOMPLETE REGISTRATION ALERT
     */
    override fun onEvent(value: Int) {
        // ANY OTHER VALUE IS IGNORED.
        if (value == 1) {
            showIncompleteRegistrationAlert()
        }
    }

    /**
     * SHOWS DIALOG OF INCOMPLETE REGISTRATION
     */
    fun showIncompleteRegistrationAlert() {
        // A NULL FLOW FALLS BACK TO REGISTRATION, SO THE ALERT ALWAYS RECEIVES A FLOW.
        val flow = pinFlow ?:  DallanexUtils.PinFlow.REGISTRATION_PINFLOW
        val dialog = DallanexRegistrationCancelAlert(flow)
        dialog.setDialogListener(this)
        // THE DIALOG GOES ON THE PARENT FRAGMENT MANAGER, TAGGED WITH THE CONCRETE SUBCLASS NAME,
        // E.G. THAT OF DALLANEXNEWPINFRAGMENT ON THE NEW PIN SCREEN.
        dialog.show(parentFragmentManager, javaClass.name)
    }
}
