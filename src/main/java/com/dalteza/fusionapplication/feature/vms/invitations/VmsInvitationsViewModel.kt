/*
 * Loads the user's visitor invitations through the visitor repository's callback API and publishes
 * them as a Resource list. fetchInvitations posts Loading, then the callback sets Success with the
 * invites. It sets Error instead when the response is null or the repository reports an error.
 */
package com.dalteza.fusionapplication.feature.vms.invitations

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.model.response.vms.Invite
import com.dalteza.fusionapplication.data.model.response.vms.InvitationsResponse
import com.dalteza.fusionapplication.data.repository.VisitorRepository

/** The user's visitor invitations. */
class VmsInvitationsViewModel(
    private val repository: VisitorRepository,
    private val resources: ResourceProvider
) : ViewModel() {

    /**
     * fetchInvitations and its callbacks write this, and invitesObservable exposes it read-only.
     */
    private val invites = MutableLiveData<Resource<List<Invite>>>()
    val invitesObservable: LiveData<Resource<List<Invite>>> get() = invites

    fun fetchInvitations() {
        invites.value = Resource.Loading()
        // invites.value uses setValue, which LiveData allows only on the main thread, so this
        // relies on the callbacks arriving there.
        repository.getInvitations(object : ResponseCallback<InvitationsResponse?> {
            override fun onSuccess(response: InvitationsResponse?) {
                // A null response becomes an Error with a generic string from resources, not an
                // empty list.
                invites.value = if (response != null) Resource.Success(response.invites)
                else Resource.Error(Throwable(resources.getString(R.string.error)))
            }

            override fun onError(errorResponse: ErrorResponse) {
                // The repository's error message is passed through as the Error's message.
                invites.value = Resource.Error(Throwable(errorResponse.errorMessage))
            }
        })
    }
}
