/*
 * Holds the cards as one LiveData of Resource that the fragment observes. Loads and deletes first
 * emit Loading with the current list, then replace it with the repository's answer as converted by
 * toResource. The default card id lives only in AppPreferences.
 */
package com.dalteza.fusionapplication.feature.payment.managecards

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.repository.PaymentDataSource
import com.dalteza.fusionapplication.feature.payment.CardModel
import kotlinx.coroutines.launch

/**
 * The saved payment cards (get_stripe_cards), the default one (kept on the device) and deleting a
 * card (delete_stripe_card).
 */
class ManageCardsViewModel(
    private val resources: ResourceProvider,
    private val sharedPreferences: AppPreferences,
    private val paymentRepository: PaymentDataSource,
) : ViewModel() {

    private val cards = MutableLiveData<Resource<List<CardModel>>>()

    fun getCards(): LiveData<Resource<List<CardModel>>> = cards

    fun defaultCardId(): String? = sharedPreferences.getCardId()

    fun loadCards() {
        // Keeping the previous data lets the list stay on screen during a reload.
        cards.value = Resource.Loading(cards.value?.data)
        viewModelScope.launch { cards.value = toResource(paymentRepository.getStripeCards()) }
    }

    fun makeDefault(cardId: String) {
        sharedPreferences.saveCardId(cardId)
        // Re-emits the unchanged list so that observers redraw with the new default. With no list
        // yet, it emits an empty one.
        cards.value = Resource.Success(cards.value?.data.orEmpty())
    }

    fun deleteCard(cardId: String) {
        cards.value = Resource.Loading(cards.value?.data)
        viewModelScope.launch {
            // The delete call answers with a card list, which becomes the new value on success.
            val result = toResource(paymentRepository.deleteCard(cardId))
            // The default card is forgotten once it is deleted.
            if (result is Resource.Success && cardId == defaultCardId()) sharedPreferences.saveCardId(null)
            cards.value = result
        }
    }

    /**
     * A successful call with a null list becomes an empty list. A failure keeps whatever list
     * cards holds at that moment, which after loadCards or deleteCard is the list from before the
     * call.
     */
    private fun toResource(result: HostApi.Result<List<CardModel>, ErrorResponse>): Resource<List<CardModel>> =
        when (result) {
            is HostApi.Result.Success -> Resource.Success(result.value.orEmpty())
            is HostApi.Result.Failure -> Resource.Error(Throwable(result.reason.message), cards.value?.data)
        }
}
