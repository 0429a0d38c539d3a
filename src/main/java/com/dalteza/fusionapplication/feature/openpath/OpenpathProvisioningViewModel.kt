/*
 * Exposes an OpenpathViewModel's sync state and the repository's result flow as LiveData.
 * Provisioning records the building id and then asks the repository to provision it, and reset
 * logs out through the manager.
 */
package com.dalteza.fusionapplication.feature.openpath

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.dalteza.fusionapplication.data.model.Resource

class OpenpathProvisioningViewModel constructor(
    private val manager: OpenpathViewModel,
    private val repository: OpenpathRepository
) : ViewModel() {

    val provisioningStatus: LiveData<Pair<Long, Resource<Pair<Int, String>>>> =
        manager.syncState.asLiveData()

    private val provisionedBuildingId = MutableLiveData<String>()
    val buildingId: LiveData<String> = provisionedBuildingId
    val outcome: LiveData<Resource<Unit>> = repository.resultFlow.asLiveData()

    fun startProvisioning(buildingId: String) {
        // The id is set through value, so this must run on the main thread.
        provisionedBuildingId.value = buildingId
        repository.provision(buildingId)
    }

    fun reset() {
        manager.logout()
    }
}
