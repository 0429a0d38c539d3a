/*
 * Cancels one invitation by id through the visitor repository. It publishes Loading first, then
 * Success with the id from the returned value, or Error with the failure reason's message.
 */
package com.dalteza.fusionapplication.feature.vms.invitationdetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.repository.VisitorRepository
import kotlinx.coroutines.launch

/** Cancels an invitation. */
class VmsInvitationDetailsViewModel(private val repository: VisitorRepository) : ViewModel() {

    /**
     * Only cancelInvite writes this, and it is exposed read-only as cancellationObservable.
     */
    private val cancellation = MutableLiveData<Resource<String>>()
    val cancellationObservable: LiveData<Resource<String>> get() = cancellation

    fun cancelInvite(id: Int) {
        // Loading is set before the coroutine starts, so progress shows as soon as the button is
        // pressed.
        cancellation.value = Resource.Loading()
        viewModelScope.launch {
            cancellation.value = when (val result = repository.cancelInvite(id)) {
                is HostApi.Result.Success -> Resource.Success(result.value.id)
                is HostApi.Result.Failure -> Resource.Error(Throwable(result.reason.message))
            }
        }
    }
}
