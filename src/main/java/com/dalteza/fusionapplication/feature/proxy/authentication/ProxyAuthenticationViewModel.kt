/*
 * Holds the PIN verification state for the fragment. submitPin publishes Loading, then asks
 * ProxyManager.verifyPin to check the pin against the user's email, and its callbacks publish
 * Error or Success.
 */
package com.dalteza.fusionapplication.feature.proxy.authentication

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalteza.fusionapplication.data.model.UserModel
import com.dalteza.fusionapplication.feature.proxy.ProxyManager
import com.dalteza.fusionapplication.data.model.Resource

class ProxyAuthenticationViewModel(
    private val user: UserModel,
) : ViewModel() {

    private var pinState: MutableLiveData<Resource<Unit>> = MutableLiveData()

    /**
     * Read-only view of pinState, so only this class can publish states.
     */
    val getPinState: LiveData<Resource<Unit>>
        get() = pinState

    fun submitPin(pin: String) {
        pinState.value = Resource.Loading()

        ProxyManager.verifyPin(
            user.emailAddress,
            pin,
            { pinState.value = Resource.Error(it) },
            { pinState.value = Resource.Success(Unit) }
        )
    }
}
