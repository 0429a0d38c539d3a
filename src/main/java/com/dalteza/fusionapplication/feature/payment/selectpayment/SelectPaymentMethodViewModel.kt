/*
 * Builds and publishes the list of payment-option rows a bottom sheet shows, and tracks which
 * option the user has picked. setPaymentTypes appends pay-later and pay-on-arrival rows and, when
 * cards are allowed, calls loadCards, which fetches saved cards asynchronously and puts them, or
 * an add-card row, at the top of the list. Each option row's click handler writes
 * selectedPaymentMethod and calls refreshItems, which recomputes every row's selected flag and
 * republishes the list. The add-card row instead fires navigateEvent, which the sheet clears with
 * onAddCardHandled and follows up with onCardAdded to reload cards.
 */
package com.dalteza.fusionapplication.feature.payment.selectpayment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.repository.PaymentDataSource
import com.dalteza.fusionapplication.feature.payment.CardModel
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentMethod
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentType
import app.payment.adapter.AddCardAdapterItem
import app.payment.adapter.CardAdapterItem
import app.payment.adapter.PayLaterAdapterItem
import app.payment.adapter.PayOnArrivalAdapterItem
import ui.adapter.ViewBindingItem
import com.dalteza.fusionapplication.data.model.Resource
import kotlinx.coroutines.launch

