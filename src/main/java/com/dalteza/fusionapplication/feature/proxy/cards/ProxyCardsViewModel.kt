/*
 * Keeps an ordered list of cards for the proxy screen and publishes it through cardsState each
 * time it changes. rebuildCards adds or removes the BLE warning based on the stored bleState,
 * loads credential cards from ProxyManager once, and keeps a contact support card at the end. The
 * location cards are added or removed directly by showLocationServiceCard and
 * setLocationPermissionGranted. Taps on card buttons are sent to the screen through the event
 * LiveData fields.
 */
package com.dalteza.fusionapplication.feature.proxy.cards

import com.dalteza.fusionapplication.feature.mobileaccess.items.ContactSupportItem
import ui.adapter.ViewBindingItem
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalteza.fusionapplication.feature.mobileaccess.items.AlertItems
import com.dalteza.fusionapplication.feature.mobileaccess.items.CredentialItem
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.common.base.SessionCache
import com.dalteza.fusionapplication.feature.mobileaccess.model.State
import com.dalteza.fusionapplication.feature.proxy.ProxyManager
import com.dalteza.fusionapplication.feature.mobileaccess.items.isBleWarningItem
import com.dalteza.fusionapplication.feature.mobileaccess.items.isLocationPermissionWarningItem
import com.dalteza.fusionapplication.feature.mobileaccess.items.isLocationServiceWarningItem
import app.format.notifyUpdate
import com.dalteza.fusionapplication.data.model.Resource

class ProxyCardsViewModel(
    private val resourceWrapper: ResourceProvider,
    private val cbreConfig: SessionCache
) : ViewModel() {

    /**
     * Every emission wraps the same cardItems list object, not a snapshot of it.
     */
    private val _cardsState = MutableLiveData<Resource<List<ViewBindingItem<*>>>>()
    private val _bleSettingsEvent = MutableLiveData<Unit>()
    private val _locationServiceSettingsEvent = MutableLiveData<Unit>()
    private val _locationPermissionEvent = MutableLiveData<Unit>()
    // Set back to null once the screen has acted on it, so a recreated screen is not sent the
    // same tap again.
    private val _contactSupportEvent = MutableLiveData<Unit?>()

    val cardsState: LiveData<Resource<List<ViewBindingItem<*>>>> get() = _cardsState
    val bleSettingsEvent: LiveData<Unit> get() = _bleSettingsEvent
    val locationServiceSettingsEvent: LiveData<Unit> get() = _locationServiceSettingsEvent
    val locationPermissionEvent: LiveData<Unit> get() = _locationPermissionEvent
    val contactSupportEvent: LiveData<Unit?> get() = _contactSupportEvent

    fun onContactSupportHandled() {
        _contactSupportEvent.value = null
    }

    /**
     * Order kept: AlertItems first, then credential cards, then one contact support card last.
     */
    private val cardItems = ArrayList<ViewBindingItem<*>>()
    /**
     * Starts as STATE_ON, so no BLE warning shows until onBleStateChanged reports STATE_OFF.
     */
    private var bleState = State.STATE_ON

    private fun rebuildCards() {
        when (bleState) {
            State.STATE_OFF -> {
                // This guard stops repeated STATE_OFF reports from adding a second BLE warning.
                if (cardItems.none { it.isBleWarningItem() }) {
                    cardItems.add(0, AlertItems.createBleWarning(
                        resourceWrapper,
                        ::dismissBleWarning,
                        ::openBleSettings,
                        true
                    ))
                }
            }
            State.STATE_ON -> {
                cardItems.firstOrNull { it.isBleWarningItem() }?.let { cardItems.remove(it) }
            }
            else -> {}
        }

        // Credentials are read only while the list holds no CredentialItem, so later rebuilds keep
        // the cards already loaded.
        if (cardItems.none { it is CredentialItem }) {
            // Credential cards go right after the warning cards
            val insertAt = cardItems.count { it is AlertItems }
            cardItems.addAll(insertAt, ProxyManager.getCards(cbreConfig))
        }

        // The contact support card is always moved to the end of the list
        var contactIndex = cardItems.indexOfFirst { it is ContactSupportItem }
        if (contactIndex >= 0) {
            cardItems.removeAt(contactIndex)
        }
        cardItems.add(
            ContactSupportItem(
                "ProxyContactSupport",
                resourceWrapper.getString(R.string.mobile_access_contact_support)
            ) { _contactSupportEvent.postValue(Unit) }
        )

        // Assigning value requires the main thread, unlike the postValue in the contact support
        // callback.
        _cardsState.value = Resource.Success(cardItems)
    }

    private fun dismissBleWarning() {
        // If no such card exists, the list is unchanged but is still published again.
        cardItems.firstOrNull { it.isBleWarningItem() }?.let { cardItems.remove(it) }
        _cardsState.value = Resource.Success(cardItems)
    }

    private fun dismissLocationPermissionWarning() {
        cardItems.firstOrNull { it.isLocationPermissionWarningItem() }?.let { cardItems.remove(it) }
        _cardsState.value = Resource.Success(cardItems)
    }

    private fun dismissLocationServiceWarning() {
        cardItems.firstOrNull { it.isLocationServiceWarningItem() }?.let { cardItems.remove(it) }
        _cardsState.value = Resource.Success(cardItems)
    }

    private fun openBleSettings() {
        _bleSettingsEvent.value = Unit
    }

    private fun openLocationServiceSettings() {
        _locationServiceSettingsEvent.notifyUpdate()
    }

    private fun requestLocationPermission() {
        _locationPermissionEvent.notifyUpdate()
    }

    /**
     * States other than STATE_ON and STATE_OFF leave any existing BLE warning in place.
     */
    fun onBleStateChanged(bleState: State) {
        this.bleState = bleState
        rebuildCards()
    }

    fun refreshCards() {
        rebuildCards()
    }

    fun showLocationServiceCard(titleRes: Int?) {
        // A non-null titleRes replaces the current location permission warning, so only one is
        // ever shown. Null only removes it.
        if (titleRes != null) {
            cardItems.firstOrNull { it.isLocationPermissionWarningItem() }?.let { cardItems.remove(it) }
            // The new card goes after every existing AlertItems. For example, a BLE warning at
            // index 0 puts it at index 1, ahead of the credentials.
            val insertAt = cardItems.count { it is AlertItems }
            cardItems.add(
                insertAt,
                AlertItems.createLocationPermissionWarning(
                    titleRes,
                    resourceWrapper,
                    ::dismissLocationPermissionWarning,
                    ::requestLocationPermission,
                    true
                )
            )
            _cardsState.value = Resource.Success(cardItems)
        } else {
            dismissLocationPermissionWarning()
        }


    }

    fun setLocationPermissionGranted(granted: Boolean) {
        // When permission is denied, the location service warning is replaced at the end of the
        // alert block. When it is granted, the warning is removed.
        if (!granted) {
            cardItems.firstOrNull { it.isLocationServiceWarningItem() }?.let { cardItems.remove(it) }
            val insertAt = cardItems.count { it is AlertItems }
            cardItems.add(
                insertAt,
                AlertItems.createLocationServiceWarning(
                    resourceWrapper,
                    ::dismissLocationServiceWarning,
                    ::openLocationServiceSettings,
                    true
                )
            )
            _cardsState.value = Resource.Success(cardItems)
        } else {
            dismissLocationServiceWarning()
        }
    }

}
