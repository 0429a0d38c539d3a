/*
 * Shows a dialog saying an elevator car was called, with the destination floor in a formatted
 * caption and the car label below it. create() puts the floor and car strings in the arguments
 * bundle and keeps the dismiss callback in a plain field. The lazy properties read those strings
 * back once the view is filled. The callback is held only in the field, so an instance the system
 * recreates from saved state has a null callback.
 */
package com.dalteza.fusionapplication.feature.braxos

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreDialogFragment
import com.dalteza.fusionapplication.databinding.DialogBraxosElevatorCalledBinding
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

class BraxosElevatorCalledDialog : CbreDialogFragment() {

    companion object {

        fun create(
            destinationFloor: String,
            car: String,
            onDismissModal: (() -> Unit)?
        ): BraxosElevatorCalledDialog {
            val dialog = BraxosElevatorCalledDialog()
            dialog.onDismissModal = onDismissModal
            // The keys "DESTINATION" and "CAR" must match the ones read by the lazy properties
            // below, or those properties come back null.
            dialog.arguments = bundleOf(
                "DESTINATION" to destinationFloor,
                "CAR" to car
            )
            return dialog
        }
    }

    private var onDismissModal: (() -> Unit)? = null

    /**
     * Evaluated on first access, which is from updateViews(); it is null when arguments are
     * missing or lack the key.
     */
    private val destinationFloor by lazy {
        arguments?.getString("DESTINATION")
    }

    private val car by lazy {
        arguments?.getString("CAR")
    }

    private val binding by viewBinding(DialogBraxosElevatorCalledBinding::bind)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.dialog_braxos_elevator_called,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateViews()
    }

    private fun updateViews() {
        // A null floor is passed as an empty string, so the caption still formats instead of
        // showing "null".
        binding.caption.text = getStringFromResourceWrapper(
            R.string.braxos_elevator_called_caption,
            destinationFloor ?: ""
        )
        binding.car.text = car

        binding.close.setOnClickListener {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base class handling; when no callback was given, dismissal does nothing
        // extra.
        onDismissModal?.invoke()
    }
}