class SelectPaymentMethodViewModel(
    private val paymentRepository: PaymentDataSource,
    private val resources: ResourceProvider,
    private val sharedPreferences: AppPreferences
):ViewModel() {

    /**
     * Loading is emitted while cards are being fetched, and Success with the current rows
     * afterwards; a failed card fetch still ends in Success, holding an add-card row.
     */
    private val itemsLiveData = MutableLiveData<Resource<List<ViewBindingItem<*>>>>()

    /**
     * Fires when the add-card button is tapped. Set back to null once the sheet has acted on it, so
     * a recreated sheet is not sent the same tap again.
     */
    private val navigateEvent: MutableLiveData<Unit?> = MutableLiveData()

    fun getNavigation() : LiveData<Unit?> {
        return navigateEvent
    }

    /**
     * The working row list, in display order: card rows or the add-card row first, then the
     * pay-later and pay-on-arrival rows. refreshItems replaces it with a new list of copied rows
     * instead of changing rows in place.
     */
    private var items: MutableList<ViewBindingItem<*>> = mutableListOf()

    private var paymentTypes = listOf<PaymentType>()

    var selectedPaymentMethod: PaymentMethod? = null
    /**
     * Read only when setPaymentTypes builds the pay-on-arrival row, so it must be set before that
     * call to show on the row.
     */
    var onArrivalLabel:String? = null

    /**
     * Card id read from AppPreferences on every loadCards; it marks a card row as default and
     * chooses the first selection.
     */
    private var savedCardId: String? = null

    fun getItemsData(): LiveData<Resource<List<ViewBindingItem<*>>>> {
        return itemsLiveData
    }

    /**
     * isDefault compares against the saved card id and isSelected against the current choice; the
     * click handler records this card's id, last4 and brand, then republishes all rows so the
     * earlier choice is unmarked.
     */
    private fun toCardItem(card: CardModel): CardAdapterItem {
        return CardAdapterItem(
            itemId = card.cardId,
            brand = card.brand ,
            last4 = resources.getString(R.string.payment_card_brand_and_number,card.last4),
            expDate = resources.getString(R.string.payment_card_expiry,card.expMonth,card.expYear),
            isDefault = card.cardId == savedCardId ,
            isSelected = card.cardId == selectedPaymentMethod?.id,
            onCardClicked = {cardId ->
                selectedPaymentMethod = PaymentMethod.CardMethod(cardId, card.last4,card.brand)
                refreshItems()
            }
        )
    }

    /**
     * Selection is matched by id alone: with card "c1" chosen, the row whose itemId is "c1" gets
     * isSelected true and every other card, pay-later and pay-on-arrival row gets false, while
     * add-card rows pass through unchanged.
     */
    private fun refreshItems(){

        val selectedId = selectedPaymentMethod?.id

        items = items
            .map {
                when (it){
                    is CardAdapterItem -> it.copy(isSelected = it.itemId == selectedId)
                    is PayLaterAdapterItem -> it.copy(isSelected = it.itemId == selectedId)
                    is PayOnArrivalAdapterItem -> it.copy(isSelected = it.itemId == selectedId)
                    else -> it
                }
            }.toMutableList()

        itemsLiveData.value = Resource.Success(items)
    }

    fun loadCards() {
        // Drops the earlier card-related rows so a reload does not stack duplicates; the other
        // rows stay, letting new cards go back in at index 0 ahead of them.
        items.remove(items.firstOrNull { it is AddCardAdapterItem })
        items.removeAll { it is CardAdapterItem }
        itemsLiveData.value = Resource.Loading()

        savedCardId = sharedPreferences.getCardId()

        viewModelScope.launch {

            // Runs in viewModelScope, so the fetch is cancelled when the ViewModel is cleared, and
            // the branches resume on the main thread, where setting LiveData values directly is
            // allowed.
            when (val result = paymentRepository.getStripeCards()){

                is HostApi.Result.Failure -> {
                    // add card button
                    items.add(0, AddCardAdapterItem(
                        {
                            navigateEvent.value = Unit
                        }
                    ))
                    refreshItems()
                }

                is HostApi.Result.Success -> {

                    if(result.value.isNotEmpty()) {


                        // An existing choice, such as pay-later or a card picked before a reload,
                        // is kept; if no fetched card matches the saved id, the selection stays
                        // null.
                        if (selectedPaymentMethod == null) {
                            // determine the default selected card
                            val selectedCardId = result.value.firstOrNull { it.cardId == savedCardId  }
                            if (selectedCardId != null) {
                                selectedPaymentMethod = PaymentMethod.CardMethod(
                                    selectedCardId.cardId,
                                    selectedCardId.last4,
                                    selectedCardId.brand
                                )

                            }
                        }

                        // Inserted as one block at index 0, so the cards keep the repository's
                        // order and sit above the other rows.
                        items.addAll(0, result.value.map { toCardItem(it) })

                    }
                    else{
                        // add card button
                        items.add(0, AddCardAdapterItem(
                            {
                                navigateEvent.value = Unit
                            }
                        ))
                    }
                    refreshItems()

                }

            }


        }
    }

    fun setPaymentTypes(value:List<PaymentType>){

        paymentTypes = value

        // A row starts selected only if its method was already chosen; after
        // selectMethod(PaymentMethod.PayLaterMethod), the pay-later row is built with isSelected
        // true.
        if (paymentTypes.contains(PaymentType.LATER)){
           items.add(
               PayLaterAdapterItem(
                   isSelected = selectedPaymentMethod == PaymentMethod.PayLaterMethod,
                   onClicked = {
                       selectedPaymentMethod = PaymentMethod.PayLaterMethod
                       refreshItems()
                   }
               )
           )
        }

        if (paymentTypes.contains(PaymentType.ON_ARRIVAL)) {

            items.add(
                PayOnArrivalAdapterItem(
                    onArrivalLabel = onArrivalLabel,
                    isSelected = selectedPaymentMethod == PaymentMethod.PayOnArrivalMethod,
                    onClicked = {
                        selectedPaymentMethod = PaymentMethod.PayOnArrivalMethod
                        refreshItems()
                    }
                )
            )
        }


        // When cards are allowed, the rows known so far go out as Loading; loadCards then
        // publishes its own Loading before its fetch returns.
        itemsLiveData.value = if (paymentTypes.contains(PaymentType.CARD))
                                    Resource.Loading(items)
                                else
                                    Resource.Success(items)

        if (paymentTypes.contains(PaymentType.CARD)){
            loadCards()
        }

    }

    // The names the bottom sheet calls these by.
    @Suppress("UNCHECKED_CAST")
    fun uiState(): LiveData<Resource<List<ViewBindingItem<*>>?>> =
        getItemsData() as LiveData<Resource<List<ViewBindingItem<*>>?>>

    fun addCardRequests(): LiveData<Unit?> = getNavigation()

    fun onAddCardHandled() {
        navigateEvent.value = null
    }

    /**
     * Only stores the choice; the rows are not republished, so their selected flags catch up at
     * the next refreshItems, after a card load or a row click.
     */
    fun selectMethod(method: PaymentMethod?) {
        selectedPaymentMethod = method
    }

    fun selectedMethod(): PaymentMethod? = selectedPaymentMethod

    fun setPaymentOptions(value: List<PaymentType>) = setPaymentTypes(value)

    /**
     * Reloads the cards so a newly added card shows; the current choice is kept.
     */
    fun onCardAdded() = loadCards()
}
