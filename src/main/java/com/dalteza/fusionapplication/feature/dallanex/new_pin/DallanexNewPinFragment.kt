/*
 * LETS THE USER ENTER A NEW PIN TWICE AND SAVE IT, EITHER FOR FIRST REGISTRATION OR FOR A PIN
 * RESET. THE FRAGMENT ONLY RENDERS: EACH EDIT IN EITHER FIELD GOES TO DALLANEXNEWPINPRESENTER,
 * WHICH CHECKS AND MATCHES THE PINS, TOGGLES THE REGISTER BUTTON AND THE ERROR, STORES THE PIN AND
 * CALLS BACK THE NAVIGATION METHODS. THE PRESENTER IS BUILT IN ONCREATE FROM THE ARGUMENTS,
 * ATTACHED WHILE THE SCREEN IS SHOWN AND DETACHED ON PAUSE.
 */
package com.dalteza.fusionapplication.feature.dallanex.new_pin

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.view.View
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.feature.dallanex.DallanexUserModel
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils
import com.dalteza.fusionapplication.feature.dallanex.base.DallanexRegistrationBaseFragment
import com.dalteza.fusionapplication.feature.dallanex.presence.DallanexPresenceFragment
import com.dalteza.fusionapplication.feature.dallanex.success_screen.DallanexSuccessFragment
import com.dalteza.fusionapplication.databinding.NewPinBinding
import textwatcher.SimpleTextWatcher

class DallanexNewPinFragment :
    DallanexRegistrationBaseFragment(R.layout.fragment_dallanex_set_new_pin), DallanexNewPinPresenter.NewPinView {

    companion object {
        /**
         * BOTH VALUES GO INTO THE ARGUMENTS, SO A RECREATED FRAGMENT READS THEM AGAIN IN ONCREATE.
         */
        fun newInstance(dallanexModel: DallanexUserModel?, pinFlow: DallanexUtils.PinFlow) = DallanexNewPinFragment().apply {
            arguments = Bundle().apply {
                putSerializable("DALLANEX_USER_MODEL", dallanexModel)
                putSerializable("PIN_FLOW_KEY", pinFlow)
            }
        }
    }

    private val binding by viewBinding(NewPinBinding::bind)
    private lateinit var presenter: DallanexNewPinPresenter

    private lateinit var userModel: DallanexUserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.run {
            // THIS CAST IS NON-NULL, SO NEWINSTANCE MUST HAVE BEEN GIVEN A MODEL.
            userModel = getSerializable("DALLANEX_USER_MODEL") as DallanexUserModel
            pinFlow = getSerializable("PIN_FLOW_KEY") as DallanexUtils.PinFlow
        }

        // THE PRESENTER STAYS UNINITIALIZED IF NO CONTEXT IS ATTACHED. THE LATER CALLBACKS RELY ON
        // IT BEING SET HERE.
        context?.apply {
            presenter = DallanexNewPinPresenter(userModel, this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundColor(Color.WHITE)

        // THE VIEW IS ATTACHED BEFORE APPLYPINFLOW BECAUSE THE PRESENTER PUSHES THE RESET TITLE,
        // DESCRIPTION AND BUTTON TEXT THROUGH THE VIEW, AND IT DROPS THEM WHEN NO VIEW IS SET.
        presenter.attachView(this)

        // THIS ALSO GIVES THE PRESENTER THE FLOW THAT SUBMITPIN BRANCHES ON.
        pinFlow?.let { flow ->
            presenter.applyPinFlow(pinFlow = flow)
        }

        cbreToolbar.setTitle(getStringFromResourceWrapper(R.string.dallanex_access_registration))

        // WHEN THE CONFIG HAS NO ERROR COLOUR, THE LAYOUT'S COLOUR IS KEPT.
        cbreConfig.getColorConfig().errorTextColor?.apply {
            binding.pinMismatchError.setTextColor(this)
        }

        // EVERY EDIT, DELETIONS INCLUDED, SENDS THE WHOLE CURRENT TEXT, SO THE PRESENTER ALWAYS
        // COMPARES COMPLETE PINS.
        binding.firstPinInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                presenter.onFirstPinChanged(pin = editable.toString())
            }
        })
        binding.secondPinInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                presenter.onSecondPinChanged(pin = editable.toString())
            }
        })
        // THE PRESENTER SETS THE BUTTON'S ENABLED STATE FROM ITS PIN CHECKS.
        binding.registerButton.setOnClickListener { presenter.submitPin() }

        binding.contentContainer.setOnTouchListener { v, event ->
            hideKeyboard()
            // RETURNING FALSE LEAVES THE TOUCH UNCONSUMED, SO THE CONTAINER'S NORMAL TOUCH
            // HANDLING STILL RUNS AFTER THE KEYBOARD IS HIDDEN.
            false
        }

    }

    override fun displayPinMismatchError(display: Boolean) {
        binding.pinMismatchError.visibility = if (display) View.VISIBLE else View.GONE
    }

    override fun enableRegisterButton(enable: Boolean) {
        binding.registerButton.isEnabled = enable
    }

    override fun navigateToSuccessScreen() {
        DallanexSuccessFragment.newInstance().display(activity, false)
    }

    override fun navigateToDallanexPresenceScreen() {
        DallanexPresenceFragment.newInstance().display(activity, false)
    }

    override fun setScreenTitle(title: String) {
        binding.screenTitle.setText(title)
    }

    override fun setScreenDescription(description: String) {
        binding.screenDescription.setText(description)
    }

    override fun setButtonText(buttonText: String) {
        binding.registerButton.setText(buttonText)
    }

    /**
     * WHILE THE SCREEN IS PAUSED, DETACHING TURNS THE PRESENTER'S VIEW CALLS INTO NO-OPS. ONRESUME
     * ATTACHES THE VIEW AGAIN.
     */
    override fun onPause() {
        super.onPause()
        presenter.attachView(null)
    }

    override fun onResume() {
        super.onResume()
        // ON FIRST DISPLAY THIS REPEATS THE ATTACH FROM ONVIEWCREATED. IT ONLY REPLACES THE SAME
        // REFERENCE.
        presenter.attachView(this)
    }
}
