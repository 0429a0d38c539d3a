/*
 * Lists the saved cards held by ManageCardsViewModel and acts on taps according to the mode in the
 * fragment arguments. onViewCreated binds the view, observes the cards with the view lifecycle and
 * starts a load, and show redraws the list from each emitted Resource. A tap either hands the card
 * back through the parent fragment manager and pops this fragment, or opens CardOptionsSheet,
 * whose callbacks go to the view model.
 */
package com.dalteza.fusionapplication.feature.payment.managecards

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.format.bindItems
import app.payment.adapter.CardAdapterItem
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.databinding.FragmentManageCardsBinding
import com.dalteza.fusionapplication.feature.payment.CardModel
import com.dalteza.fusionapplication.feature.payment.addcard.AddCardSheet
import com.dalteza.fusionapplication.feature.payment.managecards.model.CardEditMode
import dagger.hilt.android.AndroidEntryPoint

/**
 * The saved payment cards. In SELECT mode a tapped card is handed back as the "selected_card"
 * fragment result ("card_id", "last_4"); in EDIT mode it opens the card options (make default,
 * delete). A card can be added from both.
 */
@AndroidEntryPoint
class ManageCardsFragment : Hilt_ManageCardsFragment(R.layout.fragment_manage_cards) {

    private val viewModel: ManageCardsViewModel by viewModels()
    private var binding: FragmentManageCardsBinding? = null

    /**
     * Read on each access. Missing arguments, or a value that is not a CardEditMode, fall back to
     * EDIT.
     */
    private val mode: CardEditMode
        get() = arguments?.getSerializable(ARG_MODE) as? CardEditMode ?: CardEditMode.EDIT

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentManageCardsBinding.bind(view).also { binding = it }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.addCardButton.setOnClickListener {
            // Any result from the add sheet reloads the whole list rather than inserting the new
            // card.
            AddCardSheet.newInstance().apply { setListener { _, _, _ -> viewModel.loadCards() } }
                .show(parentFragmentManager, null)
        }
        // The observer is tied to the view lifecycle, so a recreated view observes again and
        // triggers another load.
        viewModel.getCards().observe(viewLifecycleOwner) { show(it) }
        viewModel.loadCards()
    }

    private fun show(resource: Resource<List<CardModel>>) {
        // The binding is null once the view has been destroyed.
        val binding = binding ?: return
        binding.progress.isVisible = resource is Resource.Loading
        if (resource is Resource.Error) showError(resource.throwable?.message ?: getString(R.string.generic_error_message))
        // Loading or Error without a list carries no data, so the list is left as it is.
        val cards = resource.data ?: return
        // The default id is read again on every redraw, so the default flag follows makeDefault
        // even when the list itself is unchanged.
        val defaultId = viewModel.defaultCardId()
        // The empty text waits for loading to finish, so an empty cached list does not show it
        // during a reload.
        binding.emptyText.isVisible = cards.isEmpty() && resource !is Resource.Loading
        binding.recyclerView.bindItems(cards.map { card ->
            CardAdapterItem(
                card.cardId,
                card.brand ?: "",
                getString(R.string.payment_card_brand_and_number, card.last4),
                getString(R.string.payment_card_expiry, card.expMonth, card.expYear),
                card.cardId == defaultId,
                false,
            ) { onCardClicked(card, card.cardId == defaultId) }
        })
    }

    private fun onCardClicked(card: CardModel, isDefault: Boolean) {
        if (mode == CardEditMode.SELECT) {
            // The result goes through the parent fragment manager, where the caller listens for
            // "selected_card". last_4 can be null.
            setFragmentResult("selected_card", bundleOf("card_id" to card.cardId, "last_4" to card.last4))
            parentFragmentManager.popBackStack()
            return
        }
        CardOptionsSheet.newInstance(card.cardId, card.last4 ?: "", isDefault).apply {
            setListener(object : CardOptionsSheet.CardOptionsListener {
                override fun onMakeDefault(cardId: String) = viewModel.makeDefault(cardId)
                override fun onDelete(cardId: String) = viewModel.deleteCard(cardId)
            })
        }.show(parentFragmentManager, null)
    }

    override fun onDestroyView() {
        // Cleared before super, so no view reference outlives the view.
        binding = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_MODE = "card_edit_mode"

        @JvmStatic
        fun newInstance(mode: CardEditMode): ManageCardsFragment =
            ManageCardsFragment().apply { arguments = bundleOf(ARG_MODE to mode) }
    }
}
