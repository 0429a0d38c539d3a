/*
 * Holds the proxy registration state and runs the request. registerProxy publishes Loading, then
 * ProxyManager's failure or success callback replaces it with Error or Success.
 */
package com.dalteza.fusionapplication.feature.proxy.registration

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.model.UserModel
import com.dalteza.fusionapplication.feature.proxy.ProxyManager
import com.dalteza.fusionapplication.data.model.Resource

class ProxyRegistrationViewModel(
    private val user: UserModel,
    private val resources: ResourceProvider
) : ViewModel() {

    /**
     * Outside code sees it only as read-only LiveData through getState.
     */
    private var state = MutableLiveData<Resource<Unit>>()

    fun getState(): LiveData<Resource<Unit>> = state

    fun registerProxy() {
        // Assigning value requires the main thread, including inside both callbacks below.
        state.value = Resource.Loading()
        ProxyManager.requestVerificationEmail(user.emailAddress, {
            state.value = Resource.Error(it)
        }, {
            state.value = Resource.Success(Unit)
        })
    }

}
