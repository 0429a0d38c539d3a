/*
 * Exposes the repository's token, user-verification and pin-verification flows to the UI as
 * LiveData, plus two derived flags. Each action method forwards to one repository call, passing
 * the preferences wrapper where the repository needs it. All state lives in the repository's
 * flows, so resets show up in every observer.
 */
package com.dalteza.fusionapplication.feature.braxos

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.dalteza.fusionapplication.common.base.AppPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.map
import com.dalteza.fusionapplication.data.model.Resource

@HiltViewModel
class BraxosProvisioningViewModel @Inject constructor(
    private val sharedPrefWrapper: AppPreferences,
    private val repository: BraxosRepository
) : ViewModel() {

    val tokenResult = repository.token.asLiveData()

    val idResult = repository.userVerification.asLiveData()

    /**
     * True only while Loading with null data or data other than 0L. For example, Loading(data =
     * 5L) gives true, Loading(data = 0L) gives false, and Success or Error always give false.
     */
    val idPresent = repository.userVerification.map {
        when (it) {
            is Resource.Loading -> it.data == null || it.data != 0L
            is Resource.Success -> false
            is Resource.Error -> false
        }
    }.asLiveData()

    val tokenWithIdResult = repository.pinVerification.asLiveData()

    /**
     * Same rule as idPresent, applied to the first element of the pair. Loading(data = null) gives
     * true, and Loading with first equal to 0L gives false.
     */
    val pairPresent = repository.pinVerification.map {
        when (it) {
            is Resource.Loading -> it.data == null || it.data?.first != 0L
            is Resource.Success -> false
            is Resource.Error -> false
        }
    }.asLiveData()

    fun requestPin(buildingId: String) {
        repository.verifyUser(buildingId)
    }

    fun loadSavedToken() {
        repository.refreshToken(sharedPrefWrapper)
    }

    /**
     * Despite its name, this clears only the pin-verification state.
     */
    fun resetState() {
        repository.resetVerifyPin()
    }

    /**
     * Clears the token state, not a request queue.
     */
    fun retryRequest() {
        repository.resetToken()
    }

    /**
     * Clears the user-verification state started by requestPin.
     */
    fun cancelRequest() {
        repository.resetVerifyUser()
    }

    fun verifyPin(buildingId: String, pin: String) {
        repository.verifyPin(
            sharedPrefWrapper,
            buildingId,
            pin
        )
    }
}
