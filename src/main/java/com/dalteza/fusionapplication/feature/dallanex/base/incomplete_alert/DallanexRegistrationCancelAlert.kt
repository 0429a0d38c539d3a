/*
 * ASKS WHETHER THE USER REALLY WANTS TO LEAVE AN UNFINISHED PIN REGISTRATION OR RESET. WHEN THE
 * VIEW IS CREATED, THE FLOW IS READ FROM THE ARGUMENTS TO PICK THE TEXTS. CONTINUE ONLY CLOSES THE
 * DIALOG. EXIT CLOSES IT AND NOTIFIES THE LISTENER THAT THE CALLER REGISTERED THROUGH
 * SETDIALOGLISTENER BEFORE SHOWING IT.
 */
package com.dalteza.fusionapplication.feature.dallanex.base.incomplete_alert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceWrapper
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils
import com.dalteza.fusionapplication.databinding.IncompleteDialogBinding

/**
 * THE EMPTY PRIMARY CONSTRUCTOR LETS THE FRAGMENT FRAMEWORK REBUILD THE DIALOG, SO ANY STATE THAT
 * MUST COME BACK HAS TO BE IN THE ARGUMENTS.
 */
class DallanexRegistrationCancelAlert(): DialogFragment() {

    /**
     * THE FLOW TRAVELS IN THE ARGUMENTS, SO THE DIALOG THE SYSTEM RECREATES KEEPS IT.
     */
    constructor(pinflow: DallanexUtils.PinFlow) : this() {
        arguments = bundleOf("pinflow" to pinflow)
    }

    /**
     * READ AGAIN ON EACH ACCESS. IT IS NULL WHEN NO ARGUMENTS WERE GIVEN, WHICH LEAVES THE
     * LAYOUT'S OWN TEXTS.
     */
    private val pinflow get() = arguments?.getSerializable("pinflow") as DallanexUtils.PinFlow?

    private val binding by viewBinding(IncompleteDialogBinding::bind)
    /**
     * THE LISTENER IS HELD ONLY ON THIS INSTANCE, NOT IN THE ARGUMENTS, SO A DIALOG THE SYSTEM
     * RECREATES STARTS WITHOUT ONE.
     */
    private var dialogListener: DiscontinueListener? = null
    private val resourceWrapper = ResourceWrapper.getInstance()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_dallanex_registration_incomplete, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ONLY THE RESET FLOW REPLACES THE FOUR TEXTS. REGISTRATION AND NULL KEEP THE ONES FROM
        // DIALOG_DALLANEX_REGISTRATION_INCOMPLETE.
        when(pinflow) {
            DallanexUtils.PinFlow.RESET_PINFLOW -> {
                binding.run {
                    titleText.text = resourceWrapper.getString(R.string.dallanex_reset_pin_incomplete)
                    messageText.text = resourceWrapper.getString(R.string.dallanex_reset_pin_confirmation)
                    continueButton.text = resourceWrapper.getString(R.string.dallanex_reset_pin_continue)
                    exitButton.text = resourceWrapper.getString(R.string.dallanex_reset_pin_exit)
                }
            }
            else -> {}
        }

        binding.continueButton.setOnClickListener {
            dismiss()
        }
        binding.exitButton.setOnClickListener {
            // WITH NO LISTENER SET, THE EXIT TAP DOES NOTHING, NOT EVEN DISMISS. DISMISS RUNS
            // BEFORE THE CALLBACK, WHICH MAY NAVIGATE AWAY.
            dialogListener?.run {
                dismiss()
                onDiscontinueClicked()
            }
        }
    }

    fun setDialogListener(listener: DiscontinueListener) {
        dialogListener = listener
    }

    interface DiscontinueListener {
        fun onDiscontinueClicked()
    }
}
