/*
 * Shows a bottom sheet of actions for one saved card: make it the default, or delete it.
 * newInstance stores the card id, the card number text and the default flag in the fragment
 * arguments. onViewCreated reads them to hide the default option when the card is already default,
 * label the delete option and wire both clicks. Each click reports the card id to the listener
 * given through setListener and then dismisses the sheet.
 */
package com.dalteza.fusionapplication.feature.payment.managecards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.customview.CustomBottomSheet
import com.dalteza.fusionapplication.databinding.BottomSheetCardOptionsBinding
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

class CardOptionsSheet : CustomBottomSheet() {

    /**
     * The delegate binds the view returned from onCreateView, so that layout must match
     * BottomSheetCardOptionsBinding.
     */
    private val binding by viewBinding(BottomSheetCardOptionsBinding::bind)
    /**
     * The listener is kept only in this field and not in the arguments. A sheet recreated by the
     * system therefore has no listener until setListener is called on it, and its clicks only
     * dismiss.
     */
    private var listener: CardOptionsListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_card_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a card id nothing is bound here: both options keep their layout state and get no
        // click handlers.
        arguments?.getString(ARG_CARD_ID)?.let { cardId ->
            val isDefault = arguments?.getBoolean(ARG_IS_DEFAULT) ?: false
            binding.makeDefaultOption.isVisible = !isDefault

            // When the card number is missing, the delete option keeps the text from its layout.
            arguments?.getString(ARG_CARD_NUM)?.let { cardNum ->
                binding.deleteOption.text = getStringFromResourceWrapper(R.string.delete_card, cardNum)
            }

            binding.makeDefaultOption.setOnClickListener {
                listener?.onMakeDefault(cardId)
                dismiss()
            }

            binding.deleteOption.setOnClickListener {
                listener?.onDelete(cardId)
                dismiss()
            }
        }
    }

    fun setListener(listener: CardOptionsListener?) {
        this.listener = listener
    }

    companion object {
        private const val ARG_CARD_ID = "card_id"
        private const val ARG_CARD_NUM = "card_num"
        private const val ARG_IS_DEFAULT = "is_default"

        fun newInstance(cardId: String, cardNum: String, isDefault: Boolean): CardOptionsSheet {
            return CardOptionsSheet().apply {
                arguments = bundleOf(
                    ARG_CARD_ID to cardId,
                    ARG_CARD_NUM to cardNum,
                    ARG_IS_DEFAULT to isDefault,
                )
            }
        }
    }

    interface CardOptionsListener {
        fun onMakeDefault(cardId: String)
        fun onDelete(cardId: String)
    }
}
